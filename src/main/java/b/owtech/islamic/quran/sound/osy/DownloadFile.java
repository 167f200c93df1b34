package b.owtech.islamic.quran.sound.osy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile {
	private ProgressDialog pDialog;
	private String downloadURL;
	private String downloadPath;
	private String songName;
	private volatile boolean stillLoading = false;
	private MediaPlayerActivity mainActivity;

	public DownloadFile() {
		downloadPath = "";
		downloadURL = "";
	}

	public void setDownloadsURL(String link, String path, String sName) {
		// Data is written to a ".tmp" file. It gets the final name only after a complete download,
		// so a partial file never looks finished.
		downloadPath = path + ".tmp";
		downloadURL = link;
		songName = sName;
		mainActivity = MediaPlayerActivity.medActivity;
	}

	public void startDownload() {

		// While a download runs, a second call only shows its progress dialog again and starts no
		// new transfer.
		if (stillLoading)
			pDialog.show();
		else {
			 if (!mainActivity.haveNetworkConnection()) {

					new AlertDialog.Builder(mainActivity)
							.setMessage(
									"لا يوجد إتصال بالإنترنت")
							.setNegativeButton("موافق", null).show();
					return;
			}

			// Checks the final name, not the temporary one, so only completed downloads count as
			// present.
			boolean fileHere = new File(downloadPath.replace(".tmp", ""))
					.exists();

			String msg = "هل تريد تحميل ملف صوت " + songName + " من الإنترنت حتي يمكن تشغيلة لاحقا بدون إنترنت؟";

			if (fileHere)
				msg = "ملف صوت " + songName + " موجود بالفعل هل تريد تحميلة مرة أخرى؟";

			new AlertDialog.Builder(MediaPlayerActivity.medActivity)
					.setMessage(msg)
					.setPositiveButton("نعم",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Creates the folder and removes any leftover temporary file
									// before writing starts.
									new File(downloadPath).getParentFile()
											.mkdirs();
									// to delete any old file
									new File(downloadPath).delete();

									new DownloadFileFromURL()
											.execute(downloadURL, downloadPath);

								}
							}).setNegativeButton("لا", null).show();
		}

	}

	public void showDialog() {

		pDialog = new ProgressDialog(mainActivity);
		pDialog.setMessage("يتم تحميل ملف الصوت ل" + songName);
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(true);

		pDialog.show();

	}

	/**
	 * Background Async Task to download file
	 * */
	class DownloadFileFromURL extends AsyncTask<String, Integer, Integer> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showDialog();
			// Set before connecting, so a second tap starts no second task.
			stillLoading = true;
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected Integer doInBackground(String... f_url) {
			int count;
			// Stays null when the download fails.
			Integer downloaded = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// the file length is used as the progress bar maximum
				int lenghtOfFile = conection.getContentLength();

				// Progress is counted in bytes. For example, a 3,000,000-byte file shows half done
				// at 1,500,000 bytes.
				pDialog.setMax(lenghtOfFile);

				// download the file
				input = new BufferedInputStream(conection.getInputStream(),
						8192);

				// Output stream
				output = new FileOutputStream(f_url[1]);

				byte data[] = new byte[4096];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total));
					output.write(data, 0, count);

				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				// This line is reached only if the whole stream was copied without an exception.
				new File(downloadPath).renameTo(new File(downloadPath.replace(
						".tmp", "")));
				downloaded = (int) total;

			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e));
			} finally {
				// Releases the file and the connection also when the copy stops early.
				for (Closeable stream : new Closeable[] { output, input })
					try {
						if (stream != null)
							stream.close();
					} catch (IOException e) {
					}
			}
			// The flag is cleared after both success and failure.
			stillLoading = false;
			return downloaded;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(Integer... progress) {
			// setting downloaded byte count
			pDialog.setProgress(progress[0]);
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 */
		@Override
		protected void onPostExecute(Integer downloaded) {
			// dismiss the dialog once the download ends, and tell the user when it failed
			pDialog.dismiss();
			if (downloaded == null)
				new AlertDialog.Builder(mainActivity)
						.setMessage("تعذر تحميل ملف صوت " + songName)
						.setNegativeButton("موافق", null).show();

		}

	}

	public boolean isStillLoading() {
		return stillLoading;
	}

}
