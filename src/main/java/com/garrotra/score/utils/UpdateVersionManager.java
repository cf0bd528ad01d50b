/*
 * Asks the server in the background whether a newer app version exists, then either offers the
 * update or broadcasts ACTION_CHECK_VERSION so the listening screen carries on. Control runs from
 * checkUpdateInfo to isNewer; a newer version leads to showNoticeDialog, and "update now" leads to
 * showDownloadDialog, which starts DownloadTask. The task streams the package to
 * GlobalData.SDCARD_PATH while reporting a percentage, then opens the installer or falls back to
 * goOn. interceptFlag is shared between the cancel button on the UI thread and the download loop
 * on a background thread.
 */
package com.garrotra.score.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrotra.score.Application;
import com.garrotra.score.R;
import com.garrotra.score.api.impl.ApiImpl;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.pojo.Versions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：服务器有新版本时提示用户，下载安装包并安装；
 * 没有新版本、出错或用户不更新时发出checkversion广播，欢迎页面继续登录
 */
public class UpdateVersionManager {

	/**
	 * Receivers must register for this exact action string to hear that the check is finished.
	 */
	public static final String ACTION_CHECK_VERSION = "android.intent.action.checkversion";

	private Context mContext;
	private ProgressBar mProgress;
	private AlertDialog downloadDialog;
	/** 用户取消下载 */
	private boolean interceptFlag = false;

	public UpdateVersionManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 后台检查服务器上的版本
	 */
	public void checkUpdateInfo() {
		new AsyncTask<Void, Void, Versions>() {
			@Override
			protected Versions doInBackground(Void... params) {
				try {
					// A WSError becomes null, which onPostExecute handles the same way as "no
					// newer version".
					return new ApiImpl().getVersionInfo(Application.getInstance().getVersion());
				} catch (WSError e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Versions versions) {
				if (versions != null && isNewer(versions.getVerNo(), Application.getInstance().getVersion())) {
					showNoticeDialog(versions);
				} else {
					goOn();
				}
			}
		}.execute();
	}

	/**
	 * 按点分的数字比较版本号
	 */
	private boolean isNewer(String newVersion, String oldVersion) {
		// The parts are compared numerically, and a missing part counts as 0. For example, "1.10"
		// vs "1.9" gives 1=1, then 10>9, so true. "2.0" vs "2" gives 2=2, then 0=0, so false.
		try {
			String[] n = newVersion.split("\\.");
			String[] o = oldVersion.split("\\.");
			for (int i = 0; i < Math.max(n.length, o.length); i++) {
				int a = i < n.length ? Integer.parseInt(n[i].trim()) : 0;
				int b = i < o.length ? Integer.parseInt(o[i].trim()) : 0;
				if (a != b) {
					return a > b;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void showNoticeDialog(final Versions versions) {
		// setCancelable(false) stops the back key from closing the dialog, so one of the two
		// buttons always decides between downloading and goOn.
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("发现新版本" + versions.getVerNo() + "\n" + (versions.getVerContent() != null ? versions.getVerContent() : ""))
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(versions.getVerUrl());
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goOn();
					}
				}).show();
	}

	private void showDownloadDialog(String url) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.version_progress, null);
		// mProgress must be set before the task starts, because onProgressUpdate writes to it.
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新").setView(view)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This only raises the flag. The download loop sees it before its next
						// read, and onPostExecute then skips the failure toast.
						interceptFlag = true;
					}
				}).show();
		new DownloadTask().execute(url);
	}

	/**
	 * 下载安装包到SD卡目录，返回下载完的文件，失败或取消时返回null
	 */
	private class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// getContentLength returns -1 when the server sends no length, and then no
				// progress is published.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				new File(GlobalData.SDCARD_PATH).mkdirs();
				File apkFile = new File(GlobalData.SDCARD_PATH, StringUtil.convertUrlToFileName(params[0]));
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int count = 0;
				int numread;
				// The flag is checked before every read, so a cancel stops the download after the
				// current chunk of at most 1024 bytes.
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// The multiplication is done in long so that large files don't overflow
						// int before the division. Example: count 512000 of length 1024000 gives
						// 51200000/1024000 = 50.
						publishProgress((int) (count * 100L / length));
					}
				}
				fos.close();
				is.close();
				// A cancelled download returns null, but the partly written file stays on disk.
				return interceptFlag ? null : apkFile;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			downloadDialog.dismiss();
			if (apkFile == null) {
				// The toast is shown only for failures, not for a user cancel. Both cases continue
				// through goOn.
				if (!interceptFlag) {
					Toast.makeText(mContext, "下载失败，请稍候再试！", Toast.LENGTH_LONG).show();
				}
				goOn();
				return;
			}
			// 安装下载的apk
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// NEW_TASK is needed because mContext is only a Context and may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 不更新，通知欢迎页面继续
	 */
	private void goOn() {
		// Every path that does not install ends here, so the listener always gets exactly one
		// broadcast per check.
		mContext.sendBroadcast(new Intent(ACTION_CHECK_VERSION));
	}
}
