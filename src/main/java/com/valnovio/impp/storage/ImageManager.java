/*
 * Loads bitmaps by URL as a process-wide singleton, trying a memory LRU cache, then a disk copy
 * under PathConfig.imageDir, then the network. init must run first: it creates the cache, reads
 * the display width and clears an overgrown image directory. Disk files are named by hashing the
 * URL. Each decoded bitmap is cached with both its source width and the width it was decoded for,
 * so later lookups can tell whether a cached copy is wide enough. When neither cache holds the
 * image, getBitmapAsync falls back to an ImageLoadTask on a new thread.
 */
package com.valnovio.impp.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valnovio.impp.R;
import com.valnovio.impp.net.FileDownloader;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.DensityUtil;
import com.dramenia.UnionPayLib.tlv.TlvUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ClassName: ImageManager
 * @Description: 负责图片加载维护和缓存
 */
public class ImageManager {

    /**
     * Built eagerly, but its fields stay unset until init is called.
     */
    private static ImageManager instance = new ImageManager();
    private Bitmap defaultBitmap;

    /**
     * Screen width set by init; loadFromDisk uses it when no positive maxWidth is given, and
     * getBitmap requests half of it.
     */
    private int displayWidth;

    /**
     * Bound to the main looper in init.
     */
    Handler mainHandler;

    public static int screenWidth;

    public static int thumbWidth;
    public static int thumbHeight;
    public static int largeHeight;

    /**
     * Created in init as a BitmapLruCache sized in KB; a lookup before init would dereference
     * null.
     */
    private LruCache memCache;

    private ImageManager() {
    }

    /**
     * Chooses the downsampling factor from the bounds-only pass: a 1080-pixel-wide image with
     * maxWidth 400 gives round(2.7) = 3, while a maxWidth of 1 or less, or a narrower image, keeps
     * 1.
     */
    private int calcSampleSize(BitmapFactory.Options options, int maxWidth) {
        int sampleSize = 1;
        int imgWidth = options.outWidth;
        if (maxWidth > 1 && imgWidth > maxWidth) {
            sampleSize = Math.round(imgWidth / (float) maxWidth);
        }
        return sampleSize;
    }

    //有外存时下载到磁盘再放入内存，否则直接请求网络.
    Bitmap loadBitmap(String url, int maxWidth) {
        Bitmap bitmap = null;
        try {
            if (AmountFormat.hasExternalStorage()) {
                FileDownloader downloader = new FileDownloader();
                // Fallback file name if hashing fails, so the download still has a target.
                String result = "temp";
                try {
                    result = hashFileName(url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The download writes to the same hashed path that loadFromDisk and getBitmap
                // later read.
                downloader.download(url, PathConfig.imageDir + "/" + result);
                bitmap = loadFromDisk(url, result, maxWidth);
            } else {
                android.util.Log.d("IMPP", url + "get from network!");
                bitmap = downloadBitmap(url);
                if (null != bitmap) {
                    // Network bitmaps are cached with their own width as both source and decoded
                    // width, so any later lookup for this URL hits.
                    putToCache(url, bitmap, bitmap.getWidth(), bitmap.getWidth());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private Bitmap loadFromDisk(String url, String filename, int maxWidth) {
        // A non-positive maxWidth means the screen width is used as the decode limit.
        int width = maxWidth <= 0 ? displayWidth : maxWidth;
        Bitmap bitmap = null;
        if (AmountFormat.hasExternalStorage()) {
            android.util.Log.d("IMPP", url + " decodeFromFile!");
            try {
                String dest = PathConfig.imageDir + "/" + filename;
                if (new File(dest).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image dimensions, which both the sample size
                    // and the cached source width depend on.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(dest, options);
                    int originWidth = options.outWidth;

                    options.inSampleSize = calcSampleSize(options, width);
                    options.inJustDecodeBounds = false;
                    System.gc();
                    bitmap = BitmapFactory.decodeFile(dest, options);
                    if (null != bitmap) {
                        android.util.Log.d("IMPP", url + "get it!");
                        //原始图片, maxSize 是应该占用的size, bitmap.getWidth()实际占用size.
                        int actualWidth = bitmap.getWidth();
                        // Records the larger of the decoded width and the requested maxWidth: with
                        // maxWidth 400, a 1080-wide image sampled by 3 decodes to 360, but 400 is
                        // stored, so later requests up to 400 hit this entry.
                        putToCache(url, bitmap, originWidth, actualWidth >= maxWidth ? actualWidth : maxWidth);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                bitmap = null;
            }
        }
        return bitmap;
    }


    public static ImageManager getInstance() {
        return instance;
    }

    // 递归删除文件夹
    private static void deleteDir(File dir) {
        // Removes files, and for directories deletes their contents depth-first before the
        // directory itself; init uses it to clear the image directory.
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files == null || files.length == 0) {
                dir.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteDir(files[i]);
            }
            dir.delete();
        }
    }

    private void putToCache(String url, Bitmap bitmap, int originWidth, int width) {
        android.util.Log.d("IMPP", url + " maxWidth " + originWidth + " width " + width + " putToCache");
        // Stores only when no cached entry already covers this width; an entry that is too narrow
        // is replaced by the put under the same key.
        Bitmap b = getFromMemory(url, width);
        if (b == null) {
            android.util.Log.d("IMPP", url + " maxWidth " + originWidth + " width " + width + " puted");
            memCache.put(url, new CachedBitmap(this, bitmap, originWidth, width));
        }
    }

    /**
     * Plain HTTP GET decoded straight from the response stream; only IOException is caught, and
     * the result is null when decoding fails.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpGet request = new HttpGet(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap getFromMemory(String url, int maxWidth) {
        CachedBitmap bh = (CachedBitmap) memCache.get(url);
        Bitmap bitmap = null;
        if (null != bh) {
            android.util.Log.d("IMPP", url + " width " + bh.width + " max:" + bh.originWidth + " in memory cache!");
            // A hit needs either a cached decode width that covers the request or a full-size
            // entry: with width 540 and source 1080, a request for 400 hits but one for 720
            // misses.
            if (maxWidth <= bh.width || bh.width >= bh.originWidth) {
                //原始图片
                bitmap = bh.getBitmap();
                android.util.Log.d("IMPP", url + "get in memory cache!");
            }
        }
        return bitmap;
    }


    private String hashFileName(String url) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String extension = "";
        int dotIndex = url.lastIndexOf(".");
        // Keeps an extension only when the last dot follows the last slash and is not the final
        // character, so '/a/b.png' keeps 'png' and '/v1.2/img' keeps none.
        if (dotIndex > url.lastIndexOf("/") && dotIndex < (url.length() - 1)) {
            extension = url.substring(dotIndex + 1);
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(url.getBytes("UTF-8"));

        // The MD5 digest of the UTF-8 URL, converted by TlvUtils.bytesToHex, gives each URL a
        // stable file name.
        String result = TlvUtils.bytesToHex(digest.digest());
        if (extension.length() > 0) {
            result += "." + extension;
        }
        return result;
    }

    /**
     * 取得图片方法
     *
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url) {
        //这个调用里会产生IO, 注意放在worker thread中
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {

            // Synchronous lookups always ask for half the screen width.
            int width = displayWidth / 2;
            //先从内存中取
            bitmap = getFromMemory(url, width);
            if (bitmap == null) {
                //再从外存取
                try {
                    bitmap = loadFromDisk(url, hashFileName(url), width);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        }
        return bitmap;
    }


    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    /**
     * Listener lists keyed by URL, guarded by lock in removeListener.
     */
    Hashtable<String/*url*/, Vector<ImageLoadListener>> listenersByUrl = new Hashtable<String, Vector<ImageLoadListener>>();
    Lock lock = new ReentrantLock();

    public Bitmap getBitmapAsync(String url, ImageLoadListener listener, int maxWidth) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            android.util.Log.d("IMPP", "[ImageManager]getBitMap width:" + maxWidth);
            //先从内存中取
            bitmap = getFromMemory(url, maxWidth);
            if (bitmap == null) {
                //再从外存取
                try {
                    bitmap = loadFromDisk(url, hashFileName(url), maxWidth);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    // When both caches miss, null is returned at once and loading continues on a
                    // new thread with this listener and width.
                    new Thread(new ImageLoadTask(this, url, listener, maxWidth)).start();
                }
            }
        }
        return bitmap;
    }

    //初始化 manager
    public void init(Context context) {
        {
            mainHandler = new Handler(Looper.getMainLooper());

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            //宽
            displayWidth = wm.getDefaultDisplay().getWidth();
            screenWidth = displayWidth;

            thumbWidth = DensityUtil.dpToPx(context, 147);
            thumbHeight = DensityUtil.dpToPx(context, 92);
            largeHeight = DensityUtil.dpToPx(context, 214);

            final float percent = 0.25f;//图片缓存占程序的可用内存
            // A quarter of the heap limit in KB, matching BitmapLruCache's units: a 256 MB
            // maxMemory gives 65536.
            int cacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
            android.util.Log.d("IMPP", "[ImageManager]init mem cache size(KB):" + cacheSize);
            memCache = new BitmapLruCache(this, cacheSize);
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultmain);

            //图片目录文件过多时清空
            if (AmountFormat.hasExternalStorage()) {
                File file = new File(PathConfig.imageDir);
                if (file.exists()) {
                    String[] files = file.list();
                    if (null != files) {
                        // With more than 100 entries, the whole directory is deleted and recreated
                        // empty.
                        if (files.length > 100) {
                            deleteDir(file);
                            file.mkdirs();
                        }
                    }
                }
            }
        }
    }

    public void removeListener(ImageLoadListener listener) {
        try {
            lock.lock();
            // Removes the listener from every URL's list while holding the lock; lists left empty
            // stay in the table.
            for (Vector<ImageLoadListener> listeners : listenersByUrl.values()) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
                android.util.Log.d("IMPP", listeners + " size " + listeners.size());
            }
        } finally {
            lock.unlock();
        }
    }

}
