/*
 * Fills a list with collected stations. Each row shows the name, the address after a "地址：" prefix,
 * and the station image.
 */
package com.example.chargetwo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.bean.Collection_listsInfo;
import com.example.chargetwo.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * listview集合界面
 */
public class CollectionAdapter extends BaseAdapter {
	private List<Collection_listsInfo> mCollection_listsInfo = new ArrayList<Collection_listsInfo>();
	private Context mContext;

	public CollectionAdapter(List<Collection_listsInfo> mCollection_listsInfo,
			Context mcontext) {
		this.mCollection_listsInfo = mCollection_listsInfo;
		this.mContext = mcontext;
	}

	// 清空列表
	public void clearList() {
		// Empties the same list object the constructor was given, which the caller shares; the
		// list view refreshes only after notifyDataSetChanged.
		mCollection_listsInfo.clear();
	}

	@Override
	public int getCount() {
		return mCollection_listsInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mCollection_listsInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.collec_item,
				null);
		TextView coll_name = (TextView) view.findViewById(R.id.collec_name);
		TextView coll_address = (TextView) view
				.findViewById(R.id.collec_address);
		ImageView coll_img = (ImageView) view.findViewById(R.id.coll_image);
		Collection_listsInfo station = mCollection_listsInfo.get(position);
		coll_name.setText(station.getName());
		coll_address.setText("地址：" + station.getAddress());
		String image_url = station.getImage();
		// The cclljj drawable is set first, so a row with an empty URL keeps it; a non-empty URL
		// is then loaded over it by the image loader.
		coll_img.setImageResource(R.drawable.cclljj);
		if (!TextUtils.isEmpty(image_url)) {
			ImageLoaderUtil.getImageLoader().displayImage(image_url, coll_img);
		}
		return view;
	}

}
