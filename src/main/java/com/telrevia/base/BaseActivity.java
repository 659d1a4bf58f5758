/*
 * Base activity that gives subclasses a loading dialog, a custom toast, a confirm dialog,
 * shortcuts to store and login data held by LakalaApplication, and closing of registered
 * databases. onCreate must run first: it fills the shared static screen metrics, creates the
 * loading dialog and creates the shared thread pool once for all activities. Databases passed to
 * addDataBase are closed in onDestroy.
 */
package com.telrevia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.db.SqliteDB;
import com.telrevia.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends Activity {
	private Context mContext;
	/**
	 * Static, so every activity shares one instance, which is overwritten with the current display
	 * metrics in each onCreate.
	 */
	public static DisplayMetrics dm = new DisplayMetrics();
	LoadingDialog mLoadingDialog;
	LayoutInflater layoutInflater = null;
	private ArrayList<SqliteDB> dbs = new ArrayList<SqliteDB>();
	public static ExecutorService threadPool = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutInflater = getLayoutInflater();
		mLoadingDialog = new LoadingDialog(this, "加载中...");
		// Created only by the first activity to get here; later activities reuse the same pool.
		if(threadPool==null)
			threadPool = Executors.newCachedThreadPool();
	}

	public void show_sure_cancel(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming also closes the activity; the dialog has no other button.
						finish();
					}
				});
		builder.create().show();
	}

	static public void showToastMsg(Context ctx, String msg) {
		View toastRoot = LayoutInflater.from(ctx)
				.inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_tv)).setText(msg);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	/*
	 * lakalaApplication
	 */
	public String getStoreCode() {
		return LakalaApplication.getSystemdb().getSysParams_key("LOGIN_STORE_CODE");
	}

	public String getLoginUserId() {
		return getlakalaApplication().getLoginUserId();
	}

	public String getBillMaxNo() {
		return getlakalaApplication().getServerBillMaxNo();
	}

	public void updateMaxNo(String maxNo) {
		getlakalaApplication().updateServerBillMaxNo(maxNo);
	}

	public String getStoreId() {
		return getlakalaApplication().getStoreid();
	}

	public String getCashier() {
		return getlakalaApplication().getCashier();
	}

	public String getStoreName() {
		return getlakalaApplication().getStoreName();
	}

	public LakalaApplication getlakalaApplication() {
		return LakalaApplication.getInstance();
	}

	public void showCustomDialogLoading() {
		showCustomDialog("请求中...");
	}

	public void dismissCustomDialogLoading() {
		mLoadingDialog.dismiss();
	}

	public void showToastMsg(String msg) {
		showToastMsg(this, msg);
	}

	public void showCustomDialog(String text) {
		// Skipped while the activity is finishing, so no dialog is attached to a window being torn
		// down.
		if (!isFinishing()) {
			mLoadingDialog.setText(text);
			mLoadingDialog.show();
		}
	}

	public void addDataBase(SqliteDB... dbs) {
		for (SqliteDB sqliteDB : dbs) {
			// Null entries are dropped, so onDestroy only closes real databases.
			if (sqliteDB != null) {
				this.dbs.add(sqliteDB);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (SqliteDB db : dbs) {
			if (db != null) {
				// Each registered database is closed once the activity is destroyed, so subclasses
				// must not use them past this point.
				db.closeDb();
			}
		}
	}
}
