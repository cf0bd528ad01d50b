/*
 * Base class for the registration pages. Each subclass supplies a layout, a button id and a page
 * number. The view is inflated, and a tap on that button calls the hosting activity's
 * onMyButtonClick with the page number.
 */
package com.garrotra.score.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 注册的一页：其输入控件由 RegisterActivity 直接查找，按钮交给它处理（标记为页码）。
 */
public abstract class RegisterPageFragment extends Fragment {

	private final int layoutId;
	private final int buttonId;
	private final int tag;

	protected RegisterPageFragment(int layoutId, int buttonId, int tag) {
		this.layoutId = layoutId;
		this.buttonId = buttonId;
		this.tag = tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		View view = inflater.inflate(layoutId, container, false);
		// The host activity must implement OnMyButtonClickListener; otherwise the cast inside the
		// click handler throws ClassCastException.
		view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OnMyButtonClickListener) getActivity()).onMyButtonClick(tag);
			}
		});
		return view;
	}
}
