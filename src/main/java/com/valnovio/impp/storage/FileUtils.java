/*
 * Static helpers that delete, create, read and write files by path, with optional encryption of
 * text through CipherHelper. Text writes encrypt first and then encode to UTF-8, and text reads
 * decode UTF-8 and then decrypt, so a file written with secure true must be read with secure true.
 * The byte helpers rethrow any failure as an IOException that carries only the original message.
 */
package com.valnovio.impp.storage;

import com.valnovio.impp.crypto.CipherHelper;
import com.valnovio.impp.exception.ImppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: FileUtils
 * @Description: File基础操作封装
 */
public class FileUtils {
    /**
     * Deletes children depth-first before their directory, since a non-empty directory cannot be
     * removed; missing paths are ignored and delete results are not checked.
     */
    public static void deleteRecursive(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursive(files[i]);
                    }
                    f.delete();
                } else {
                    f.delete();
                }
            }
        }
    }

    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    public static void writeText(String absName, String content, boolean secure) throws ImppException, IOException {
        if (secure) {
            content = CipherHelper.getInstance().encrypt(content);
        }
        writeBytes(absName, content.getBytes("UTF-8"));
    }

    /**
     * Replaces any existing file outright rather than truncating it; any exception from create,
     * write or close becomes an IOException with the same message.
     */
    public static void writeBytes(String absName, byte[] content) throws IOException {
        try {
            File f = new File(absName);
            if (f.exists()) {
                f.delete();
            }

            f.createNewFile();
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(absName);
                stream.write(content);
                stream.flush();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns whether the file existed beforehand, so it still returns false after creating an
     * empty file when writeTempFileIfNotExist is set.
     */
    public static boolean ensureFile(String absName, boolean writeTempFileIfNotExist) throws IOException {
        File f = new File(absName);
        boolean exist = true;
        if (!f.exists()) {
            exist = false;
            if (writeTempFileIfNotExist) {
                f.createNewFile();
            }
        }
        return exist;
    }

    /**
     * Returns null for a missing or zero-length file and skips decryption in that case.
     */
    public static String readText(String absName, boolean secure) throws ImppException, IOException {
        byte[] blob = readBytes(absName);
        String result = null;
        if (blob != null && blob.length >= 1) {
            result = new String(blob, "UTF-8");
            if (secure) {
                result = CipherHelper.getInstance().decrypt(result);
            }
        }
        return result;
    }

    public static void createFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
    }

    /**
     * Returns null when the file does not exist; otherwise the buffer is sized from available()
     * and filled by one read call.
     */
    public static byte[] readBytes(String absName) throws IOException {
        byte[] blob = null;
        File f = new File(absName);
        if (f.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(absName);
                blob = new byte[stream.available()];
                stream.read(blob);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            } finally {
                if (stream != null)
                    stream.close();
            }
        }
        return blob;
    }
}
