/*
 * Shows the route start passed in by the caller: onCreate reads a BNRoutePlanNode from the Intent
 * extras and writes its name, longitude and latitude into three text views, and the back button
 * just finishes the Activity.
 */
package com.example.chargetwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.echongdian.charge.R;
import com.example.chargetwo.fragment.SearchFragment;

/**
 * 导航页面。路线规划完成后打开，显示传入的路线起点（Bundle 中 ROUTE_PLAN_NODE 键下的
 * BNRoutePlanNode）的名称和经纬度，返回键或标题栏返回按钮结束导航。
 */
public class BNDemoGuideActivity extends Activity {

	private BNRoutePlanNode mBNRoutePlanNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bn_demo_guide);
		// The Intent must carry extras holding a serialized node under ROUTE_PLAN_NODE, because
		// every line below reads from it.
		mBNRoutePlanNode = (BNRoutePlanNode) getIntent().getExtras()
				.getSerializable(SearchFragment.ROUTE_PLAN_NODE);
		findViewById(R.id.b_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_name = (TextView) findViewById(R.id.bn_guide_tv_start_name);
		TextView tv_lng = (TextView) findViewById(R.id.bn_guide_tv_start_lng);
		TextView tv_lat = (TextView) findViewById(R.id.bn_guide_tv_start_lat);
		tv_name.setText(mBNRoutePlanNode.getName());
		// Coordinates are numbers, so they are turned into text before setText.
		tv_lng.setText(String.valueOf(mBNRoutePlanNode.getLongitude()));
		tv_lat.setText(String.valueOf(mBNRoutePlanNode.getLatitude()));
	}
}
