/*
 * Registers itself as the process-wide handler for uncaught exceptions; on a crash it turns the
 * stack trace into text, appends it with a time stamp to crash.log, starts CrashActivity with that
 * text and kills the process. init must run before any crash and before any saveLogToFile call,
 * since both use the context it stores.
 */
package com.telrevia.application;

import android.content.Context;
import android.content.Intent;

import com.telrevia.activity.CrashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常处理：未捕获的异常写入日志文件，并打开 CrashActivity 显示和上传错误信息。
 * 日志文件为应用 files 目录下的 crash.log。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String LOG_FILE = "crash.log";
	private static CrashHandler instance;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理
	 */
	public void init(Context context) {
		// The application context is kept rather than an Activity, so no screen is held.
		mContext = context.getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		String errorinfo = sw.toString();
		saveLogToFile(errorinfo);
		// 打开错误页面（显示并上传错误日志），然后结束当前进程
		Intent intent = new Intent(mContext, CrashActivity.class);
		intent.putExtra("errorinfo", errorinfo);
		// Required because the application context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// Ends the process after the start request so the crashed state does not continue.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 在日志文件末尾追加一行带时间的记录
	 */
	public static synchronized void saveLogToFile(String log) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		File file = new File(getInstance().mContext.getFilesDir(), LOG_FILE);
		Writer writer = null;
		try {
			// Opened in append mode, so earlier entries stay; each entry is the time, a space, the
			// text and CR LF.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(time + " " + log + "\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
