/*
 * Shows an order summary: the charging address and order number come from the static fields of
 * ChargingActivity, and the current time is shown to the minute. The confirm button opens
 * PayModeActitity, and the back image or the back key finishes the screen.
 */
package com.example.chargetwo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.echongdian.charge.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderPageActivity extends Activity implements View.OnClickListener{

	private Button btn_ok;
	private ImageView b_back_img;
	private TextView Tv_order_num;
	private TextView Tv_time;
	private Context mContext;
	private long start_time;
	private TextView Online_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_page);
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
	}
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		btn_ok = (Button) findViewById(R.id.queren_pay);
		b_back_img = (ImageView) findViewById(R.id.b_back);
		Online_address=(TextView) findViewById(R.id.online_address);
		// These static fields are read once, when the screen is built, so a later change to them
		// is not shown here.
		Online_address.setText(ChargingActivity.address);
		Tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		Tv_order_num.setText(ChargingActivity.orderNum);
		Tv_time = (TextView) findViewById(R.id.tv_time);
		//取得当前时间
				Date date = new Date();
				// The creation time in epoch milliseconds, kept in addition to the formatted text.
				start_time=date.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String date_str = sdf.format(date);
				Tv_time.setText(date_str);
				
		btn_ok.setOnClickListener(this);
		b_back_img.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.b_back:
			finish();
			break;
		// The last case, so it needs no break. The order screen stays on the back stack under the
		// payment screen.
		case R.id.queren_pay:
			Intent intent = new Intent(mContext,PayModeActitity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press finishes; the repeats of a held key do
		// not. The event is still passed to super either way.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
