/*
 * Fills a list with fuzzy-search results given as strings. An empty result list still yields one
 * row with the "没有找到相关字的充电站" message in 14sp text, while real results use 17sp.
 */
package com.example.chargetwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.echongdian.charge.R;

import java.util.List;

/**
 * 模糊查询数据填充
 */
public class SearchAdapter extends BaseAdapter {
	private List<String> lists = null;
	private Context mcontext;

	public SearchAdapter(List<String> lists, Context context) {
		this.lists = lists;
		this.mcontext = context;
	}

	@Override
	public int getCount() {

		// lists must not be null here. An empty list reports one row so the message can show: 0
		// results give 1 row, 3 results give 3 rows.
		int size = lists.size();
		if (size == 0) {
			size = 1;
		}

		return size;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no item objects or ids, so callers read the text from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Views are recycled through the ViewHolder, so the text size is set on every bind; a
		// reused view may still have the other size.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.searchpages_item, null);
			holder.textview = (TextView) view
					.findViewById(R.id.search_textview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (lists == null || lists.size() == 0) {
			holder.textview.setTextSize(14);
			holder.textview.setText("没有找到相关字的充电站");
		} else {
			holder.textview.setTextSize(17);
			holder.textview.setText(lists.get(position));
		}
		return view;
	}

	class ViewHolder {
		TextView textview;
	}

}
