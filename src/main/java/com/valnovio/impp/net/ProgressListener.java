/*
 * Receives FileDownloader progress as a percent from 0 to 100.
 */
package com.valnovio.impp.net;

public interface ProgressListener {
	public void onProgress(int percent);
}
