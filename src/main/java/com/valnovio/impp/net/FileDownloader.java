/*
 * Downloads a URL with an HTTP GET into a file, replacing any existing one, and reports percent
 * progress to an optional ProgressListener. Any failure, checked or not, leaves download as the
 * original exception through rethrow.
 */
package com.valnovio.impp.net;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.valnovio.impp.exception.ImppException;

public class FileDownloader {
	private ProgressListener pl = null;
	public void notifyProgress(int v) {
		if(pl != null ) {
			pl.onProgress(v);
		}
	}

	public void setListener(ProgressListener pl) {
		this.pl = pl;
	}
	
	// 从网络获取文件
	
	@SuppressWarnings("resource")
	public void download(String URL, String dest) {
		Log.d("IMPP", "[AsyncGetFile ]getFile frome " + URL);
		try {
			if (dest == null) {
				throw new ImppException("下载应用失败!");
			}

			HttpGet request = new HttpGet(
					URL);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity == null
					|| response.getStatusLine().getStatusCode() != 200) {
				throw new ImppException("接收文件失败!");
			}
			// A zero length, or any negative other than -1, skips the download entirely, so no
			// file is created.
			int count = (int)entity.getContentLength();
			// -1: the length is not given (e.g. chunked), so the file is read to its end
			if (count >= 1 || count == -1) {
				InputStream inputStream = entity.getContent();
				File file = new File(dest);
				// 先删除文件
				if (file.exists()) {
					file.delete();
				}
				// 创建文件
				if (!file.createNewFile()) {
					throw new ImppException("创建文件失败!");
				}
				FileOutputStream fileOutputStream = new FileOutputStream(
						file);
				int total = 0;
				int len = 0;
				int size = 2048;
				byte bytes[] = new byte[size];
				try {							
					// total counts the bytes still expected. With count 5000, reads ask for 2048,
					// 2048, then 904; after the first read, percent is 2048*100/5000 = 40.
					total = count;
					while (true) {						
						len = (total < size && count > 0) ? total : size;
						int last = (len <= 0 ? 0 : inputStream.read(
								bytes, 0, len));
						if(last < 0 && count == -1) {
							break;
						}
						// With a known length, the stream ending before total reaches 0 is a
						// failure.
						if(last < 0) {
							throw new ImppException("接收文件失败!");
						}
						total  -= last;
						fileOutputStream.write(bytes, 0, last);
						// When the length is unknown, every notification reports 0.
						int percent = count > 0 ? (int) ((count - total) * 100L / count) : 0;
						if (percent > 100) {
							percent = 100;
						}
						notifyProgress(percent);
						
						if(total < 1 && count > 0) {
							break;
						}
					}
				} finally {
					inputStream.close();
					fileOutputStream.close();
				}
			}
		} catch (Throwable ex) {
			throw FileDownloader.<RuntimeException>rethrow(ex);
		}
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast erases to Throwable, so the original exception object propagates,
		// checked or not, even though download declares none.
		throw (T) thrown;
	}
}
