/*
 * Shows the guide images in a ViewPager, one full-size ImageView per page, created on demand and
 * removed when paged out. Only the last page gets a click listener. It opens MainActivity and
 * finishes this screen, so pressing back from the main screen doesn't return to the guide.
 */
package com.garrotra.score.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrotra.score.R;

/**
 * 引导页面：左右滑动查看引导图片，点击最后一张进入主界面
 */
public class GuideActivity extends Activity {

	/**
	 * The order and length of this array set the pages and their count.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide01, R.drawable.guide02,
			R.drawable.guide03, R.drawable.guide04, R.drawable.guide05 };

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuideActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(GUIDE_IMAGES[position]);
			// With five images the last index is 4, so only that page reacts to taps.
			if (position == GUIDE_IMAGES.length - 1) {
				// 最后一页，点击进入主界面
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this, MainActivity.class));
						finish();
					}
				});
			}
			// The pager expects the page view to be added here. The view itself is returned as the
			// page key, which isViewFromObject matches by identity.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This undoes the addView from instantiateItem for pages the pager drops.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
