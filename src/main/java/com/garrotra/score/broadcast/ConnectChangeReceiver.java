/*
 * Handles connectivity broadcasts by recording in the shared GlobalData whether the device is
 * online and, when it is, which network type is in use.
 */
package com.garrotra.score.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrotra.score.Application;
import com.garrotra.score.utils.ConnectNetType;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.Utils;

/**
 * 网络状态广播接收者
 *
 */
public class ConnectChangeReceiver extends BroadcastReceiver {
	
	private GlobalData globalData;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		globalData = Application.getInstance().getGlobalData();
		boolean isConnect = Utils.isConnectNet(context);
		// The type is updated only while connected and known, so after a disconnect the last type
		// stays stored while the connect flag turns false.
		if (isConnect) {
			ConnectNetType type = Utils.getAPNType(context);
			if (type != null) {
				globalData.setNetType(type);
			}
		}
		globalData.setConnect(isConnect);
	}// onReceive

}
