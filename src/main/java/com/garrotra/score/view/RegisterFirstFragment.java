/*
 * First registration page: inflates register_first_fragment and reports page 1 from next_button.
 */
package com.garrotra.score.view;

import com.garrotra.score.R;

/**
 * 注册第一页：账号、密码、邮箱
 */
public class RegisterFirstFragment extends RegisterPageFragment {

	public RegisterFirstFragment() {
		super(R.layout.register_first_fragment, R.id.next_button, 1);
	}
}
