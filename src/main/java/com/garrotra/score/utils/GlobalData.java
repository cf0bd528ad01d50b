/*
 * Process-wide holder of the login user, screen size, network state, device ids and storage flags,
 * created lazily by the synchronized getInstance. It also prepares storage: checkSdCard records
 * whether external storage is mounted, createFile makes the image cache directory, checkDataBase
 * fixes the database path and reports whether the file exists, and copyDB writes a supplied stream
 * to that path, so checkDataBase must run before copyDB.
 */
package com.garrotra.score.utils;

import android.os.Environment;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Userinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <p>
 * Title 全局数据
 * </p>
 * <p>
 * Description 登录用户、屏幕、网络、SD卡等全局状态(单例)
 * </p>
 */
public class GlobalData {

	/**
	 * 程序在SD卡上的目录
	 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "score";

	/**
	 * 图片缓存目录
	 */
	public static String IMAGE_FILE_PATH = SDCARD_PATH + File.separator + "image_cache";

	private static GlobalData instance;

	/**
	 * 登录用户
	 */
	private Userinfo user;

	private int screenWidth;

	private int screenHeight;

	/**
	 * 是否联网
	 */
	private boolean isConnect;

	/**
	 * 网络接入点类型
	 */
	private ConnectNetType netType;

	private String imei;

	private String wifiIp;

	/**
	 * 是否有SD卡
	 */
	private boolean hasSdCard;

	/**
	 * 是否首次安装
	 */
	private boolean isFirstInstall;

	private GlobalData() {
	}

	public static synchronized GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	/**
	 * 检查SD卡是否可用
	 */
	public boolean checkSdCard() {
		// The result is cached in hasSdCard, which isHasSdCard returns until the next check.
		hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		return hasSdCard;
	}

	/**
	 * 创建程序在SD卡上的目录
	 */
	public void createFile() {
		// mkdirs also creates the parent score directory; its false result for an existing
		// directory is ignored.
		new File(IMAGE_FILE_PATH).mkdirs();
	}

	/**
	 * 数据库文件是否存在(同时设定数据库路径)
	 */
	public boolean checkDataBase() {
		// Preferences.DB_FULL_PATH is shared static state that copyDB later reads.
		Preferences.DB_FULL_PATH = Application.getInstance()
				.getDatabasePath(Preferences.DB_NAME).getPath();
		return new File(Preferences.DB_FULL_PATH).exists();
	}

	/**
	 * 把程序自带的数据库复制到数据库路径
	 */
	public void copyDB(InputStream is) {
		try {
			File file = new File(Preferences.DB_FULL_PATH);
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of stream, which ends the loop; each chunk is up to 8192
			// bytes.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			// The input stream is closed here too, so the caller must not reuse it.
			is.close();
		} catch (IOException e) {
			// An IOException is printed and swallowed, so the caller cannot tell a partial copy
			// from a full one.
			e.printStackTrace();
		}
	}

	/** getter、setter **/
	public Userinfo getUser() {
		return user;
	}

	public void setUser(Userinfo user) {
		this.user = user;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public ConnectNetType getNetType() {
		return netType;
	}

	public void setNetType(ConnectNetType netType) {
		this.netType = netType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getWifiIp() {
		return wifiIp;
	}

	public void setWifiIp(String wifiIp) {
		this.wifiIp = wifiIp;
	}

	public boolean isHasSdCard() {
		return hasSdCard;
	}

	public void setHasSdCard(boolean hasSdCard) {
		this.hasSdCard = hasSdCard;
	}

	public boolean isFirstInstall() {
		return isFirstInstall;
	}

	public void setFirstInstall(boolean isFirstInstall) {
		this.isFirstInstall = isFirstInstall;
	}
}
