/*
 * Charge history screen that loads the user's totals, then pages through past charging records
 * into a list, and lets a record be navigated to or paid for. fetchBaseData fills the totals and
 * on success chains into fetchHisInfo, which runs again whenever the list stops scrolling at its
 * bottom. A navigation tap stores the destination and binds LocationService; the static handler
 * then receives the current position, unbinds and starts Baidu route planning. Payment results
 * arrive as PAY_ACTION broadcasts to PayReceiver, which updates the record the adapter marks as
 * current.
 */
package com.welberel.charge.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welberel.charge.adapter.ChargeHisAdapter;
import com.welberel.charge.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.welberel.charge.bean.ChargeHisBaseInfo;
import com.example.chargetwo.bean.ChargeHisInfo;
import com.example.chargetwo.util.PayResult;
import com.welberel.charge.service.LocationService;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.UIUtil;
import com.example.chargetwo.BNDemoGuideActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeHisActivity extends BaseActivity implements
		View.OnClickListener {

	private List<ChargeHisInfo> chargeInfos;
	ChargeHisAdapter adapter=null;
	private TextView tv_allpay;
	private TextView tv_alltime;
	private TextView tv_allquantity;
	private ListView his_lv;

	/**
	 * Static coordinates shared by the adapter callback, the handler and routeplanToNavi; desLat
	 * and desLnt start in bd09ll and are overwritten with GCJ-02 values during planning.
	 */
	private static double myLat;
	private static double myLnt;
	private static double desLat;
	private static double desLnt;
	private String userId;
	/**
	 * hasBindService and hasUnBindService together make unbindService run at most once per bind,
	 * whether the location message or onDestroy comes first.
	 */
	private boolean hasBindService;

	private ServiceConnection sc;
	/**
	 * Public and static so code outside the activity can post the location message to it; it is
	 * reassigned on each onCreate.
	 */
	public static Handler handler;
	private boolean hasUnBindService;
	private ProgressDialog pdFetchData;
	private ProgressDialog pdRout;
	private BroadcastReceiver receiver;
	private Dialog dialog;
	/**
	 * Next history page to request, starting at 1; each successful response advances it.
	 */
	private int page=1;
	
	
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content must be set before super.onCreate so BaseActivity can find the back icon.
		setContentView(R.layout.activity_charge_his);

		super.onCreate(savedInstanceState);
		setTitle();
		
		userId = MiscUtil.getUserId();
		initViews();
		fetchBaseData();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what == 1 message must carry myLat and myLnt doubles in its data Bundle.
				if (msg.what == 1) {
					// Unbinds before routing, as soon as a position has arrived.
					if(hasBindService && !hasUnBindService){
						unbindService(sc);
						hasUnBindService=true;
					}
					Bundle data = msg.getData();
					myLat = data.getDouble("myLat");
					myLnt = data.getDouble("myLnt");
					// 开始发起路线规划导航
					ChargeHisActivity.this
							.routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
				}
			};
		};
		sc=new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The return value of getLocation is not used here; the position is read from the
				// handler's message.
				LocationService.MyLocBinder binder=(LocationService.MyLocBinder) service;
				binder.getLocation();
			}
		};
		receiver = new PayReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		// Registered in onCreate and unregistered in onDestroy, so payment results are handled
		// only while this screen exists.
		registerReceiver(receiver, filter);
	}

	public class PayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			PayResult payResult = new PayResult(result);
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();

			// Status "9000" sets pay_type to "1" on the record at the adapter's current item; for
			// example, if item 2 was the one paid, only chargeInfos.get(2) changes and the list
			// redraws.
			if (TextUtils.equals(resultStatus, "9000")) {
				int position = adapter.getCurrentItem();
				chargeInfos.get(position).setPay_type("1");
				adapter.notifyDataSetChanged();
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					UIUtil.toastShort("支付结果确认中");

				} else {
					UIUtil.toastShort("支付失败");
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(hasBindService && !hasUnBindService){
			unbindService(sc);
			hasUnBindService=true;
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	};

	private void fetchBaseData() {
		// The same dialog stays up across the summary load and the first page load; here it is
		// dismissed only on failure, otherwise by fetchHisInfo.
		pdFetchData= UIUtil.showProgress(getString(R.string.uploading));
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				UserApi api=new UserApi();
				final Map<String, String> params=new HashMap<String, String>();
				params.put("userId", userId);

				try {
					final ApiResponse res=api.consumptions(params);
					if(res.isSuc()){
						MyApplication.post(new Runnable() {
							
							@Override
							public void run() {
								fillBaseData(res);
							}

						});
					}else{
						// On failure the history list is never requested.
						UIUtil.toastShort(res.getMessage());
						pdFetchData.dismiss();
					}
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
					pdFetchData.dismiss();
				}
			}
		});
	}
	
	private void fillBaseData(ApiResponse res){
		ChargeHisBaseInfo info=res.get(ChargeHisBaseInfo.class);
		// Each total gets its unit suffix: currency, energy in 度, and hours.
		tv_allpay.setText(info.getTotal_money()+"元");
		tv_allquantity.setText(info.getTotal_electricity()+"度");
		tv_alltime.setText(info.getTotal_times()+"小时");
		
		// History loading starts only after the totals have loaded.
		fetchHisInfo();
	}
	
	private void fetchHisInfo(){
		// Reuses pdFetchData; showing it again also stops the scroll listener from starting
		// another load until this one ends.
		if(!pdFetchData.isShowing()){
			pdFetchData.show();
		}
		MyApplication.submit(new Runnable() {
			
			@Override
			public void run() {
				UserApi api=new UserApi();
				final Map<String, String> params=new HashMap<String, String>();
				String userId = MiscUtil.getUserId();
				params.put("userId", userId);
				params.put("page", page+"");
				params.put("pageSize", "5");
				try {
					final ApiResponse res=api.consumptions_list(params);
					if(res.isSuc()){
						MyApplication.post(new Runnable() {
							
							@Override
							public void run() {
								List<ChargeHisInfo> infos=res.getList(ChargeHisInfo.class);
								// An empty page adds nothing, but page still advances, so each
								// later scroll asks for the next page number.
								if(infos!=null&&infos.size()>0){
									chargeInfos.addAll(infos);
									adapter.notifyDataSetChanged();
								}
								
								page++;
							}
						});
					}else{
						UIUtil.toastShort(res.getMessage());
					}
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				}finally{
					// Runs on every path, whether the call succeeded, failed or threw.
					pdFetchData.dismiss();
				}
			}
		});
	}
	
	private void initViews() {
		tv_allpay = (TextView) findViewById(R.id.activity_charge_his_tv_allpay);
		tv_alltime = (TextView) findViewById(R.id.activity_charge_his_tv_alltime);
		tv_allquantity = (TextView) findViewById(R.id.activity_charge_his_tv_allquantity);
		his_lv = (ListView) findViewById(R.id.activity_charge_his_lv);
		chargeInfos = new ArrayList<ChargeHisInfo>();
		adapter = new ChargeHisAdapter(chargeInfos, ChargeHisActivity.this);
		adapter.setNavListner(new ChargeHisAdapter.DaohangListner() {
			
			@Override
			public void daohang(int position) {
				// Record coordinates are strings; parseDouble throws NumberFormatException on a
				// blank or malformed value.
				desLat = Double.parseDouble(chargeInfos.get(position).getLat());
				desLnt = Double.parseDouble(chargeInfos.get(position).getLng());
				pdRout = UIUtil.showProgress("正在规划路线...");
				//去请求当前位置
				bindService();
			}
		});
		his_lv.setAdapter(adapter);
		his_lv.setOnScrollListener(new ScrollListner());

	}
	private void bindService() {
		// The flags are reset before binding so the new connection is unbound exactly once.
		hasBindService=true;
		hasUnBindService=false;
		bindService(new Intent(this,LocationService.class), sc, BIND_AUTO_CREATE);
	}
	@Override
	public void setTitle() {
		((TextView) findViewById(R.id.title)).setText(R.string.charge_info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.activity_charging_bt_finish:
			dialog.show();
			break;

		default:
			break;
		}
	}

	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;
		switch (coType) {
		case GCJ02: {

			BDLocation desLocation = new BDLocation();
			desLocation.setLatitude(desLat);
			desLocation.setLongitude(desLnt);
			// Converts the destination from bd09ll to GCJ-02 so both nodes share the GCJ02 type;
			// the start position from the handler is used without conversion.
			BDLocation desGcjLocation = LocationClient
					.getBDLocationInCoorType(desLocation, "bd09ll2gcj");

			desLat = desGcjLocation.getLatitude();
			desLnt = desGcjLocation.getLongitude();

			// BNRoutePlanNode takes longitude first, then latitude.
			sNode = new BNRoutePlanNode(myLnt, myLat, "", null, coType);
			eNode = new BNRoutePlanNode(desLnt, desLat, "", null, coType);
			break;
		}
		default:
			;
		}
		// Any coordinate type other than GCJ02 leaves both nodes null, so nothing is launched.
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
					new DemoRoutePlanListener(sNode));
		}
	}

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		/**
		 * Start node, handed to BNDemoGuideActivity under ROUTE_PLAN_NODE.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Both callbacks close the routing dialog that the navigation tap opened.
			pdRout.dismiss();

			Intent intent = new Intent(ChargeHisActivity.this,
					BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE,
					mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);

		}

		@Override
		public void onRoutePlanFailed() {
			pdRout.dismiss();
			UIUtil.toastShort("路线规划失败");
		}

	}

	private class ScrollListner implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,

				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * Loads the next page when scrolling stops with the last row visible; for example, with 5
		 * rows loaded, last visible position 4 equals getCount() - 1 and page 2 is requested.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// 当不滚动时

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				// 判断是否滚动到底部

				// Not while a page is still loading (its progress dialog shows).
				if (his_lv.getLastVisiblePosition() == (his_lv.getCount() - 1) && !pdFetchData.isShowing()) {

				fetchHisInfo();
				}

			}

		}
	}
}
