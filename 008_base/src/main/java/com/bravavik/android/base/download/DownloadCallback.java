package com.bravavik.android.base.download;

/**
 * Listener for one download. isRunning lets callers poll whether it is active.
 */
public interface DownloadCallback {
	void onStart();

	void onProgress(float progress);

	void onStop();

	boolean isRunning();
}
