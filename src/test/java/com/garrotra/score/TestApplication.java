/*
 * Marks the shadowed external storage as mounted before the normal start runs, so that start
 * already finds the card available.
 */
package com.garrotra.score;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** Robolectric runs this in place of Application: the same start, on a device with an SD card. */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
