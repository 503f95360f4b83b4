/*
 * Picks the base storage folder once, when the class loads. It uses the path from SmartCardDevice
 * if those calls succeed and external storage otherwise, and appends impp/ in both cases; the
 * device path is joined without adding a separator.
 */
package com.valnovio.impp.storage;

import android.os.Environment;

import com.dramenia.UnionPayLib.sd.SmartCardDevice;

import java.io.IOException;

public class PathConfig {

	public static String basePath = null;

	static {
		SmartCardDevice device = new SmartCardDevice();	
		String realPath = null;
			try {
				device.a();
				realPath = device.b();
			} catch (Exception e) {
				try {
					device.c();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		if(realPath != null)
			basePath = realPath + "impp/";
		else
			basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "impp/";
	}
	
	/**
	 * These constants come after the static block because static initializers run in text order;
	 * placed above it, they would read null and become, for example, nullimage.
	 */
	protected static final String imageDir = basePath + "image";

	protected static final String databaseDir = basePath + "database";

	public static final String downloadDir = basePath + "download";

	public static final String cacheDir = basePath + "cache";

	protected static final String cardPath = basePath + "card";

}
