package com.bravavik.android.base.download;

/**
 * Listener for one download. isStopped lets the engine poll whether the user stopped it.
 */
public interface DownloadCallback {
	void onStart();

	void onProgress(float progress);

	void onEnd();

	boolean isStopped();
}
