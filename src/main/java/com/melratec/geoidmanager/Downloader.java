/*
 * Fetches a URL on a background thread into memory and hands the bytes, with a caller-chosen
 * return id, to a native callback. Download copies URLAddr and ReturnID into a new thread and
 * starts it. Cancel interrupts that thread, which stops reading at the next chunk and skips the
 * callback. Failures are only logged, so the native side gets no call for a failed download.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {
    public String URLAddr;
    public String ReturnID;
    private Handler AppHandler;
    private Context AppContext;
	private DownloadThread DownloadThread=null;
    /**
     * Called from the download thread, not from the thread that called Download.
     */
    public native void SetNativeDataArray(String id, byte[] data, int sz);

	public Downloader(Context appContext, Handler appHandler) {
        AppContext = appContext;
		AppHandler = appHandler;
		DownloadThread = null;
	}
	public void Download(String URLAddr_, String ReturnID_) {
		// The thread copies URLAddr and ReturnID when it is made, so they are set before it and a
		// later call doesn't change them.
		URLAddr = URLAddr_;
		ReturnID = ReturnID_;
		DownloadThread = new DownloadThread(this, AppContext);
		// Every call starts a new thread and replaces this reference, so Cancel only reaches the
		// most recent download.
		DownloadThread.start();
	}
	public void Cancel() { 
		if (DownloadThread!=null) { DownloadThread.interrupt(); DownloadThread=null; }
	}
	private class DownloadThread extends Thread {
		private final Downloader objDownloader;
        private final Context mmcontext;
		private final String mmURLAddr, mmReturnID;

		public DownloadThread(Downloader dwl, Context context) {
			objDownloader = dwl;
            mmcontext = context;
			mmURLAddr = dwl.URLAddr;
			mmReturnID = dwl.ReturnID;
		}
		public void run() {
			ByteArrayOutputStream bs;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
			URLConnection connection = null;
			InputStream input = null;
			try {
				URL url = new URL(mmURLAddr);
				connection = url.openConnection();
				connection.connect();
				connection.getContentLength();
				input = new BufferedInputStream(url.openStream());
				bs = new ByteArrayOutputStream();
				byte data[] = new byte[1024];
				byte []outbuf;				
                int size = 0;
				int count;
				// Reads in 1024-byte chunks until end of stream or Cancel, so size ends up equal to
				// outbuf.length.
				while (!isInterrupted() && (count = input.read(data)) != -1) {
					bs.write(data, 0, count);
					size+=count;
				}
				outbuf = bs.toByteArray();
				// Checked again so that a Cancel arriving during the last read still suppresses
				// the callback.
				if (!isInterrupted()) SetNativeDataArray(mmReturnID, outbuf, size);
			} catch (Exception e) {
				// Any failure, such as a malformed URL or an I/O error, ends here and the callback
				// is not made.
				Log.e("Download Error 2: ", e.toString());				
			} finally {
				// A failing close is ignored so that the disconnect below still runs.
				try { if (input != null) input.close(); } catch (Exception e) { }
				if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
			}
		}

	}
}
