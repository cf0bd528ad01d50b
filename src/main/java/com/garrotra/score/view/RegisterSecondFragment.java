/*
 * Second registration page: inflates register_second_fragment and reports page 2 from next_button.
 */
package com.garrotra.score.view;

import com.garrotra.score.R;

/**
 * 注册第二页：姓名、性别、头像
 */
public class RegisterSecondFragment extends RegisterPageFragment {

	public RegisterSecondFragment() {
		super(R.layout.register_second_fragment, R.id.next_button, 2);
	}
}
