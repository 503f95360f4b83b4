// Stand-in for the smart-SD card's mount: the card sits in external storage, always mounted.
package com.dramenia.UnionPayLib.sd;

import android.os.Environment;

import java.io.IOException;

public class SmartCardDevice {
	public void a() {
	}

	/** the card's mount path, ending in "/" */
	public String b() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public void c() throws IOException {
	}
}
