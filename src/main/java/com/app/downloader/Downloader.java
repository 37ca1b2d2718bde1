/*
 * Downloads one URL into a local file on a separate thread, resuming from the file's current
 * length. The constructor checks any existing file: if its length equals the given end byte the
 * download is marked completed, otherwise it resumes from that length. startDownload spawns a
 * thread that requests the byte range, writes at the matching file offset and reports progress.
 * stopDownload clears keepAlive so the loop ends after the current read. On the worker thread the
 * callbacks come in order: onStarted, onProgress per chunk, onCompleted if the file reached the
 * end byte, then onStopped; onError replaces the last two on an exception.
 */
package com.app.downloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader implements Runnable {
	protected String mURL;
	protected int mThreadID;
	/**
	 * Next file offset to request and write; it advances with every chunk written.
	 */
	protected long mStartByte;
	/**
	 * Expected full file size; completion and progress are measured against it.
	 */
	protected long mEndByte;
	/**
	 * Bytes present so far, including any already in the file when resuming.
	 */
	protected long mDownloaded;
	protected static final int BUFFER_SIZE = 4096;
	/**
	 * Volatile so a stop from another thread is seen by the read loop.
	 */
	protected volatile boolean keepAlive;
	protected String mOutputFile;
	protected Thread mThread;
	
	private boolean isCompleted;
	private DownloadListener listener;
	
	public Downloader(int threadID, String url, String outputFile, long end){
		mThreadID = threadID;
		mURL = url;
		mOutputFile = outputFile;
		mEndByte = end;
		
		init();
	}
	
	public boolean isCompleted(){
		return isCompleted;
	}
	
	public void setDownloadListener(DownloadListener listener){
		this.listener = listener;
	}
	
	private void onStarted(){
		if(this.listener != null) {
			this.listener.onStarted();
		}
	}
	
	private void onProgress(int ID, float progress){
		if(this.listener != null){
			this.listener.onProgress(ID, progress);
		}
	}
	
	private void onStopped(){
		if(this.listener != null){
			this.listener.onStopped();
		}
	}
	
	private void onError(String message){
		if(this.listener != null){
			this.listener.onError(message);
		}
	}
	
	private void onCompleted(String path){
		if(this.listener != null){
			this.listener.onCompleted(path);
		}
	}	
		
	private void init(){
		File f = new File(mOutputFile);
		
		if(f != null){
			if(f.exists()){
				// Example: end 8192 with an existing 3000-byte file resumes at byte 3000, so
				// progress starts near 36.6.
				if(mEndByte == f.length()){
					isCompleted = true;
				}else{
					mStartByte = f.length();
					mDownloaded = mStartByte;
				}
	        }
		}
	}
	
	public String getFilePath(){
		return mOutputFile;
	}
	
	public void startDownload(){
		keepAlive = true;
		mThread = new Thread(this);
		mThread.start();
	}
	
	/**
	 * The thread is not interrupted; a read that is blocking finishes first.
	 */
	public void stopDownload(){
		this.keepAlive = false;
	}
	
	public float getProgress(){
		// Example: 2048 of 8192 bytes gives 25.0, a percentage rather than a fraction.
		return ((float)mDownloaded / mEndByte * 100);
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		
		try {
			// Make sure the onStarted() callback is the first one in the Thread
			onStarted();
			
			URL url = new URL(mURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			// Example: start 3000 and end 8192 send the header bytes=3000-8192.
			String byteRange = mStartByte + "-" + mEndByte;
	        conn.setRequestProperty("Range", "bytes="+byteRange);
	        System.out.println("bytes="+byteRange);
	        System.out.println("File Part Size =" + conn.getContentLength());
	        conn.connect();
	        // A server that ignores the range sends the whole file, so it is written from the start.
	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	mStartByte = 0;
	        	mDownloaded = 0;
	        }

	        bis = new BufferedInputStream(conn.getInputStream());
	        raf = new RandomAccessFile(mOutputFile, "rw");
	        // After a 200 response the offset is 0, so the whole body overwrites the file from its
	        // start.
	        raf.seek(mStartByte);
	        byte[] data = new byte[BUFFER_SIZE];
	        int numRead = 0;
	        // keepAlive is checked before each read, so a stop leaves the bytes already written in
	        // place.
	        while (keepAlive && ((numRead = bis.read(data, 0, BUFFER_SIZE)) != -1)) {
	            raf.write(data, 0, numRead);
	            mStartByte += numRead;
	            downloaded(numRead);
	        }
	        
	        // The file's length on disk becomes the resume point, so a later restart continues
	        // from the end.
	        mStartByte = raf.length();	       
	        
	        if(mStartByte == mEndByte){
	        	isCompleted = true;
	        	
	        	// Only call onCompleted when the downloading is finished.
	        	onCompleted(mOutputFile);
	        }
	        
	        // Runs after onCompleted too, so listeners see onStopped on every run that ends
	        // without an exception.
	        onStopped();	       
	        
		}catch (Exception e) { 
			e.printStackTrace();
			onError(e.getMessage());
		}finally {
	        if (raf != null) {
	            try {
	                raf.close();
	            } catch (Exception e) {}
	        }
	        if (bis != null) {
	            try {
	                bis.close();
	            } catch (Exception e) {}
	        }
	    }
		System.out.println("End Thread " + mThreadID);
	}
	
	/**
	 * Synchronized on this instance, so concurrent updates to mDownloaded don't lose counts;
	 * progress fires once per chunk of up to 4096 bytes.
	 */
	protected synchronized void downloaded(int bytes) {
		mDownloaded += bytes;
		onProgress(mThreadID, getProgress());
	}
	
	

}
