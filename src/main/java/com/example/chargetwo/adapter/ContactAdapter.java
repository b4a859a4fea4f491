/*
 * Fills a list with ContactInfomation entries. Each row shows the name, the content, the add time
 * formatted by DateUtils, and an image loaded through ImageLoaderUtil. An entry with an empty
 * image URI gets the stake_head drawable.
 */
package com.example.chargetwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.bean.ContactInfomation;
import com.example.chargetwo.util.DateUtils;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器信息填充
 */
public class ContactAdapter extends BaseAdapter {

	private List<ContactInfomation> mContactInfomations = new ArrayList<ContactInfomation>();
	private Context mcontext;

	public ContactAdapter(List<ContactInfomation> ContactInfomations,
			Context context) {
		this.mContactInfomations = ContactInfomations;
		mcontext = context;
	}

	// 清空列表
	public void clearList() {
		// Empties the list object passed to the constructor, so the caller's list is cleared too.
		mContactInfomations.clear();
	}

	@Override
	public int getCount() {
		return mContactInfomations.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactInfomations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.contact_list, null);
		ImageView con_image = (ImageView) view.findViewById(R.id.content_image);
		TextView con_name = (TextView) view.findViewById(R.id.contact_name);
		TextView con_time = (TextView) view.findViewById(R.id.contact_time);
		TextView con_ceo = (TextView) view.findViewById(R.id.contact_ceo);
		ContactInfomation con_info = mContactInfomations.get(position);
		DateUtils.getCurrentDate();
		// add_time is a numeric string of seconds, and Long.valueOf throws NumberFormatException
		// on other text. It is turned into milliseconds before formatting, e.g. "1500000000"
		// becomes 1500000000000.
		long add_time = Long.valueOf(con_info.getAdd_time());
		con_time.setText(DateUtils.getDateToString(add_time * 1000));
		con_name.setText(con_info.getName());
		con_ceo.setText(con_info.getContent());
		// Starts from ImageLoaderUtil's default options, adds stake_head for an empty URI, and
		// applies the built options to this display call only.
		DisplayImageOptions.Builder builder = ImageLoaderUtil
				.getDefaultDisplayImagebuilder();
		builder.showImageForEmptyUri(R.drawable.stake_head);
		ImageLoaderUtil.getImageLoader().displayImage(con_info.getImage(),
				con_image, builder.build());

		return view;
	}
}
