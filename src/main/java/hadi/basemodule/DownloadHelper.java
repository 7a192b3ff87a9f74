/*
 * Downloads a URL into DestDir/DestFileName on a background thread, optionally showing a progress
 * dialog on the activity. StartDownload drives the work, and progressDialog and dismiss manage the
 * single pDialog on the main thread through handler. On success, OnComplete runs on the main
 * thread after the dialog closes. On failure, the partial file is deleted and OnComplete is not
 * run.
 */
package hadi.basemodule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.cyvalia.navad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadHelper {
	String SourceURL, DestDir, DestFileName;
	Context context;
	boolean ShowProgress;
	Runnable OnComplete;
	ProgressDialog pDialog;
	/**
	 * Every dialog change is posted here, so pDialog is only touched on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	public DownloadHelper(String sourceURL, Context Context, String destDir,
			String destFileName, boolean showProgress, Runnable onComplete) {
		SourceURL = sourceURL;
		context = Context;
		DestDir = destDir;
		DestFileName = destFileName;
		ShowProgress = showProgress;
		OnComplete = onComplete;
	}

	// Replaces the progress dialog (spinner while the length is unknown, horizontal 0-100% with max > 0, none with max < 0).
	void progressDialog(final int max) {
		if (!ShowProgress || !(context instanceof Activity))
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Closing the previous dialog first keeps at most one dialog open, whichever mode
				// is requested.
				dismiss();
				if (max < 0 || ((Activity) context).isFinishing())
					return;
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(PersianReshape.reshape(context,
						R.string.downloading_please_wait) + "...");
				pDialog.setCancelable(false);
				if (max > 0) {
					pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pDialog.setMax(max);
				}
				pDialog.show();
			}
		});
	}

	void dismiss() {
		try {
			if (pDialog != null)
				pDialog.dismiss();
		} catch (Exception e) {
		}
		pDialog = null;
	}

	public void StartDownload() {
		// Shows an indeterminate spinner until the content length is known.
		progressDialog(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(DestDir, DestFileName);
				InputStream input = null;
				OutputStream output = null;
				try {
					new File(DestDir).mkdirs();
					URLConnection con = new URL(SourceURL).openConnection();
					con.setConnectTimeout(20000);
					con.setReadTimeout(30000);
					input = con.getInputStream();
					// getContentLength is -1 when the server sends no length, so the spinner stays
					// up and pct stays 0.
					final int length = con.getContentLength();
					if (length > 0)
						progressDialog(100);
					output = new FileOutputStream(file);
					byte data[] = new byte[8192];
					long total = 0;
					int count, last = 0;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
						total += count;
						// total is a long so that total * 100 cannot overflow; 4096 bytes of 8192
						// gives 50.
						final int pct = length > 0 ? (int) (total * 100 / length) : 0;
						// Posts only when the whole percent changes, so there are at most about
						// 100 UI posts rather than one per 8 KB chunk.
						if (pct != last) {
							last = pct;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (pDialog != null)
										pDialog.setProgress(pct);
								}
							});
						}
					}
					output.close();
					// Clearing output means that a later exception in this block, inside the
					// catch, cannot delete the finished file.
					output = null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
							if (OnComplete != null)
								OnComplete.run();
						}
					});
				} catch (Exception e) {
					LogCatHelper.ShowErrorLog(null, "Error DL : " + e.getMessage());
					if (output != null) { // remove the partial file
						try {
							output.close();
						} catch (Exception ex) {
						}
						file.delete();
					}
					// A negative max just removes the dialog.
					progressDialog(-1);
					if (ShowProgress)
						handler.post(new Runnable() {
							@Override
							public void run() {
								MessageBox.Show(context, PersianReshape.reshape(
										context, R.string.error_download_file), null);
							}
						});
				} finally {
					try {
						if (input != null)
							input.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
}
