/*
 * Pages through GuideActivity's ViewPager and clicks pages, checking that only the last page
 * starts MainActivity and finishes the guide.
 */
package com.garrotra.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrotra.score.view.GuideActivity;
import com.garrotra.score.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The guide pages after the first login; the last page opens Main. */
public class GuideTest extends AppTestBase {

	private View page(ViewPager pager, int item) {
		// Jumps to the page without animation, then returns the child laid out at the current
		// scroll offset, which is the page on screen. Returns null if no child sits there.
		pager.setCurrentItem(item, false);
		waitFor(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pager.getScrollX()) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void guidePagesLeadToMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		page(pager, 0).performClick();
		page(pager, 3).performClick();
		// Clicks on the earlier pages start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(guide.isFinishing());
		page(pager, 4).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
