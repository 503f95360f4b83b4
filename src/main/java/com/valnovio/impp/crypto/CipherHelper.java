package com.valnovio.impp.crypto;

import com.dramenia.UnionPayLib.tlv.TlvUtils;
import com.dramenia.UnionPayLib.util.CryptoUtil;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.storage.FileUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 加解密辅助：当前用户的文件以 DES 加密（十六进制文本），密钥取自用户ID。
 */
public class CipherHelper {
	/**
	 * A single shared instance, so the key set by setUserId applies to every caller until the next
	 * call.
	 */
	private static CipherHelper instance = new CipherHelper();

	private byte[] userKey;

	public static CipherHelper getInstance() {
		return instance;
	}

	/** Selects the current user's 8-byte key: the user id as 8 hex characters. */
	public void setUserId(int userId) {
		// %08X always gives eight characters, negative ids included, for example 255 gives
		// "000000FF". Those 8 ASCII bytes are the DES key.
		userKey = String.format("%08X", userId).getBytes();
	}

	/**
	 * Any failure becomes an ImppException without its cause.
	 */
	public String encrypt(String text) throws ImppException {
		try {
			return TlvUtils.bytesToHex(CryptoUtil.encrypt(text.getBytes("UTF-8"), userKey, "DES/ECB/PKCS5Padding"));
		} catch (Exception e) {
			throw new ImppException("加密失败！");
		}
	}

	public String decrypt(String text) throws ImppException {
		try {
			// The text must be hex produced by encrypt under the same user's key.
			return new String(CryptoUtil.decrypt(TlvUtils.hexToBytes(text), userKey, "DES/ECB/PKCS5Padding"), "UTF-8");
		} catch (Exception e) {
			throw new ImppException("解密失败！");
		}
	}

	/** The SHA-1 digest of an app's listed files (paths relative to appDir), read in list order. */
	public static byte[] decryptSignature(String appDir, String[] files) throws GeneralSecurityException, IOException {
		// The files are hashed as one stream in array order; reordering the list changes the
		// digest.
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		for (int i = 0; i < files.length; i++) {
			digest.update(FileUtils.readBytes(appDir + "/" + files[i]));
		}
		return digest.digest();
	}

	/** An RSA public key from its decimal modulus and exponent. */
	public static PublicKey createRsaKey(String modulus, String exponent) throws GeneralSecurityException {
		// Both strings are read as decimal; anything else throws NumberFormatException.
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}

	/** Deciphers data with key; the result is the text that the signer enciphered (app.pfx: the hex digest). */
	public static String crypt(byte[] data, Key key, String transformation) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		// Always deciphers, whatever the method name suggests. The result is decoded with the
		// default charset.
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(data));
	}
}
