package com.example.chargetwo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.echongdian.charge.R;
import com.example.chargetwo.util.AlertDialog;

public class UnReadActivity extends Activity {

	private ImageView t_back;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.unread_layout);
		super.onCreate(savedInstanceState);
		mContext=this;
		initView();
		init();
	}

	private void init() {
		t_back=(ImageView) findViewById(R.id.b_back_read);
		t_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
	}
	
	private void initView() {
		new AlertDialog(mContext).builder()
		.setMsg("暂无未读消息...")		
		.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
	}
}
