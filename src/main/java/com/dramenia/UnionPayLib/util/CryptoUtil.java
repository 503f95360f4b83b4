/*
 * Wraps javax.crypto for three jobs: random bytes from SecureRandom, ciphering with a DES key
 * under a transformation the caller chooses, and RSA encryption with a public key built from
 * decimal strings. Every method is static and builds a fresh Cipher on each call, so no state is
 * shared between calls, and the checked JCA exceptions pass straight to the caller.
 */
package com.dramenia.UnionPayLib.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES session-key ciphering and RSA public-key encryption.
 */
public class CryptoUtil {
    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        // A new SecureRandom is created on every call, and it fills all count bytes; a count of 0
        // gives an empty array.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static byte[] encrypt(byte[] data, byte[] key, String transformation) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return des(Cipher.ENCRYPT_MODE, data, key, transformation);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String transformation) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return des(Cipher.DECRYPT_MODE, data, key, transformation);
    }

    private static byte[] des(int mode, byte[] data, byte[] key, String transformation) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        // The key bytes are always wrapped as a DES key, whatever the transformation names, and a
        // DES cipher expects 8 key bytes. The transformation decides mode and padding, so under a
        // NoPadding transformation the data must be a multiple of 8 bytes.
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }

    /** Encrypts text's bytes with the public key given by its decimal modulus and exponent. */
    public static byte[] rsaEncrypt(String text, String modulus, String exponent, String transformation)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        // new BigInteger(String) parses base 10, so the modulus and exponent must be decimal
        // digits; hex text throws NumberFormatException.
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent))));
        // getBytes uses the platform default charset, and RSA caps the input at the key size minus
        // the padding overhead.
        return cipher.doFinal(text.getBytes());
    }
}
