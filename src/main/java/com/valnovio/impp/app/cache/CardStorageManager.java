/*
 * Keeps the registry of installed card apps. A single process-wide instance holds the ordered app
 * ids, mirrored in a semicolon-separated index file under the cards directory, plus a lazily
 * loaded list of CardInfo objects. init must run first: it sets the directories, hands the root to
 * AppStorage and reconciles the index with the app folders on disk. Per-app reads and writes build
 * a fresh AppStorage for each call. Mutating methods other than init are synchronized and keep the
 * id list, the cached list and the index file in step.
 */
package com.valnovio.impp.app.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.storage.ImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CardStorageManager {
	/**
	 * App ids in display order, matched case-insensitively by containsAppId; set by init.
	 */
	private Vector appIds;
	/**
	 * Card cache, null until getAllCards fills it. After that addCard, removeCard and updateOrder
	 * edit it directly.
	 */
	private Vector cards = null;

	private static String cardsDir = null;
	private static String indexFile;

	private static final CardStorageManager instance = new CardStorageManager();
	private CardStorageManager() {
	}

	public static CardStorageManager getInstance() {
		return instance;
	}

	/**
	 * Children are deleted before their directory. A path that is neither a file nor a directory
	 * is left alone.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {
			File[] files =  fileOrDirectory.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
				fileOrDirectory.delete();
			} else {
				fileOrDirectory.delete();
			}
		}
	}

	/**
	 * An empty list leaves the index file empty.
	 */
	private void writeIndex(Vector list) throws IOException {
		// The ids are joined in order, so ["12","34"] becomes "12;34". The file is recreated
		// first, so a failed write leaves an empty index.
		resetIndexFile();
		if (list == null || list.size() < 1) {
			return;
		}
		String data = (String) list.get(0);
		for (int i = 1; i < list.size(); i++) {
			data += ";"+ list.get(i);
		}
		FileOutputStream fos = new FileOutputStream(indexFile);
		try {
			fos.write(data.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	private void resetAppIds() {
		appIds = new Vector();
	}

	/**
	 * Returns null for an empty index. When the index file is missing, the whole cards directory
	 * is wiped and recreated with an empty index, and null is returned. The tokenizer skips empty
	 * tokens, so ";12;34" yields ["12","34"].
	 */
	private Vector readIndex() throws IOException {
		File f = new File(indexFile);
		Vector ids = null;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			try {
				int len = fis.available();
				if (len > 0) {
					byte[] data = new byte[len];
					fis.read(data);
					String text = new String(data, "UTF-8");
					StringTokenizer st = new StringTokenizer(text, ";");
					ids = new Vector();
					while (st.hasMoreElements()) {
						ids.add(st.nextToken());
					}
				}
			} finally {
				fis.close();
			}
		} else {
			Log.d("IMPP","no " + indexFile + "delete all cards!");
			File file = new File(cardsDir);
			deleteRecursive(file);
			file.mkdirs();
			f.createNewFile();
		}
		return ids;
	}

	/**
	 * Only subdirectory names count as app ids. Null means the cards directory could not be
	 * listed.
	 */
	private Vector listAppDirs() {
		File file = new File(cardsDir);
		File[] files = file.listFiles();
		if (files != null) {
			Vector appDirs = new Vector();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					appDirs.add(files[i].getName());
				}
			}
			return appDirs;
		}
		return null;
	}

	private void resetIndexFile() throws IOException {
		File f = new File(indexFile);
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
	}

	/**
	 * The separator is always prepended, so appending "12" to an empty file gives ";12", which
	 * readIndex still reads as one id.
	 */
	private void appendIndex(String appId) throws IOException {
		FileOutputStream fos = new FileOutputStream(indexFile, true);
		try {
			String data = ";" + appId;
			fos.write(data.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	/**
	 * getCardInfo always returns an object. A stored IS_NEW flag of true forces status 0 on the
	 * returned card.
	 */
	private CardInfo loadCard(String appid) throws ImppException, IOException, JSONException {
		AppStorage store = new AppStorage(appid);
		CardInfo info = store.getCardInfo();

		boolean isNew = store.getStatus("IS_NEW", false);
		if (isNew) {
			info.setStatus(0);
		}

		return info;
	}

	/**
	 * Compares ids case-insensitively and returns the first match or null.
	 */
	private CardInfo findCard(Vector cardList, String appId) {
		for (int i = 0; i < cardList.size(); i++) {
			CardInfo ca = (CardInfo) cardList.get(i);
			if (ca.getAppId().equalsIgnoreCase(appId)) {
				return ca;
			}
		}
		return null;
	}

	private synchronized void removeFromCache(String appId) {
		if (cards != null) {
			CardInfo ca = findCard(cards,appId);
			if (ca != null) {
				cards.remove(ca);
			}
		}
	}


	/**
	 * 读取指定应用的卡图片资源
	 */	
	public Bitmap loadAppBitmap(String appid, final String resId) throws IOException {
		AppStorage store = new AppStorage(appid);
		return store.getAppBitmap(resId);
	}

	/**
	 * 读取指定应用的卡Json数据文件
	 */
	public JSONObject loadAppJson(String appid, final String resId, boolean encrypted) throws ImppException, IOException {
		AppStorage store = new AppStorage(appid);
		return store.readAppJson(resId,encrypted);
	}

	/**
	 * 保存卡信息
	 */
	public synchronized void saveCard(final CardInfo info)throws ImppException, IOException, JSONException {
		String appid = info.getAppId();
		if (containsAppId(appid)) {
			new AppStorage(appid).saveCardDes(info);
		}
	}

	public synchronized void saveCardStatus(final CardInfo info, String key, boolean value)throws ImppException, IOException, JSONException {
		String appId = info.getAppId();
		if (containsAppId(appId)) {
			new AppStorage(appId).saveStatus(key, value);
		}
	}

	/**
	 * 保存卡应用信息
	 * 
	 */
	public synchronized void addCard(CardInfo info, boolean downloadIcon) throws ImppException, IOException, JSONException {
		// With downloadIcon set, temp.des and the icon are written before the card is registered.
		// The icon is skipped when there is no URL or the download gives no bitmap.
		if (downloadIcon) {
			AppStorage store = new AppStorage(info.getAppId());
			store.saveTempCardDes(info);
			String iconurl = info.getIconUrl();
			if (iconurl != null) {
				Bitmap bm = ImageManager.getInstance().getBitmap(iconurl);
				if (bm != null) {
					store.saveIcon(bm);
				}
			}
		}
		String appId = info.getAppId();
		// A known id has its cached entry replaced at the same position, leaving the order and the
		// index file unchanged.
		if (containsAppId(appId)) {
			if (cards != null) {
				for (int i = 0; i < cards.size(); i++) {
					CardInfo card = (CardInfo) cards.get(i);
					if (card.getAppId().equalsIgnoreCase(info.getAppId())) {
						cards.remove(i);
						cards.add(i, info);
					}
				}
			}
		} else {
			// A new id is appended at the end of the id list, the cache (only if it is loaded) and
			// the index file.
			appIds.add(appId);
			if (cards != null)
				cards.add(info);
			appendIndex(appId);
		}
	}

	public void init(String root) throws IOException {
		cardsDir = root + "cards";
		AppStorage.setRootDir(cardsDir + "/");
		indexFile = cardsDir + "/index.bin";
		resetAppIds();
		cards = null;
		File file = new File(cardsDir);
		if (!file.exists()) {
			file.mkdirs();
			File index = new File(indexFile);
			index.createNewFile();
		} else {
			// readIndex may wipe the cards directory, so the folders are listed after it.
			Vector idxList = readIndex();
			Vector dirs = listAppDirs();
			// Without an index, the folder names become the ids and are written back. Without
			// readable folders, the index is emptied and appIds stays empty. Otherwise the index
			// order is kept.
			if (idxList == null) {
				if (dirs != null) {
					appIds = dirs;
					writeIndex(dirs);
				}
			} else {
				if (dirs == null) {
					resetIndexFile();
				} else {
					appIds = idxList;
				}
			}
		}
	}

	public synchronized void saveIcon(String id, Bitmap bm) throws IOException {
		if (bm != null) {
			new AppStorage(id).saveIcon(bm);
		}
	}

	/**
	 * The cache must already be loaded by getAllCards, because it is cleared and refilled
	 * directly. The new order is taken from the app ids of the given CardInfo list, whose size
	 * must equal the current id count.
	 */
	public synchronized void updateOrder(Vector newAppList) throws ImppException, IOException {
		if (newAppList == null || newAppList.size() != appIds.size()) {
			throw new ImppException("更新顺序失败，传入卡应用数量不正确！");
		}
		cards.clear();
		cards.addAll(newAppList);
		appIds.clear();
		for (int i = 0; i < newAppList.size(); i++) {
			CardInfo ca = (CardInfo) newAppList.get(i);
			appIds.add(ca.getAppId());
		}
		writeIndex(appIds);
	}

	public synchronized Vector getAllCards() throws ImppException, IOException, JSONException {
		if (cardsDir == null) {
			throw new RuntimeException("卡应用存储还未初始化！");
		}
		if (cards == null) {
			Vector loaded = new Vector();
			ArrayList brokenIds = new ArrayList();
			// Cards whose JSON throws are dropped from the index and the index is rewritten; IO
			// and other errors still propagate and leave the cache unset, so the next call loads again.
			for (int i = 0; i < appIds.size(); i++) {
				try {
					CardInfo info = loadCard((String) appIds.get(i));
					loaded.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
					brokenIds.add((String) appIds.get(i));
				}
			}
			cards = loaded;
			if (brokenIds.size() > 0) {
				for (int i = 0; i < brokenIds.size(); i++) {
					appIds.remove(brokenIds.get(i));
				}
				writeIndex(appIds);
			}
		}
		Log.d("IMPP","[CardStorageManager]getAllCards return size "+ (cards == null ? "null" : cards.size()));
		return cards;
	}

	/**
	 * Reloads the card from disk and copies the listed fields into the caller's object. Returns
	 * whether the fresh copy is enabled, or false when its id does not match.
	 */
	public synchronized boolean refreshCard(CardInfo card) throws ImppException, IOException, JSONException {
		CardInfo temp = loadCard(card.getAppId());
		if (temp != null && temp.getAppId().equalsIgnoreCase(card.getAppId())) {
			card.setName(temp.getName());
			card.setDescription(temp.getDescription());
			card.setAppId(temp.getAppId());
			card.setVersion(temp.getVersion());
			card.setDeveloper(temp.getDeveloper());
			card.setCategory(temp.getCategory());
			card.setStatus(temp.getStatus());
			card.setDownloadUrl(temp.getDownloadUrl());
			card.setSize(temp.getSize());
			card.setPublishTime(temp.getPublishTime());
			card.setIssuer(temp.getIssuer());
			card.setLaunchType(temp.getLaunchType());
			return temp.isEnabled();
		}
		return false;
	}

	public boolean containsAppId(String targetId) {
		for (int i = 0; i < appIds.size(); i++) {
			String storedId = (String) appIds.get(i);
			if (storedId.equalsIgnoreCase(targetId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unknown ids return null without loading. Otherwise the cache is loaded on demand, and any
	 * failure is printed and turned into null.
	 */
	public synchronized CardInfo getCard(String appId) {
		if (appId == null) {
			return null;
		}
		try {
			if (!containsAppId(appId)) {
				return null;
			}
			if (cards == null) {
				getAllCards();
			}
			return findCard(cards,appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Falls back to the default image when the id is not registered or no icon.png is stored.
	 */
	public Bitmap getMainImage(final String id) throws IOException {
		Bitmap bm = null;
		if (containsAppId(id)) {
			AppStorage store = new AppStorage(id);
			bm = store.getIcon();
			Log.d("IMPP","[CardStorageManager]getMainImage appid:"+ id+ ",bitmap "+ (bm == null ? "null" : bm));
			if (bm != null) {
				return bm;
			}
		}		
        bm =  ImageManager.getInstance().getDefaultBitmap();
		return bm;
	}

	/**
	 * The id list, cache and index change only when clearIfInvalid really deleted the folder, so
	 * whitelisted apps stay registered.
	 */
	public synchronized void removeCard(String id) throws IOException {
		AppStorage store = new AppStorage(id);
		if (store.clearIfInvalid()) {
			appIds.remove(id);
			removeFromCache(id);
			writeIndex(appIds);
		}
	}

	/**
	 * Matches the key against each cached card's upgrade app, ignoring case. Null is returned
	 * until the cache is loaded.
	 */
	public synchronized CardInfo findCardByKey(String key) {
		if (TextUtils.isEmpty(key) || cards == null) {
			return null;
		}
		for (int i = 0; i < cards.size(); i++) {
			CardInfo c = (CardInfo) cards.get(i);
			String upgradeApp = c.getUpgradeApp();
			if (!TextUtils.isEmpty(upgradeApp)) {
				if (upgradeApp.equalsIgnoreCase(key)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * 获得应用压缩包下载的存放路径
	 */
	public String getTempZipPath(String appId) {
		AppStorage store = new AppStorage(appId);
		return store.getTempZipPath();
	}

	/**
	 * Extracts temp.zip into the app folder first, then drops temp.des so that getCardInfo no
	 * longer falls back to it.
	 */
	public synchronized void cleanTempFiles(String appId) throws IOException {
		AppStorage store = new AppStorage(appId);
		store.unzipTempZip();
		store.deleteTempDes();
	}

	public String[] getAppFiles(String appId) throws ImppException, IOException, JSONException {
		AppStorage store = new AppStorage(appId);
		return store.getAppFiles();
	}

	public byte[] getPfxBytes(String appId) throws IOException {
		AppStorage store = new AppStorage(appId);
		return store.readPfxBytes();
	}

	public String getAppDir(String appId) {
		AppStorage store = new AppStorage(appId);
		return store.getAppDir();
	}
}
