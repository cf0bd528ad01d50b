package com.garrotra.score.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotra.score.R;

/**
 * 注册第二页：姓名、性别、头像
 * 其输入控件由 RegisterActivity 直接查找，按钮交给它处理（标记 2）。
 */
public class RegisterSecondFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_second_fragment, container, false);
		view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OnMyButtonClickListener) getActivity()).onMyButtonClick(2);
			}
		});
		return view;
	}
}
