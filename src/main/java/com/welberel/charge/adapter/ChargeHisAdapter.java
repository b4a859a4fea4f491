/*
 * Adapts a list of ChargeHisInfo records to rows of the item_charge_his layout. Each row shows the
 * name, duration, amount, date, electricity and image. A pay button appears only on unpaid,
 * non-zero orders. Pay taps go to PayUtil and record the tapped position in currentItem, which the
 * host can read back through getCurrentItem. Navigation taps go to the DaohangListner registered
 * with setNavListner.
 */
package com.welberel.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ChargeHisInfo;
import com.welberel.charge.pay.PayUtil;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.echongdian.charge.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeHisAdapter extends BaseAdapter{
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private Context mContext;
	private List<ChargeHisInfo> mChargeInfos = new ArrayList<ChargeHisInfo>();
	/**
	 * Position of the row whose pay button was last tapped, written inside the click handler in
	 * getView.
	 */
	private int currentItem;
	private DaohangListner mListner;
	public int getCurrentItem() {
		return currentItem;
	}


	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}


	public ChargeHisAdapter(List<ChargeHisInfo> chargeInfos, Context context){
		mChargeInfos = chargeInfos;
		mContext = context;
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
		// A fresh row is inflated on every call and convertView is not reused, so listeners and
		// visibility never carry over from another position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_charge_his, null);
		final ImageView iv_station = (ImageView) view
				.findViewById(R.id.item_charge_his_iv);
		TextView tv_name = (TextView) view
				.findViewById(R.id.item_charge_his_tv_name);
		TextView tv_long = (TextView) view
				.findViewById(R.id.item_charge_his_tv_long);
		TextView tv_pay = (TextView) view
				.findViewById(R.id.item_charge_his_tv_pay);
		final TextView tv_quantity = (TextView) view
				.findViewById(R.id.item_charge_his_tv_quantity);
		TextView tv_time = (TextView) view
				.findViewById(R.id.item_charge_his_tv_time);
		final TextView tv_topay = (TextView) view
				.findViewById(R.id.item_charge_his_tv_topay);
		ImageView iv_daohang = (ImageView) view.findViewById(R.id.item_charge_his_tv_daohang);
		
		final ChargeHisInfo info = mChargeInfos.get(position);
		String payStatus = info.getPay_type();
		final String money = info.getMoney();
		final String orderNum = info.getOrder_number();
		// The button is shown only when pay_type is exactly "0" and money is not the string "0".
		// Any other pay_type, or a money value of "0", hides it but keeps its space (INVISIBLE).
		if("0".equals(payStatus)&&!"0".equals(money)){
			tv_topay.setVisibility(View.VISIBLE);
			tv_topay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentItem = position;
					// The button is disabled at once and re-enabled through
					// MyApplication.postDelay, so a quick second tap does not start a second
					// PayUtil.pay for the same order.
					tv_topay.setEnabled(false);
					MyApplication.postDelay(new Runnable() {
						
						@Override
						public void run() {
							tv_topay.setEnabled(true);
						}
					});
					PayUtil.pay(money, orderNum);
				}
			});
		}else{
			tv_topay.setVisibility(View.INVISIBLE);
		}
		tv_name.setText(info.getName());
		tv_long.setText(info.getTimes());
		tv_pay.setText(money);
		// The date is taken as seconds and scaled to milliseconds, e.g. 86400 becomes 86400000,
		// one day after the epoch. The long literal makes the product long, so large values do not
		// wrap. The result is formatted as yyyy-MM-dd in the device's default time zone.
		long dateL = info.getDate()*1000l;
		Date date = new Date();
		date.setTime(dateL);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateS = sdf.format(date);
		tv_time.setText(dateS);
		ImageLoaderUtil.getImageLoader().displayImage(info.getImage(), iv_station);
		tv_quantity.setText(info.getElectricity());
		
		iv_daohang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setNavListner must have been called before this tap, because mListner is used
				// without a check.
				mListner.daohang(position);
			}
		});
		return view;
	}


	public void setNavListner(DaohangListner listner) {
		mListner = listner;
	}
	
	public interface DaohangListner{
		public void daohang(int position);
	}
}
