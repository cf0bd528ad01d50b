/*
 * Handles storage media broadcasts by storing in the shared GlobalData whether external storage is
 * currently mounted.
 */
package com.garrotra.score.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrotra.score.Application;
import com.garrotra.score.utils.GlobalData;

/**
 * 检查系统是否有sd卡的广播接收者
 *
 */
public class DetectSdcardReceiver extends BroadcastReceiver {
	
	private GlobalData globalData;

	@Override
	public void onReceive(Context context, Intent intent) {
		globalData = Application.getInstance().getGlobalData();
		// Only the mounted and unmounted actions change the flag; any other action leaves the
		// previous value in place.
		if( intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) ){
			globalData.setHasSdCard(true);
        }else if( intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ){
        	globalData.setHasSdCard(false);
        }
	}

	

}
