/*
 * Downloads a file from a URL into a directory on a background thread while a horizontal progress
 * dialog shows kilobytes received. On success it either opens the package installer on the file or
 * moves a "_tmp" file into place; on failure or cancel it deletes partial files. The constructor
 * only stores settings, StartDownload builds the dialog and starts the thread, and cancelling the
 * dialog calls StopThread, which sets a flag the read loop polls. The context, source URL and
 * dialog are static, so a newer instance replaces them for every older one.
 */
package hadi.tools.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import hadi.basemodule.MessageBox;
import hadi.basemodule.PersianReshape;

import ir.cyvalia.navad.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class APKDownloader {
	long fileSize = 0;
	/**
	 * Must be an Activity, because the worker thread casts it to Activity to post UI updates.
	 */
	private static Context context;
	/**
	 * Set by StopThread on the UI thread and checked by the download loop after each read.
	 */
	private boolean ThCanceled = false;
	private Thread ThStartDownload;
	private static String SourceURL;
	String DestDir, DestFileName;
	static ProgressDialog pDialog;
	/**
	 * In the completion handler runAfterComplete wins, so when both are true no rename is done.
	 */
	boolean runAfterComplete, RenameAfterComplete;

	/**
	 * fileSize is the expected size in bytes and sets the progress maximum; a value below 1 makes
	 * the dialog indeterminate.
	 */
	public APKDownloader(String sourceURL, Context Context, String destDir,
			String destFileName, boolean runafterComplete,
			boolean renameAfterComplete, long fileSize) {
		this.fileSize = fileSize;
		SourceURL = sourceURL;
		DestDir = destDir;
		DestFileName = destFileName;
		context = Context;
		runAfterComplete = runafterComplete;
		RenameAfterComplete = renameAfterComplete;
	}

	public void StartDownload() {
		// Reset so the same downloader can be started again after a cancel.
		ThCanceled = false;
		pDialog = new ProgressDialog(context);		
		pDialog.setMessage(PersianReshape.reshape(context.getResources()
				.getString(R.string.downloading_please_wait)) + "...");
		pDialog.setIndeterminate(false);
		pDialog.setCanceledOnTouchOutside(false);
		// Back-press cancel is the only cancel path, since touches outside the dialog are ignored.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				StopThread();
			}
		});

		// Provisional maximum; the thread replaces it with the expected size in kilobytes.
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		GradientDrawable progressGradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
						context.getResources().getColor(
								R.color.update_dialog_progress_color_1),
						context.getResources().getColor(
								R.color.update_dialog_progress_color_2),
						context.getResources().getColor(
								R.color.update_dialog_progress_color_3) });
		// The clip drawable reveals the gradient from the left in proportion to the level the
		// progress bar sets.
		ClipDrawable progressClipDrawable = new ClipDrawable(
				progressGradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable[] progressDrawables = { new ColorDrawable(Color.WHITE),
				progressClipDrawable, progressClipDrawable };
		LayerDrawable progressLayerDrawable = new LayerDrawable(
				progressDrawables);

		pDialog.setProgressDrawable(progressClipDrawable);

		pDialog.show();
		ThStartDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream input = null;
				OutputStream output = null;
				try {
					URL url = new URL(SourceURL);
					URLConnection conection = url.openConnection();
					conection.connect();
					int lenghtOfFile = (int) fileSize;
					// Divides by 1024 once, the same unit as progress below: 5,242,880 bytes gives
					// a maximum of 5120, reached after 5120 KB are read.
					int sizeInMb = lenghtOfFile / 1024;
					pDialog.setMax(sizeInMb);
					if (lenghtOfFile < 1) {
						pDialog.setIndeterminate(true);
					}
					// download the file
					input = new BufferedInputStream(url
							.openStream(), 8192);
					// mkdirs creates any missing parent directories; if the directory still cannot
					// be made, the FileOutputStream throws and the catch branch cleans up.
					File dir = new File(DestDir);
					dir.mkdirs();
					// With RenameAfterComplete the data goes to "<name>_tmp", so the final name
					// only appears once the download is complete.
					output = new FileOutputStream(DestDir + "/"
							+ DestFileName + (RenameAfterComplete ? "_tmp" : ""));
					byte data[] = new byte[1024];

					long total = 0;

					while (true) {
						int count = input.read(data);
						if (count == -1)
							break;
						// Returning skips the completion runnable; the finally block closes the
						// streams, and StopThread deletes the files.
						if (ThCanceled)
							return;
						total += count;
						// publishing the progress....
						final int progress = (int) total / 1024;
			

						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								pDialog.setProgress(progress);

							}
						});
						// Each chunk is written only after its progress update has been posted to
						// the UI thread.
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {

							// Opens the file under its final name with the APK MIME type through
							// ACTION_VIEW.
							if (runAfterComplete) {
								// open the package installer
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(
										DestDir + "/" + DestFileName)),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							} else if (RenameAfterComplete) {
								// Replaces any existing file of the final name by deleting it and
								// renaming the temp file.
								File tmp = new File(DestDir + "/"
										+ DestFileName + "_tmp");
								if (tmp.exists()) {
									File fl = new File(DestDir + "/"
											+ DestFileName);
									if (fl.exists()) {
										fl.delete();
									}
									tmp.renameTo(fl);
								}
							}
							pDialog.dismiss();
							Toast
									.makeText(
											context,
											PersianReshape
													.reshape(context
															.getResources()
															.getString(
																	R.string.download_completed)),
											Toast.LENGTH_SHORT).show();

						}
					});
				} catch (final Exception e) {
					// String.valueOf turns a null message into the text "null", so logging cannot
					// fail.
					Log.e("Error DL : ", String.valueOf(e.getMessage()));
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pDialog.dismiss();
							MessageBox
									.Show(
											context,
											PersianReshape
													.reshape(context
															.getResources()
															.getString(
																	R.string.error_download_file)),
											null);
							// Both names are deleted, so no partial file remains whichever mode
							// was used.
							File file = new File(DestDir + "/" + DestFileName);
							if (file.exists())
								file.delete();
							File tmpFile = new File(DestDir + "/" + DestFileName
									+ "_tmp");
							if (tmpFile.exists())
								tmpFile.delete();
						}
					});
				} finally {
					// also reached when the download is canceled or fails midway
					try {
						// On the success path the streams are already closed; closing them again
						// has no effect.
						if (output != null)
							output.close();
						if (input != null)
							input.close();
					} catch (Exception e) {
					}
				}
			}
		});
		ThStartDownload.start();
	}

	/**
	 * A second call finds ThStartDownload null, throws at interrupt, and shows the error toast
	 * from the catch branch instead.
	 */
	public void StopThread() {
		try {
			ThCanceled = true;
			ThStartDownload.interrupt();
			ThStartDownload = null;
			Toast
					.makeText(
							context,
							PersianReshape
									.reshape(context.getResources()
											.getString(R.string.download_canceled)),
							Toast.LENGTH_LONG).show();
			// Deletes both the final and the temp name, matching the failure cleanup in the
			// thread.
			File file = new File(DestDir + "/" + DestFileName);
			if (file.exists())
				file.delete();
			File tmpFile = new File(DestDir + "/" + DestFileName + "_tmp");
			if (tmpFile.exists())
				tmpFile.delete();
		} catch (Exception e) {
			Toast
					.makeText(
							context,
							PersianReshape
									.reshape(context,
											R.string.error_stopping_download),
							Toast.LENGTH_LONG).show();
		}
	}
}
