/*
 * Shows an update prompt for a version object passed in the launching intent, then downloads and
 * installs the package if the user accepts. onCreate reads the extra, binds the views, wires the
 * two buttons and fills the text, in that order, because each later step uses fields set by an
 * earlier one. The update button starts DownloadApkTask, which streams the HTTP body to a file on
 * a background thread while a modal progress dialog shows the percent. onPostExecute then opens
 * the system installer on that file or shows a failure dialog, and a timer posted in onPreExecute
 * reports failure if the task has not completed within two minutes.
 */
package com.telrevia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lakala_pos.R;
import com.telrevia.base.BaseActivity;
import com.telrevia.bean.Versionbean;
import com.telrevia.utils.FileUtils;
import com.telrevia.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;

public class NewVersionUI extends BaseActivity {

	TextView versionNameTv;

	TextView descriptTv;

	Button cannelBtn;

	Button updateBtn;

	Versionbean version;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_new_version);
		mContext = this;
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		// The result is null if the extra is missing, which is why fillContent and both click
		// listeners check for null first.
		version = (Versionbean) getIntent().getSerializableExtra("version");
	}

	public void initViews() {
		versionNameTv = (TextView) findViewById(R.id.versionname_tv);
		descriptTv = (TextView) findViewById(R.id.version_tv);
		cannelBtn = (Button) findViewById(R.id.cancel_btn);
		updateBtn = (Button) findViewById(R.id.update_btn);
	}

	public void initEvents() {
		cannelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs first, so a non-forced cancel just closes this screen, while
				// forcerenew equal to 1 goes on to kill the whole process.
				finish();
				if (version == null || version.forcerenew == null)
					return;
				// a forced update leaves no way to keep using the app
				if (version.forcerenew == 1) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}
		});

		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (version == null)
					return;
				// If the address is blank, nothing happens, not even the toast.
				if (StringUtils.isNotBlank(version.downloadaddress)) {
					showToastMsg("开始下载!");
					downloadUrl(version.downloadaddress);
				}
			}
		});
	}

	public void fillContent() {
		if (version != null) {
			descriptTv.setText(version.remark);
			versionNameTv.setText(version.versionname);
		}
		updateBtn.setFocusable(true);
		// The focus request is posted so that it runs later on the UI thread, after onCreate has
		// returned.
		updateBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateBtn.requestFocus();
			}
		}, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBtn.requestFocus(0);
		updateBtn.setFocusable(true);
		// Focus is requested again each time the screen resumes, this time after 500 ms.
		updateBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateBtn.requestFocus();
			}
		}, 500);
	}

	/**
	 * 2 * 60 * 1000 = 120000 ms. It is read only by the timeout runnable, which reports failure
	 * but does not stop the running download.
	 */
	final int DOWN_LOAD_TIMEOUT = 2 * 60 * 1000;

	public void downloadUrl(String urlString) {
		DownloadApkTask task = new DownloadApkTask(urlString);
		task.execute();
	}

	class DownloadApkTask extends AsyncTask<Void, String, String> {
		/**
		 * Written on the worker thread in doInBackground and read on the UI thread in
		 * onProgressUpdate, since publishProgress passes no values.
		 */
		int percent = 0;
		ProgressDialog pBar;
		String versionUrl;
		/**
		 * Set only in onPostExecute, so a request that fails quickly makes the later timeout
		 * runnable do nothing.
		 */
		boolean complete = false;
		/**
		 * The task is built in downloadUrl on the UI thread, so this handler runs the timeout
		 * runnable on the main thread.
		 */
		Handler handler = new Handler();

		public DownloadApkTask(String url) {
			this.versionUrl = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pBar = new ProgressDialog(NewVersionUI.this);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setMax(100);
			pBar.setCancelable(false);
			pBar.show();

			// report a failure if the download has not finished in time
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!complete) {
						if (pBar != null && pBar.isShowing()
								&& !NewVersionUI.this.isFinishing()) {
							pBar.dismiss();
							// Clearing pBar here makes onPostExecute skip its own dismiss if the
							// download finishes after the timeout.
							pBar = null;
							AlertDialog dialog = new AlertDialog.Builder(NewVersionUI.this)
									.setCancelable(true)
									.setTitle("下载失败")
									.setMessage("网络异常，请稍后再试!")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							dialog.show();
						} else {
							Toast.makeText(NewVersionUI.this, "下载失败,网络超时!",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}, DOWN_LOAD_TIMEOUT);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// pBar is already null if the timeout fired first.
			if (pBar != null && pBar.isShowing()) {
				pBar.dismiss();
				pBar = null;
			}
			complete = true;
			// The result is the saved file path, or null after a non-200 status or any exception.
			if (StringUtils.isNotEmpty(result)) {
				try {
					finish();
				} catch (Exception e) {
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				File file = new File(result);

				Uri uri;
				// From Android N a file URI cannot be handed to another app, so a FileProvider
				// content URI with a read grant is used instead; older versions pass the file URI
				// and start it in a new task.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(mContext,
							"com.example.lakala_pos.fileprovider", file);
				} else {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					uri = Uri.fromFile(file);
				}

				i.setDataAndType(uri, "application/vnd.android.package-archive");

				startActivity(i);
				NewVersionUI.this.finish();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(NewVersionUI.this)
						.setCancelable(false).setTitle("下载失败")
						.setMessage("网络异常，请稍后再试!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			// through the system's proxy, as Android's own DefaultHttpClient goes
			client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
			HttpGet get = new HttpGet(versionUrl);
			String filePath = null;
			OutputStream os = null;
			try {
				// A 20 s read timeout and an 18 s connect timeout make a stalled transfer throw,
				// which ends in a null result.
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 18000);
				HttpResponse response = client.execute(get);
				// Returning here still runs the finally block, so the connection manager is shut
				// down.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				if (is != null) {
					String dPath = FileUtils
							.getPath(FileUtils.FolderType.DOWNLOAD);
					FileUtils.createDirFile(dPath);

					// The name is appended with no separator, so the download folder path must end
					// with one; each download overwrites the same file.
					filePath = dPath + "posPhone_new.apk";
					File file = new File(filePath);
					os = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch;
					int count = 0;

					while ((ch = is.read(buf)) != -1) {
						os.write(buf, 0, ch);
						count += ch;
						// For example, with 524288 of 1048576 bytes read, 52428800 / 1048576 gives
						// 50. The 100L keeps the product in a long, so it cannot overflow int on
						// large files.
						percent = (int) (count * 100L / length);
						publishProgress();
					}
				}
			} catch (Exception e) {
				// Any exception, even one partway through writing, returns null, so the user sees
				// the failure dialog.
				filePath = null;
			} finally {
				try {
					if (os != null)
						os.close();
				} catch (Exception e) {
				}
				// also closes the connection and with it the input stream
				client.getConnectionManager().shutdown();
			}
			return filePath;
		}

		/**
		 * Runs on the UI thread after each publishProgress and reads the shared percent field,
		 * because the progress array is empty.
		 */
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			if (pBar != null) {
				pBar.setProgress(percent);
			}
		}

	}
}
