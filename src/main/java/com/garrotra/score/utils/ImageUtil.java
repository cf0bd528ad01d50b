/*
 * Static image helpers with no shared state: saving a Bitmap as a JPEG, copying one with rounded
 * corners, decoding from a file or a byte array, reading a stream into bytes and finding an
 * existing file. readStream and getPicFromBytes fit together, because the byte array that one
 * returns can be passed straight to the other.
 */
package com.garrotra.score.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <p>
 * Title 图片工具类
 * </p>
 * <p>
 * Description 图片的保存、读取和圆角处理
 * </p>
 */
public class ImageUtil {

	/**
	 * 把图片以jpg保存到目录中(文件名取当前时间)
	 * @return 保存的文件，失败时返回null
	 */
	public static File saveBitmapToSDcard(String dir, Bitmap bitmap) {
		File dirFile = new File(dir);
		// The result of mkdirs is ignored. If the directory can't be created, the FileOutputStream
		// constructor throws FileNotFoundException, which is an IOException, and the method
		// returns null.
		dirFile.mkdirs();
		// The name is the current time in milliseconds, so two saves into the same directory
		// within one millisecond get the same name, and the later one overwrites the earlier.
		File file = new File(dirFile, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/**
	 * 把图片的四角变为圆角
	 * @param pixels 圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 gives the copy an alpha channel, so the cut-off corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// The rounded rectangle is drawn first as the destination. SRC_IN then keeps source pixels
		// only where that rectangle has alpha, which clips the bitmap to the rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取图片文件，不是图片时返回null
	 */
	public static Bitmap getBitmapByFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 读出流中的全部字节并关闭流
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Only len bytes of the buffer are valid after each read, so leftover bytes from a longer
		// earlier read are never written. A return of -1 means end of stream.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		// The stream is closed here, so callers must not use it again after this returns.
		is.close();
		return bos.toByteArray();
	}

	/**
	 * 把字节数组解码为图片，数组为null时返回null
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		// opts may be null for default decoding. The result is null when the bytes can't be
		// decoded as an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/**
	 * 取目录中的文件，不存在时返回null
	 */
	public static File getFileByPath(String name, String dir) {
		File file = new File(dir, name);
		return file.exists() ? file : null;
	}
}
