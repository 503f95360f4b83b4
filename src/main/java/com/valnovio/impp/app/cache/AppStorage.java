/*
 * Keeps the on-disk files of one card app in its own directory under a shared root, which must be
 * set through setRootDir before any instance is built. Card details come from app.des or, when
 * that is absent, temp.des, and then take the service number and app card id from card.des, which
 * is read with the encryption flag set. Boolean flags live in status.des, and images and JSON
 * resources sit under the app subfolder. Parsed card info and the status object are cached per
 * instance, and the save methods replace the cached card info.
 */
package com.valnovio.impp.app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.storage.FileUtils;
import com.valnovio.impp.storage.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStorage {

	private final String appId;
	private final String appDir;

	/**
	 * Cached card info, null until getCardInfo or one of the save methods sets it.
	 */
	private CardInfo info = null;
	/**
	 * Status flags parsed from status.des on first use and shared by saveStatus and getStatus for
	 * the life of this instance.
	 */
	private JSONObject statusJson;

	private static String rootDir;

	protected static void setRootDir(String dir) {
		rootDir = dir;
	}

	public AppStorage(String appId) {
		this.appId = appId;
		// No separator is added here, so rootDir must already end with one; setRootDir is given
		// "cards/" by the manager.
		this.appDir = rootDir + appId;

		File f = new File(this.appDir);
		if (!f.exists()) {
			// Creating the directory in the constructor lets every later write assume the folder
			// exists.
			f.mkdirs();
		}
	}

	/**
	 * Both paths are resolved canonically, so ".." segments and links are followed, and the target
	 * must lie strictly below the base. The base itself gives false, and the appended separator
	 * keeps a sibling such as "cards2" from matching a base of "cards".
	 */
	private static boolean isWithin(String path, String baseDir) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Returns null both for empty text and for text that is not a JSON object; the parse error is
	 * only printed.
	 */
	private JSONObject readJson(String path,boolean encryption) throws ImppException, IOException {
		String str = FileUtils.readText(path, encryption);
		JSONObject jobj = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				jobj = new JSONObject(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jobj;
	}

	/**
	 * Runs only once info exists and overwrites just the two fields card.des holds, leaving the
	 * rest as read from app.des or temp.des.
	 */
	private void loadCardDes() throws ImppException, IOException, JSONException {
		JSONObject jsonObj;
		if (info != null) {
			String desFile = appDir + "/" + "card.des";
			jsonObj = readJson(desFile, true);
			if (jsonObj != null) {
				if (jsonObj.has("ACSN")) {
					info.setServiceNumber(jsonObj.getString("ACSN"));
				}

				if (jsonObj.has("APPCARD_ID")) {
					info.setAppCardId(jsonObj.getString("APPCARD_ID"));
				}
			}
		}
	}

	/**
	 * 读取指定应用的卡信息
	 */	
	protected CardInfo getCardInfo() throws ImppException, IOException, JSONException {
		// stays true unless the info was read from temp.des
		boolean fromAppDes = true;
		// True only when the info came from app.des, its id is numeric and equals this directory's
		// id, and an app card id is present.
		boolean installed = false;

		// The result is cached in info, so later calls skip the files; the app id and installed flag
		// are still recomputed each time.
		if (info == null) {
			String desFile = appDir + "/" + "app.des";
			JSONObject jsonObj;
			if (FileUtils.ensureFile(desFile, false)) {
				jsonObj = readJson(desFile,false);
				if (jsonObj != null) {
					info = new CardInfo(jsonObj);
				}
			} else {
				desFile = appDir + "/" + "temp.des";
				jsonObj = readJson(desFile,false);
				if (jsonObj != null) {
					info = new CardInfo(jsonObj);
					fromAppDes = false;
				}
			}

			if (info != null) {
				loadCardDes();
			}
		}

		// Without any descriptor a blank CardInfo carrying only this directory's id is returned,
		// so callers never get null.
		if (info == null) {
			info = new CardInfo();
			info.setAppId(appId);
		} else {
			String id = info.getAppId();
			try {
				// The stored id must parse as an int. A non-numeric id, an id that differs from
				// this directory, or a missing app card id makes appId overwrite it and leaves
				// installed false. Example: directory 1001, app.des id "1001" and card.des
				// APPCARD_ID set gives installed true, while the same data read from temp.des
				// gives false.
				Integer.parseInt(id);
				if (!appId.equalsIgnoreCase(id) || TextUtils.isEmpty(info.getAppCardId())) {
					info.setAppId(appId);
				} else {
					installed = fromAppDes;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				info.setAppId(appId);
			}
		}
		info.setInstalled(installed);
		return info;
	}

	protected Bitmap getIcon() throws IOException {
		return loadBitmap("/icon.png");
	}

	protected void saveIcon(Bitmap bm) throws IOException {
		if (bm != null) {
			saveBitmap("/icon.png", bm);
		}
	}

	/**
	 * The cache is replaced even when nothing is written. The file is written only if at least one
	 * of the two values is non-empty, and both keys are stored together.
	 */
	protected void saveCardDes(final CardInfo card) throws ImppException, IOException, JSONException {
		info = card;
		String desFile = appDir + "/" + "card.des";
		JSONObject jsonObj = new JSONObject();
		String acsn = card.getServiceNumber();
		String acid = card.getAppCardId();
		if (!TextUtils.isEmpty(acsn) || !TextUtils.isEmpty(acid)) {
			jsonObj.put("ACSN", acsn);
			jsonObj.put("APPCARD_ID", acid);
			FileUtils.writeText(desFile, jsonObj.toString(), true);
		}
	}

	protected void saveTempCardDes(final CardInfo card) throws ImppException, IOException, JSONException {
		info = card;
		String desFile = appDir + "/" + "temp.des";
		FileUtils.writeText(desFile, card.toJsonString(), false);
	}

	/**
	 * Empty keys are ignored. The existing file is read once per instance, and then the whole
	 * object is rewritten on every call.
	 */
	protected void saveStatus(String key, boolean v) throws ImppException, IOException, JSONException {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		String desFile = appDir + "/" + "status.des";
		if (statusJson == null) {
			File f = new File(desFile);
			if (!f.exists()) {
				f.createNewFile();
				statusJson = new JSONObject();
			} else {
				statusJson = readJson(desFile,false);
				if (statusJson == null) {
					statusJson = new JSONObject();
				}
			}
		}
		statusJson.put(key, v);
		FileUtils.writeText(desFile, statusJson.toString(), false);
	}

	/**
	 * Any failure yields defaultValue. If status.des does not exist, statusJson stays null, so a
	 * later call tries the file again.
	 */
	protected boolean getStatus(String key, boolean defaultValue) {
		try {
			if (statusJson == null) {
				String desFile = appDir + "/" + "status.des";
				if (FileUtils.ensureFile(desFile, false)) {
					statusJson = readJson(desFile,false);
				}
			}
			if (statusJson != null && statusJson.has(key)) {
				return statusJson.getBoolean(key);
			} else {
				return defaultValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 * A leading slash is optional. For example "img/a.png" maps to appDir/app/img/a.png, while
	 * "../icon.png" resolves outside the app folder and returns null.
	 */
	protected Bitmap getAppBitmap(String resId) throws IOException {
		String path;
		if (resId.startsWith("/")) {
			path = "/app" + resId;
		} else {
			path = "/app/" + resId;
		}
		if (!isWithin(appDir + path, appDir + "/app")) {
			return null;
		}
		return loadBitmap(path);
	}

	/**
	 * The path is relative to appDir and must start with "/". Null is returned when the file is
	 * missing, no bytes are read, or decoding fails.
	 */
	protected Bitmap loadBitmap(String path) throws IOException {
		String imgPath = appDir + path;
		Bitmap bm = null;
		File f = new File(imgPath);
		if (f.exists()) {
			byte[] bytes = FileUtils.readBytes(imgPath);
			if (bytes != null) {
				bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return bm;
	}

	protected void saveBitmap(String path, final Bitmap bitmap)
			throws IOException {
		String imgPath = appDir + path;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		FileUtils.writeBytes(imgPath, baos.toByteArray());
	}

	/**
	 * The resource is mapped into the app folder as getAppBitmap does. Null is returned when the
	 * path escapes that folder, the file is absent, or the content is not a JSON object.
	 */
	protected JSONObject readAppJson(String resId,boolean encryption) throws ImppException, IOException { 
		String path = "";
		if (resId.startsWith("/")) {
			path = appDir + "/app" + resId;
		} else {
			path = appDir + "/app" + "/" + resId;
		}
		JSONObject jsonObj = null;
		if (!isWithin(path, appDir + "/app")) {
			return jsonObj;
		}
		if (FileUtils.ensureFile(path, false)) {
			jsonObj = readJson(path,encryption);
		}
		return jsonObj;
	}

	/**
	 * Whitelisted ids are never deleted. Deletion happens only when appDir lies below rootDir, and
	 * true is returned only after the directory was deleted.
	 */
	protected boolean clearIfInvalid() {
		if (CardInfo.matchesWhitelist(appId)) {
			return false;
		}
		try {
			if (!isWithin(appDir, rootDir)) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		FileUtils.deleteRecursive(new File(appDir));
		return true;
	}

	protected String getTempZipPath() {
		return appDir + "/" + "temp.zip";
	}

	protected void unzipTempZip() throws IOException {
		String zipPath = appDir + "/" + "temp.zip";
		File zipFile = new File(zipPath);
		if (zipFile.exists()) {
			// Extracts into the app directory, so archive entries such as app.des or app/... land
			// beside the other descriptors.
			ZipUtils.unzip(zipPath, appDir+"/");
		}
	}

	protected void deleteTempDes() {
		String desFile = appDir + "/" + "temp.des";
		File desF = new File(desFile);
		if (desF.exists()) {
			desF.delete();
		}
	}

	/**
	 * Example: with FILES ["a.png","b.json"] the result is ["app.des","app/a.png","app/b.json"].
	 * Without a readable app.des only "app.des" is returned.
	 */
	protected String[] getAppFiles() throws ImppException, IOException, JSONException {
		String[] appfiles;
		String desFile = appDir + "/" + "app.des";
		if (FileUtils.ensureFile(desFile, false)) {
			JSONObject desJson = readJson(desFile,false);
			if (desJson != null) {
				// A descriptor lacking a FILES array makes getJSONArray throw a JSONException to
				// the caller.
				JSONArray filesArray = desJson.getJSONArray("FILES");
				appfiles = new String[filesArray.length() + 1];
				appfiles[0] = "app.des";
				for (int i = 0; i < filesArray.length(); i++) {
					appfiles[i + 1] = "app/" + filesArray.getString(i);
				}
				return appfiles;
			}
		}
		appfiles = new String[1];
		appfiles[0] = "app.des";
		return appfiles;
	}

	protected byte[] readPfxBytes() throws IOException {
		String pfxFile = appDir + "/" + "app.pfx";
		return FileUtils.readBytes(pfxFile);
	}

	protected String getAppDir() {
		return appDir;
	}
}
