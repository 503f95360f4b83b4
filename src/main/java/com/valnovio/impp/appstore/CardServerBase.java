/*
 * Base for the app-store client: subclasses implement the server calls, and this class runs them
 * off the caller's thread and reports back. Each request method puts its arguments into a list and
 * starts a thread with a ServerActionTask, which calls the matching abstract method and passes the
 * outcome to postCallback; postCallback then posts a CallbackTask to callbackHandler. Card-list
 * and progress changes go through the static notifyAppStatus and notifyProgress, which post tasks
 * to uiHandler for the shared listener list. runCardApp checks a stored card before opening its
 * screen from the table that registerLaunchClasses fills.
 */
package com.valnovio.impp.appstore;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.AdvertList;
import com.valnovio.impp.model.AppListResult;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.model.PurchasedAppList;
import com.valnovio.impp.model.SpecialApp;
import com.valnovio.impp.crypto.CipherHelper;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.usage.AppUsageRecorder;
import com.dramenia.UnionPayLib.tlv.TlvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardServerBase {
	protected static CardStorageManager cardStore=CardStorageManager.getInstance();

	/**
	 * One result listener per instance; while it is null, postCallback drops every result.
	 */
	AppResultListener listener=null;
	protected static Thread worker=null;

	/**
	 * BalanceChecker waits on this monitor for up to one second between passes.
	 */
	Object lock=new Object();

	/**
	 * Static, so every instance reports card-list and progress changes to the same listeners.
	 */
	static Vector listeners=new Vector();

	/**
	 * postCallback posts to this handler whenever a listener is set, so a subclass needs to assign
	 * it before results arrive.
	 */
	protected Handler callbackHandler;

	protected CardServerBase() {
	}

	public void setListener(AppResultListener listener) {
		this.listener=listener;
	}

	/**
	 * what is the CallbackTask type: ServerActionTask passes 2 with the returned value on success,
	 * and 3 with the exception message on failure.
	 */
	synchronized void postCallback(String method, int what, Object result) {
		if (listener != null) {
			this.callbackHandler.post(new CallbackTask(this, what,method,result));
		}
	}

	/**
	 * Not assigned in this class; notifyAppStatus and notifyProgress post to it only when at least
	 * one listener is registered.
	 */
	protected static Handler uiHandler;

	// launch type -> activity class name
	private static Hashtable launchClasses;

	protected abstract void downloadApp(CardInfo card) throws ImppException;

    protected abstract void updateAppStatus(Vector<CardInfo> myCards) throws ImppException;

	public static void removeListener(AppListListener listener) {
		listeners.remove(listener);
	}

	public static void addListener(AppListListener listener) {
		listeners.add(listener);
	}
	/**
	 * Posts at most one AppStatusTask per call and nothing when no listener is registered; the
	 * listeners then run on uiHandler's thread.
	 */
	protected static synchronized void notifyAppStatus(Vector cards){
		if(listeners.size()>0) {
			uiHandler.post(new AppStatusTask(cards));
		}
	}


	/**
	 * The progress is stored on the card before the listener check, so it is kept even when no one
	 * listens. ProgressTask clears the downloading flag at 100 or at values below 0.
	 */
	protected static synchronized void notifyProgress(CardInfo card, int degree){
		card.setProgress(degree);
		if(listeners.size()>0) {
			uiHandler.post(new ProgressTask(card,degree));
		}
	}

	/**
	 * Replaces the whole table on each call. runCardApp opens only the launch types found here;
	 * for example, "PUPA.NATIVE" maps to PupaMainActivity.
	 */
	public static void registerLaunchClasses() {
		launchClasses=new Hashtable();
		launchClasses.put("YXZC.NATIVE","com.valnovio.impp.business.game.GameRechargeActivity");
		launchClasses.put("HFZC.NATIVE","com.valnovio.impp.business.phonecharge.PhoneRechargeActivity");
		launchClasses.put("ZLXT.NATIVE","com.valnovio.impp.business.zlxt.ZlxtActivity");
		launchClasses.put("JSBANK.NATIVE","com.valnovio.impp.business.ccb.CcbActivity");
		launchClasses.put("PUPA.NATIVE","com.valnovio.impp.business.pupa.PupaMainActivity");
		launchClasses.put("MEMBERSHIP.TEMPLATE","com.valnovio.impp.business.membercard.MemberCardDetailActivity2");
	}

	/**
	 * The checks run in order. An empty app id returns silently; after that the stored card must
	 * exist, not be downloading, be downloaded, be active and have a nonzero validity. Each failed
	 * check throws an ImppException carrying a message for the user.
	 */
	public static void runCardApp(CardInfo card, int requestCode, int launchFlags) throws ImppException {
		String className=null;
		if(TextUtils.isEmpty(card.getAppId())){
			Log.d("IMPP", "[CardServerBase]runCardApp:appID is empty");
			return;
		}
		CardInfo storedCard=null;
			storedCard=cardStore.getCard(card.getAppId());
			if(storedCard==null)
				throw new ImppException("本应用还未下载！");
			if(storedCard.isDownloading())
				throw new ImppException("本应用正在下载，不能打开！");
			if(!storedCard.isDownloaded())
				throw new ImppException("本应用未下载成功，不能打开！");
			if(!storedCard.isActive())
				throw new ImppException("本应用未购买，不能打开！");
			if(storedCard.getValidity()==0)
				throw new ImppException("您的应用已过期，无法继续使用");
			// Status 0 is rewritten to 6 through updateCardAppValues and the launch continues.
			// Statuses 1, 5 and 6 launch unchanged, and 2, 3 and 4 throw. Any other value is
			// logged and nothing opens.
			switch(storedCard.getStatus()){
			case 0:
				updateCardAppValues(storedCard, false);
				break;
			case 1:
			case 5:
			case 6:
				break;
			case 2:
				throw new ImppException("本应用必须更新才能使用！");
			case 3:
				throw new ImppException("本应用已临时下架，请稍后再试，如有疑问请联系4000-000-000");
			case 4:
				throw new ImppException("本应用已下架，请联系应用提供方，如有疑问请联系4000-000-000");
			default:
				Log.d("IMPP", "[CardServerBase]runCardApp "+storedCard.getAppId()+" invalid state:"+storedCard.getStatus());
				return;
			}
		// The certificate check uses the id of the card passed in, not the stored copy, and it
		// runs only after the status allows a launch.
		if(!verifyAppCertificate(card.getAppId())){
			throw new ImppException("验证应用证书失败，请删除\""+card.getName()+"\"应用并重新下载！");
		}
		String launchType=null;
		try {
			if(storedCard!=null){
				AppUsageRecorder.getInstance().recordLaunch(storedCard);
				launchType=storedCard.getLaunchType();
				// The launch is recorded before the class lookup, so a launch type missing from
				// the table still counts as a launch but opens nothing.
				className=(String) launchClasses.get(launchType);
			}
			if(className==null){
				Log.w("IMPP", "launchtype "+(launchType==null?"null":launchType)+" not allowed!");
				return;
			}
			Class launchClass=Class.forName(className);
			// Set only after the class resolves, so a class that is not found leaves the current
			// card unchanged.
			com.valnovio.impp.storage.StorageManager.getInstance().setCurrentCard(storedCard);
			IMPP.getInstance().getNavigator().open(launchClass, null, -1, requestCode, launchFlags);
		} catch (ClassNotFoundException e) {
			Log.w("IMPP", "class "+className+" not found");
			e.printStackTrace();
		}
	}

	/**
	 * isNew true sets status 0 and false sets 6. The same flag is saved under "IS_NEW", and then
	 * listeners receive the full card list. Storage failures are only logged.
	 */
	public static void updateCardAppValues(CardInfo card, boolean isNew) {
		Log.d("IMPP", "[CardServerBase]updateCardAppValues appId:"+card.getAppId());
		if(card!=null){
			try {
				if(isNew){
					card.setStatus(0);
				}else{
					card.setStatus(6);
				}
				cardStore.saveCardStatus(card, "IS_NEW", isNew);
				notifyAppStatus(cardStore.getAllCards());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ImppException e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract ArrayList getRecommendedApps() throws ImppException;

	protected abstract AppListResult getSortedApps(String sortId, String pageNo,String pageSize) throws ImppException;

	protected abstract int getAppCount() throws ImppException;

	protected abstract AdvertList getAdvert() throws ImppException;

	protected abstract SpecialApp getSpecialApp(String advertId) throws ImppException;

	protected abstract PurchasedAppList getPurchasedApp(String pageNo, String pageSize, boolean notInstalledOnly) throws ImppException;

	protected  abstract AppListResult searchApp(String keyword, String pageNo, String pageSize) throws ImppException;

	protected abstract CardInfo getCard(String appid) throws ImppException;

	protected abstract PaymentOrder activateApp(String appId) throws ImppException;

	protected abstract ArrayList getChartsApp(String cycle) throws ImppException;

	protected abstract ArrayList getAppTypes() throws ImppException;

	protected abstract void activeFreeApp(CardInfo card) throws ImppException;

	/**
	 * Changes only the value of the cached card and calls no save method on cardStore; an appId
	 * with no stored card does nothing.
	 */
	public static void updateCardValue(String appId,String value){
		try {
			CardInfo smallCard=cardStore.getCard(appId);
			if(smallCard!=null){
				smallCard.setValue(value);
				notifyAppStatus(cardStore.getAllCards());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An IOException from the store reaches the caller as an ImppException.
	 */
	public void updateAppOrder(Vector list) throws ImppException {
		try {
			cardStore.updateOrder(list);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ImppException("更新顺序失败，写文件错误");
		}
	}

	/**
	 * Any failure reading the store becomes one generic ImppException. It is reached through the
	 * "getMyCards" action of ServerActionTask, though no request method here sends that action.
	 */
	protected Vector getMyCards() throws ImppException  {
		try {
			return cardStore.getAllCards();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ImppException("获取失败！");
		}
	}

	/**
	 * Listeners are told only after the removal succeeded. Any exception becomes an ImppException,
	 * so ServerActionTask reports it as an error.
	 */
	final void deleteApp(String appId) throws ImppException {
		try {
			cardStore.removeCard(appId);
			notifyAppStatus(cardStore.getAllCards());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ImppException("删除失败！");
		}
	}

	/**
	 * Builds a list of entries of the form {"APP_ID": id} from AppConfig. On any error the entries
	 * added so far are returned, so the result is never null.
	 */
	public static JSONArray getAppIdsJson(){
		JSONArray installedApps = new JSONArray();
		try{
			String[] appIds=AppConfig.getAppIds();
			for (int i = 0; i < appIds.length; i++) {
				JSONObject item =new JSONObject();
				item.put("APP_ID", appIds[i]);
				installedApps.put(item);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return installedApps;
	}

	// Compares the hex digest of the app's files with the signature decrypted by the built-in RSA public key.
	private static boolean verifyAppCertificate(String appid){
		// Returns false without throwing when the file list is null or empty, the pfx bytes or the
		// app directory are missing, decryption yields null, or any step throws.
		try {
			String[] rsaList=cardStore.getAppFiles(appid);
			byte[] pfx=cardStore.getPfxBytes(appid);
			if(rsaList==null || pfx==null || rsaList.length<1)
				return false;

			String path=cardStore.getAppDir(appid);
			if(TextUtils.isEmpty(path))
				return false;
			
			byte[] signatureBytes = CipherHelper.decryptSignature(path, rsaList);
			if(signatureBytes!=null){
				String signature=TlvUtils.bytesToHex(signatureBytes);
				// The expected value comes from CipherHelper.crypt over the pfx bytes, using an
				// RSA key built from the fixed modulus and exponent 65537 under
				// RSA/ECB/PKCS1Padding. The comparison with the hex string is exact and
				// case-sensitive.
				String expectSignature = CipherHelper.crypt(pfx, CipherHelper.createRsaKey("111082895529213736007829288995130349591084207254477470405758301863541375742065871838599698095541047971059090135794332464093865769642508194220312840599998903988674848124021631814877192738086835789288175273852618580788369039694165074253788601563795531947542960438873157855783431489278942140390263574994356687073", "65537"), "RSA/ECB/PKCS1Padding");
				if(signature.equals(new String(expectSignature.getBytes()))){
					return true;
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each request method starts a new thread per call, so results can arrive in completion order
	 * rather than call order. The action string must match one that ServerActionTask compares
	 * against.
	 */
	public void requestAppTypes() {
		ArrayList params=new ArrayList();
		ServerActionTask task = new ServerActionTask(this,"getAppTypes",params);
		new Thread(task).start();
	}

	public void requestCardDetail(String appId) {
		Log.d("IMPP", "[CardServerBase]getCardDetail appId:"+appId);
		ArrayList params=new ArrayList();
		params.add(appId);
		ServerActionTask task = new ServerActionTask(this,"getCardDetail",params);
		new Thread(task).start();
	}

	/**
	 * Reads the card list on the caller's thread and sends an empty list if that read fails, so
	 * the server update still runs.
	 */
	public void requestAppStatus(){
		Vector cards=null;
		try {
			cards = cardStore.getAllCards();
		} catch (Exception e) {
			e.printStackTrace();
			cards=new Vector();
		}
		ArrayList params=new ArrayList();
		params.add(cards);
		ServerActionTask task = new ServerActionTask(this,"getAppStatus",params);
		new Thread(task).start();
	}


	public void requestRecommendedApps() {
		ArrayList params=new ArrayList();
		// The action name keeps the spelling "getRecommandApp" because ServerActionTask compares
		// against that exact string.
		ServerActionTask task = new ServerActionTask(this,"getRecommandApp",params);
		new Thread(task).start();
	}

	public void requestAdvert() {
		ArrayList params=new ArrayList();
		ServerActionTask task = new ServerActionTask(this,"getAdvert",params);
		new Thread(task).start();
	}

	public void requestChartsApp(String cycle) {
		ArrayList params=new ArrayList();
		params.add(cycle);
		ServerActionTask task = new ServerActionTask(this,"getChartsApp",params);
		new Thread(task).start();
	}

	public void requestActivateApp(String appId) {
		Log.d("IMPP", "[CardServerBase]activeApp appId:"+appId);
		ArrayList params=new ArrayList();
		params.add(appId);
		ServerActionTask task = new ServerActionTask(this,"activeApp",params);
		new Thread(task).start();
	}

	public void requestSpecialApp(String advertId) {
		ArrayList params=new ArrayList();
		params.add(advertId);
		ServerActionTask task = new ServerActionTask(this,"getSpecialApp",params);
		new Thread(task).start();
	}

	public void requestAppCount() {
		ArrayList params=new ArrayList();
		ServerActionTask task = new ServerActionTask(this,"getAppCount",params);
		new Thread(task).start();
	}

	public void requestPurchasedApp(String pageNo, String pageSize, boolean notInstalledOnly) {
		ArrayList params=new ArrayList();
		params.add(pageNo);
		params.add(pageSize);
		// The flag travels as the string "TRUE" or "FALSE" because ServerActionTask casts every
		// argument of this action to String.
		if(notInstalledOnly){
			params.add("TRUE");
		}else{
			params.add("FALSE");
		}
		ServerActionTask task = new ServerActionTask(this,"getPurchasedApp",params);
		new Thread(task).start();
	}

	public void requestSearchApp(String keyword,String pageNo,String pageSize) {
		ArrayList params=new ArrayList();
		params.add(keyword);
		params.add(pageNo);
		params.add(pageSize);
		ServerActionTask task = new ServerActionTask(this,"searchApp",params);
		new Thread(task).start();
	}

	public void requestDeleteCard(String appId) {
		Log.d("IMPP", "[CardServerBase]deleteCard appId:"+appId);
		ArrayList params=new ArrayList();
		params.add(appId);
		ServerActionTask task = new ServerActionTask(this,"deleteCard",params);
		new Thread(task).start();
	}

	public void requestDownloadApp(CardInfo card){
		Log.d("IMPP", "[CardServerBase]downloadApp appId:"+card.getAppId());
		ArrayList params=new ArrayList();
		params.add(card);
		ServerActionTask task = new ServerActionTask(this,"downloadApp",params);
		new Thread(task).start();
	}

	public void requestSortApp(String sortId, String pageNo,
			String pageSize) {
		ArrayList params=new ArrayList();
		params.add(sortId);
		params.add(pageNo);
		params.add(pageSize);
		ServerActionTask task = new ServerActionTask(this,"getSortApp",params);
		new Thread(task).start();
	}

	public void requestActiveFreeApp(CardInfo card) {
		Log.d("IMPP", "[CardServerBase]activeFreeApp appId:"+card.getAppId());
		ArrayList params=new ArrayList();
		params.add(card);
		ServerActionTask task = new ServerActionTask(this,"activeFreeApp",params);
		new Thread(task).start();
	}

	/** The user's cards from the login reply, kept until the card store is started. */
	private static JSONArray appList;

	/**
	 * Only stores the array; no card is marked until saveAppList runs.
	 */
	public static void applyAppList(JSONArray appArray) {
		appList = appArray;
	}

	/**
	 * Once the store is started: the stored cards of the login's list are purchased, with the card
	 * numbers the server gave.
	 */
	static void saveAppList() {
		// The null check sits in the loop condition, so with no list nothing happens. Cards
		// missing from the store are skipped, not created, and because the whole loop shares one
		// catch, one bad entry stops all the entries after it.
		try {
			for (int i = 0; appList != null && i < appList.length(); i++) {
				CardInfo owned = new CardInfo(appList.getJSONObject(i));
				CardInfo card = cardStore.getCard(owned.getAppId());
				if (card != null) {
					card.setActive(true);
					card.setAppCardId(owned.getAppCardId());
					card.setServiceNumber(owned.getServiceNumber());
					cardStore.saveCard(card);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
