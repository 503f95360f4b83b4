/*
 * Sends JSON action requests over HTTP through one shared instance and keeps a session in the
 * fields below. Before a normal request, ensureSession fetches an RSA modulus and public key, then
 * uploads a random 8-byte DES key encrypted with them. Later requests are DES-encrypted,
 * hex-encoded and carry the SESSIONID header from the key fetch. init must run first, because
 * doRequest reads connectivityManager. A reply code of 001801 clears the exchange flag so that
 * request renegotiates and retries once.
 */
package com.valnovio.impp.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnovio.impp.exception.ImppException;
import com.dramenia.UnionPayLib.util.CryptoUtil;
import com.dramenia.UnionPayLib.tlv.TlvUtils;
import com.dramenia.UnionPayLib.exception.SdCardException;
import com.dramenia.UnionPayLib.http.HttpSender;

/*
 * * * * * * * * * * * * * *
 * 网络请求
 * */

public class ApiClient {

	/**
	 * Set by fetchRsaKey from the GET_RSA_KEY reply and used by exchangeSessionKey to RSA-encrypt
	 * the session key.
	 */
	private String publicKey;
	private String modulus; // 公钥参数
	/**
	 * Raw 8-byte DES key. It stays null until UPLOAD_SESSION_KEY succeeds; while it is null,
	 * replies are not decrypted and encrypt throws.
	 */
	private byte[] sessionKey; // 会话密钥
	/**
	 * Taken from the SESSIONID header of the GET_RSA_KEY reply and sent as a header on every later
	 * request; null means no header is sent.
	 */
	private String sessionId; // 回话ID

	// 已经交换过 同步因子
	private boolean keyExchanged;
	/**
	 * Serializes ensureSession, so concurrent callers run one key exchange at a time.
	 */
	private Lock lock;
	private static ApiClient instance;
	ConnectivityManager connectivityManager;

	static {
		instance = new ApiClient();
	}

	public static ApiClient getInstance() {
		return instance;
	}

	private ApiClient() {
		keyExchanged = false;
		lock = new ReentrantLock();
	}

	private void log(String msg) {
		Log.d("IMPP", "[SESExchanger]" + msg);
	}

	/**
	 * The two key-exchange actions go as plain text because they run while sessionKey is still
	 * null, when encrypt would throw.
	 */
	private boolean shouldEncrypt(ActionRequest request) {
		String actionName = request.getActionName();
		if (actionName.equals("GET_RSA_KEY")
				|| actionName.equals("UPLOAD_SESSION_KEY")) {
			return false;
		}
		return true;
	}

	private ActionRequest buildRequest(String actionName, String module,
			JSONObject actionInfo) {
		ActionRequest request = new ActionRequest();
		request.setActionName(actionName);
		request.setActionModule(module);
		request.setActionInfo(actionInfo);
		return request;
	}

	private ApiResponse doRequest(ActionRequest request) throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		ApiResponse response = null;

		// Fails with code 1 when there is no active network, before anything is serialized or
		// sent.
		final NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		if ((networkInfo == null) || (!networkInfo.isAvailable())) {
			throw new ImppException("嘿，您的网络有问题哦！", 1);
		}

		final String METHOD_URL = System.getProperty("impp.server.url", "http://203.0.113.10:80/SES/MainServer");

		log("向服务器请求数据...");
		Hashtable<String, String> headers = null;
		if (sessionId != null) {
			headers = new Hashtable<String, String>();
			headers.put("SESSIONID", sessionId);
		}

		String data;
		if (shouldEncrypt(request)) {
			data = encrypt(request);
			Log.d("IMPP", "[SESExchanger]action:"
					+ request.getActionName() + ",cryData:" + data);
		} else {
			data = request.toRequestString();
			Log.d("IMPP", "[SESExchanger]plain Data:" + data);
		}
		String result = null;
		HttpSender sender = new HttpSender();
		HttpResponse httpResponse = null;

		HttpEntity entity = null;
		int tryCount = 0;
		// The body runs once. A null entity or body hits continue, which leaves the loop with
		// response still null and ends in the failure thrown below.
		while (tryCount++ < 1) {
			try {
				httpResponse = sender.postForResponse(data, METHOD_URL, headers);
				entity = httpResponse.getEntity();
				if (entity == null)
					continue;
				result = EntityUtils.toString(entity);
				if (result == null)
					continue;
				log("解析数据...");
				// A reply is decrypted only when a session key exists and the CODE header is "0".
				// Otherwise the body is parsed as plain JSON, which covers both key-exchange
				// replies.
				if (sessionKey != null) {
					Header h = httpResponse.getFirstHeader("CODE");
					if (h != null && h.getValue().equals("0")) {
						Log.d("IMPP", "[SESExchanger]"
								+ "response crydata:" + result);
						result = decrypt(result);
					}
				}
				Log.d("IMPP", "[SESExchanger]"
						+ "response plain data of " + request.getActionName());
				response = ApiResponse.parse(result);
				break;
			} catch (ParseException ex) {
				Log.d("IMPP", "[SESExchanger]URL格式错误!");
				throw new ImppException("URL格式错误!");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("IMPP", "[SESExchanger]" + e.getMessage());
			} catch (SdCardException e) {
				e.printStackTrace();
				Log.d("IMPP", "[SESExchanger]" + e.getMessage());
			} catch (ConnectTimeoutException ex) {
				ex.printStackTrace();
				throw new ImppException("嘿，您的网络有问题哦！", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (response == null) {
			Log.d("IMPP", "[SESExchanger]向服务器请求数据失败");
			throw new ImppException("向服务器请求数据失败");
		}
		if (!response.isSuccess()) {
			// Code 001801 marks the session as lost. Clearing keyExchanged lets request run a
			// fresh exchange and resend.
			if (response.getReturnCode().equals("001801")) {
				keyExchanged = false;
			}
			String msg = response.getReturnMessage();
			// An empty server message is replaced by one that names the return code. Every failure
			// here uses ImppException code 3.
			if (TextUtils.isEmpty(msg)) {
				msg = "接收数据失败（错误码:" + response.getReturnCode() + "）！";
			}
			Log.d("IMPP", "[SESExchanger]" + msg);
			throw new ImppException(msg, 3);
		}
		// The key-fetch reply must carry a SESSIONID header, which replaces the sessionId that
		// fetchRsaKey cleared beforehand.
		if (response.getActionName().equalsIgnoreCase("GET_RSA_KEY")) {
			Header header = httpResponse.getFirstHeader("SESSIONID");
			sessionId = header == null ? null : header.getValue();
			if (sessionId == null) {
				throw new ImppException("接收数据失败（没回话ID）！");
			}
		}
		return response;
	}

	// 解密：HEX格式的密文，使用DES解密
	private String decrypt(String data) throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		if (sessionKey == null) {
			throw new ImppException("无会话密钥！");
		}
		// DES works on 8-byte blocks, so 32 hex characters decode to 16 bytes, or two blocks. A
		// byte length that is not a multiple of 8 is rejected before decryption.
		byte[] sourceData = TlvUtils.hexToBytes(data);
		if (sourceData.length % 8 != 0) {
			throw new ImppException("密文长度不正确！");
		}
		byte plainData[] = CryptoUtil.decrypt(sourceData, sessionKey,
				"DES/ECB/PKCS5Padding");
		return new String(plainData, "UTF-8");
	}

	// 从服务器获取公钥等参数
	private void fetchRsaKey() throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		// Clearing all session state first means GET_RSA_KEY is sent without a SESSIONID header
		// and its reply is not decrypted.
		sessionId = null;
		sessionKey = null;
		keyExchanged = false;
		ApiResponse response = sendRaw("GET_RSA_KEY", "SES",
				new JSONObject());
		modulus = response.getActionInfoString("MODULUS");
		publicKey = response.getActionInfoString("PUBLIC");
		if (modulus == null || publicKey == null)
			throw new ImppException("向服务器请求数据失败");
	}

	// 不建立会话，直接发送请求
	private ApiResponse sendRaw(String actionName, String module,
			JSONObject actionInfo) throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		ActionRequest request = buildRequest(actionName, module, actionInfo);
		ApiResponse response = doRequest(request);
		return response;
	}

	// 加密,使用DES加密，同时转换为HEX格式
	private String encrypt(ActionRequest request) throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		if (sessionKey == null) {
			throw new ImppException("无会话密钥！");
		}
		// PKCS5 padding rounds the data up to whole 8-byte blocks, so a 20-byte request becomes 24
		// bytes and then 48 hex characters.
		byte encrytData[] = CryptoUtil.encrypt(
				request.toRequestString().getBytes("UTF-8"), sessionKey,
				"DES/ECB/PKCS5Padding");
		return TlvUtils.bytesToHex(encrytData);
	}

	// 生成8个字节的会话密钥
	// 转换为十六进制字符串
	// 使用公钥加密
	// 转换为十六进制字符串
	// 通过网络请求返回
	private void exchangeSessionKey() throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		sessionKey = null;
		// The 8 random bytes become 16 hex characters, and RSA encrypts that text rather than the
		// raw bytes.
		byte randomKey[] = CryptoUtil.randomBytes(8);
		String hexKey = TlvUtils.bytesToHex(randomKey);
		byte sessionKeyCryData[] = CryptoUtil.rsaEncrypt(hexKey, modulus,
				publicKey, "RSA/ECB/PKCS1Padding");
		String publicKeyCryHex = TlvUtils.bytesToHex(sessionKeyCryData);
		JSONObject info = new JSONObject();
		info.put("SESSION_KEY", publicKeyCryHex);
		sendRaw("UPLOAD_SESSION_KEY", "SES", info);
		// The key is stored only after the upload succeeds, so the upload went as plain text and
		// its reply was read without decryption.
		sessionKey = randomKey;
		Log.d("IMPP", "[SESExchanger]getSessionKey");
	}

	private void ensureSession() throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		try {
			lock.lock();
			// keyExchanged becomes true only when both steps finish. If either throws, the next
			// call starts over from the key fetch.
			if (!keyExchanged) { // 获取软因子
				fetchRsaKey();
				exchangeSessionKey();
				keyExchanged = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public ApiResponse request(String actionName, String module,
			JSONObject actionInfo) throws ImppException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		ActionRequest request = buildRequest(actionName, module, actionInfo);
		// Runs the key exchange first if needed; a failure there propagates without a retry.
		ensureSession();
		ApiResponse response = null;
		try {
			response = doRequest(request);
		} catch (ImppException t) {
			// If keyExchanged is still set, the failure did not invalidate the session and is
			// rethrown. If it was cleared, as a 001801 reply does, the key is renegotiated and the
			// same request is sent once more, and a second failure propagates.
			if (keyExchanged) { // 密码有可能过期。
				throw t;
			}
			// 第一次错误后，主动获取公钥，并更新密钥。
			ensureSession(); // 重新交换会话密钥
			response = doRequest(request); // 第二次尝试
		}
		return response;
	}

	// 初始化网络管理器。
	public void init(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
