/*
 * Callbacks a Downloader fires on its worker thread during one transfer.
 */
package com.app.downloader;

public interface DownloadListener {
	void onStarted();
	void onProgress(int ID, float progress);
	void onStopped();
	void onError(String message);
	void onCompleted(String path);
}
