/*
 * Third registration page: inflates register_third_fragment and reports page 3 from submit_button.
 */
package com.garrotra.score.view;

import com.garrotra.score.R;

/**
 * 注册第三页：地区、学校、年级班级
 */
public class RegisterThirdFragment extends RegisterPageFragment {

	public RegisterThirdFragment() {
		super(R.layout.register_third_fragment, R.id.submit_button, 3);
	}
}
