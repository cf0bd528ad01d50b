/*
 * Static helpers with no shared state: string settings kept in private SharedPreferences files,
 * appending stack traces to error.log under GlobalData.SDCARD_PATH, querying the active network
 * and its type, and finding a non-loopback IPv4 address.
 */
package com.garrotra.score.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>
 * Title 工具类
 * </p>
 * <p>
 * Description 本地配置、错误日志、网络状态
 * </p>
 */
public class Utils {

	/**
	 * 读取本地配置(SharedPreferences)，没有时返回null
	 * @param file 配置文件名
	 */
	public static String getProperty(Context context, String file, String key) {
		// A key that was never saved returns null because of the default given here.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * 保存本地配置
	 * @param file 配置文件名
	 */
	public static void setProperty(Context context, String file, HashMap<String, String> map) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file,
				Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// Nothing is stored until commit, which writes all the map's entries together and
		// synchronously.
		editor.commit();
	}

	/**
	 * 把错误信息追加写入SD卡上的error.log
	 */
	public static void writeErrorInfoToLocal(Thread thread, Throwable ex) {
		try {
			File file = new File(GlobalData.SDCARD_PATH, "error.log");
			// The parent directory is created first so that FileWriter doesn't fail when the SD
			// card directory is missing.
			file.getParentFile().mkdirs();
			// Append mode keeps earlier errors, so the log grows with each call.
			PrintWriter pw = new PrintWriter(new FileWriter(file, true));
			// Each entry is a line with a timestamp and the thread name, followed by the full
			// stack trace.
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ " thread:" + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否联网
	 */
	public static boolean isConnectNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络接入点类型，没有网络时返回null
	 */
	public static ConnectNetType getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConnectNetType.WIFI;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// For mobile networks, the extra info holds the APN name. Calling equalsIgnoreCase on
			// the literal also handles a null extra info.
			if ("cmnet".equalsIgnoreCase(info.getExtraInfo())) {
				return ConnectNetType.CMNET;
			} else if ("cmwap".equalsIgnoreCase(info.getExtraInfo())) {
				return ConnectNetType.CMWAP;
			}
			// Any other mobile APN becomes MOBILE. Other network types, such as Ethernet, fall
			// through to null.
			return ConnectNetType.MOBILE;
		}
		return null;
	}

	/**
	 * 本机的IPv4地址(非回环)，没有时返回null
	 */
	public static String getLocalIpAddress() {
		try {
			// The first non-loopback IPv4 address in enumeration order wins. IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
