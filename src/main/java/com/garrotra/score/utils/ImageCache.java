package com.garrotra.score.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 图片内存缓存，以图片地址为键
 *
 */
public class ImageCache extends HashMap<String, Bitmap> {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;
}
