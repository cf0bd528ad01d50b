/*
 * ImageView that shows an image from a URL. setImageUrl looks in the app-wide ImageCache under a
 * key built from the URL, target size and corner radius. On a miss it shows defaultImage and
 * starts DownloadTask, which downloads through Caller.downloadFile into
 * GlobalData.IMAGE_FILE_PATH, decodes, scales and rounds the image, caches it, and shows it only
 * if mUrl still matches. The size and corner setters must be called before setImageUrl, because
 * both the key and the processing read them.
 */
package com.garrotra.score.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrotra.score.Application;
import com.garrotra.score.api.utils.Caller;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.ImageCache;
import com.garrotra.score.utils.ImageUtil;
import com.garrotra.score.utils.StringUtil;

/**
 * 显示网络图片的ImageView：后台下载到SD卡image_cache目录并缓存在内存中，
 * 下载完成前或地址为空时显示默认图片
 */
public class RemoteImageView extends ImageView {

	private int defaultImage;
	/** 图片宽高，0时保持原大小 */
	private int imageWidth;
	private int imageHeight;
	private int cornerSize;
	private boolean isCorner = false;
	/** 当前要显示的地址，列表行复用时用来丢弃旧的下载结果 */
	private String mUrl;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void setCornerSize(int cornerSize) {
		this.cornerSize = cornerSize;
	}

	public void setIsCorner(boolean isCorner) {
		this.isCorner = isCorner;
	}

	public void setImageUrl(String url) {
		mUrl = url;
		if (StringUtil.isEmpty(url)) {
			setImageResource(defaultImage);
			return;
		}
		Bitmap bitmap = getImageCache().get(cacheKey(url));
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			setImageResource(defaultImage);
			// Every cache miss starts a new task, even when a download for the same URL is already
			// running.
			new DownloadTask().execute(url);
		}
	}

	private String cacheKey(String url) {
		// Example: url u, size 100x100, corners on with radius 8 gives "u_100x100_8". Without
		// corners the last part is 0, so the same URL at different sizes gets separate entries.
		return url + "_" + imageWidth + "x" + imageHeight + "_" + (isCorner ? cornerSize : 0);
	}

	private ImageCache getImageCache() {
		return Application.getInstance().getImageCache();
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL is kept on the task because onPostExecute needs it both for the key and for
			// the staleness check.
			url = params[0];
			Bitmap bitmap = null;
			try {
				bitmap = ImageUtil.getBitmapByFile(Caller.downloadFile(url, GlobalData.IMAGE_FILE_PATH));
			} catch (WSError e) {
				e.printStackTrace();
			}
			// Scaling happens only when both dimensions are positive; otherwise the decoded size
			// is kept.
			if (bitmap != null && imageWidth > 0 && imageHeight > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
			}
			if (bitmap != null && isCorner) {
				bitmap = ImageUtil.toRoundCorner(bitmap, cornerSize);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// The result is cached even when stale. The map is a plain HashMap, and nothing
				// here removes entries.
				getImageCache().put(cacheKey(url), bitmap);
				// A reused list row may have been given another URL since the task started, and in
				// that case this result is not shown.
				if (url.equals(mUrl)) {
					setImageBitmap(bitmap);
				}
			}
		}
	}
}
