/*
 * Fills a list with charging-history records, one freshly inflated row per ChargeHisInfo. Each row
 * shows the station name, duration, amount, electricity, a yyyy-MM-dd date and the station image.
 * Unpaid orders with a non-zero amount get a pay button that records the row in currentItem and
 * calls PayModeActitity.pay. Taps on the navigation icon go to the DaohangListner given through
 * setNavListner, with the row position.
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
import com.example.chargetwo.PayModeActitity;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ChargeHisInfo;
import com.example.chargetwo.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeHisAdapter extends BaseAdapter {
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private List<ChargeHisInfo> mChargeInfos = new ArrayList<>();
	private Context mContext;
	/**
	 * Position of the row whose pay button was tapped last; getCurrentItem returns it while that
	 * payment runs.
	 */
	private int currentItem;

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public ChargeHisAdapter(List<ChargeHisInfo> chargeInfos, Context context) {
		// Keeps the caller's list itself, so changes the caller makes to it appear after
		// notifyDataSetChanged.
		this.mChargeInfos = chargeInfos;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mChargeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mChargeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so every listener below is bound to a new view for
		// this position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_charge_his, null);
		ImageView iv_station = (ImageView) view
				.findViewById(R.id.item_charge_his_iv);
		TextView tv_name = (TextView) view
				.findViewById(R.id.item_charge_his_tv_name);
		TextView tv_long = (TextView) view
				.findViewById(R.id.item_charge_his_tv_long);
		TextView tv_pay = (TextView) view
				.findViewById(R.id.item_charge_his_tv_pay);
		TextView tv_quantity = (TextView) view
				.findViewById(R.id.item_charge_his_tv_quantity);
		TextView tv_time = (TextView) view
				.findViewById(R.id.item_charge_his_tv_time);

		// 立即支付
		final TextView tv_topay = (TextView) view
				.findViewById(R.id.item_charge_his_tv_topay);
		ImageView iv_daohang = (ImageView) view
				.findViewById(R.id.item_charge_his_tv_daohang);

		final ChargeHisInfo info = mChargeInfos.get(position);
		String payStatus = info.getPay_type();
		final String money = info.getMoney();
		final String orderNum = info.getOrder_number();
		// The pay button shows only when pay_type is "0" and money is not the string "0". For
		// example, pay_type "0" with money "12.5" shows it, and money "0" or any other pay_type
		// hides it. The test compares strings, so "0.00" counts as non-zero. INVISIBLE keeps the
		// button's space in the row.
		if ("0".equals(payStatus) && !"0".equals(money)) {
			tv_topay.setVisibility(View.VISIBLE);
			tv_topay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored before the pay call, so getCurrentItem names this row while the
					// payment is under way.
					currentItem = position;
					tv_topay.setEnabled(false);// 限制用户快速重复点击
					// postDelay takes no delay argument here, so how long the button stays
					// disabled is decided inside MyApplication.
					MyApplication.postDelay(new Runnable() {
						@Override
						public void run() {
							tv_topay.setEnabled(true);
						}
					});
					PayModeActitity.pay(money, orderNum);
				}
			});
		} else {
			tv_topay.setVisibility(View.INVISIBLE);
		}
		tv_name.setText(info.getName());
		tv_long.setText(info.getTimes());
		tv_pay.setText(info.getMoney());
		tv_quantity.setText(info.getElectricity());

		// getDate is read as seconds since the epoch and scaled to milliseconds in long
		// arithmetic, e.g. 1500000000 becomes 1500000000000. SimpleDateFormat then formats it in
		// the device's default time zone.
		long dateL = info.getDate() * 1000L;
		Date date = new Date();
		date.setTime(dateL);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateS = sdf.format(date);
		tv_time.setText(dateS);

		ImageLoaderUtil.getImageLoader().displayImage(info.getImage(),
				iv_station);

		// 添加导航按钮
		iv_daohang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setNavListner has to be called before any tap, or mListner is null; the position
				// it gets indexes the caller's list.
				mListner.daohang(position);
			}
		});

		return view;
	}

	private DaohangListner mListner;

	/**
	 * Callback for the navigation icon; implementers get the position of the tapped row.
	 */
	public static interface DaohangListner {
		public void daohang(int position);
	}

	public void setNavListner(DaohangListner listner) {
		mListner = listner;
	}
}
