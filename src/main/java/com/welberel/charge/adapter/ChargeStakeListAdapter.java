/*
 * Adapts a list of ChargeStakeInfo records to rows of the item_stake_info layout. Each row shows
 * the stake code, name and type, plus an image loaded through the shared ImageLoaderUtil loader.
 * Tapping a row opens ChargeStakeDetailActivity for that stake's code. The list passed to the
 * constructor replaces the empty default and is used directly, so changes to it show up on the
 * next getView.
 */
package com.welberel.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberel.charge.activity.ChargeStakeDetailActivity;
import com.welberel.charge.bean.ChargeStakeInfo;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.echongdian.charge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电站的充电桩列表
 */
public class ChargeStakeListAdapter extends BaseAdapter {
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private Context mContext;
	private List<ChargeStakeInfo> mStakeInfos = new ArrayList<ChargeStakeInfo>();

	public ChargeStakeListAdapter(List<ChargeStakeInfo> stakeInfos,
			Context context) {
		mStakeInfos = stakeInfos;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mStakeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mStakeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so the click listener set below always matches this
		// position's info.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_stake_info, null);
		ImageView iv_station = (ImageView) view
				.findViewById(R.id.item_stake_info_iv);
		TextView tv_no = (TextView) view
				.findViewById(R.id.item_stake_info_tv_no);
		TextView tv_station = (TextView) view
				.findViewById(R.id.item_stake_info_tv_station);
		TextView tv_type = (TextView) view
				.findViewById(R.id.item_stake_info_tv_type);
		final ChargeStakeInfo info = mStakeInfos.get(position);
		tv_no.setText(info.getCode());
		tv_station.setText(info.getName());
		tv_type.setText(info.getType());
		// Starts from the shared default display options and changes only the empty-URI image.
		// When a record has no image URI, the stake_head drawable is shown in its place.
		DisplayImageOptions.Builder builder = ImageLoaderUtil.getDefaultDisplayImagebuilder();
		builder.showImageForEmptyUri(R.drawable.stake_head);
		ImageLoaderUtil.getImageLoader().displayImage(info.getImage(),
				iv_station,builder.build());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stake code passed here is the same value shown in tv_no.
				ChargeStakeDetailActivity.startActivity(info.getCode());
			}
		});
		return view;
	}

}
