/*
 * Base for list adapters that read items from a replaceable ArrayList; subclasses supply getView.
 * The constructor also caches the shared GlobalData and its current user for subclasses to use.
 */
package com.garrotra.score.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Userinfo;
import com.garrotra.score.utils.GlobalData;

import java.util.ArrayList;

/**
 * 列表适配器基类，数据保存在mList中
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	protected ArrayList<T> mList;
	protected GlobalData globalData;
	protected Userinfo userinfo;

	public ArrayListAdapter(Activity context) {
		mContext = context;
		globalData = Application.getInstance().getGlobalData();
		// Captured once here; a later GlobalData.setUser is not seen by this adapter.
		userinfo = globalData.getUser();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置数据并刷新，list可为null
	 */
	public void setList(ArrayList<T> list) {
		// The list is kept by reference, so later changes to it need another notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}
}
