/*
 * Shows one charging station's details and its list of piles, and offers two actions: planning a
 * navigation route and a feedback menu. The station and pile list are stored in the arguments by
 * the two-argument constructor, read back in onCreate and drawn in onCreateView. For navigation,
 * onClick initialises the Baidu navigation SDK and shows a progress dialog kept in pd. It then
 * builds start and end nodes from static coordinates held by SearchFragment and launches route
 * planning. DemoRoutePlanListener closes pd when planning ends and, on success, opens
 * BNDemoGuideActivity with the start node. The feedback items only show a confirmation dialog.
 */
package com.example.chargetwo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.echongdian.charge.R;
import com.example.chargetwo.BNDemoGuideActivity;
import com.example.chargetwo.adapter.ChargedZhuangAdapter;
import com.example.chargetwo.bean.ChargeInfomation;
import com.example.chargetwo.bean.ChargedZhuangInfomation_two;
import com.example.chargetwo.util.ActionSheetDialog;
import com.example.chargetwo.util.AlertDialog;
import com.example.chargetwo.util.ListViewForScrollView;
import com.example.chargetwo.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fragment_message extends Fragment implements View.OnClickListener {
	/**
	 * Extra key under which onJumpToNavigator passes the start node to the guide activity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private TextView rl_all,rl_working,charge_call,charged_price,car_price;
	private ListViewForScrollView lv;
	private ChargeInfomation stationinfo;
	private List<ChargedZhuangInfomation_two> mChargedZhuangInfomation_twos;
	private ChargedZhuangAdapter adapter;
	private ImageView img_ren,img_zi,img_shua,img_sao;
	private ProgressDialog pd;
	private RelativeLayout xiangqing_dao,xiangqing_jiu;
	public Fragment_message() {
	}

	/** The station and its piles go into the arguments, which a recreated fragment gets back. */
	public Fragment_message(ChargeInfomation station_info,List<ChargedZhuangInfomation_two> pile_info){
		Bundle args = new Bundle();
		args.putSerializable("station", station_info);
		// The cast requires the given list to be a Serializable implementation; another kind of
		// list fails here with a ClassCastException.
		args.putSerializable("piles", (Serializable) pile_info);
		setArguments(args);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.stationinfo = (ChargeInfomation) getArguments().getSerializable("station");
		this.mChargedZhuangInfomation_twos = (List<ChargedZhuangInfomation_two>) getArguments().getSerializable("piles");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		rl_all=(TextView) view.findViewById(R.id.textView4);
		rl_working=(TextView) view.findViewById(R.id.textView_xian);
		charge_call=(TextView) view.findViewById(R.id.textView7);
		car_price=(TextView) view.findViewById(R.id.textView13);
		charged_price=(TextView) view.findViewById(R.id.textView2);
		
		img_ren=(ImageView) view.findViewById(R.id.imageView4_rg);
		
		img_zi=(ImageView) view.findViewById(R.id.imageView5_zizhu);
		
		img_shua=(ImageView) view.findViewById(R.id.imageView6_shuaka);
		
		img_sao=(ImageView) view.findViewById(R.id.imageView7_saoma);
		xiangqing_dao=(RelativeLayout) view.findViewById(R.id.xiangqing_dao);
		xiangqing_jiu=(RelativeLayout) view.findViewById(R.id.xiangqing_jiu);
		
		lv=(ListViewForScrollView) view.findViewById(R.id.charged_listview);
		xiangqing_dao.setOnClickListener(this);
		xiangqing_jiu.setOnClickListener(this);
		// The checks form one chain. If num_all is null, only rl_all gets the under-construction
		// text. If only num_free is null, only rl_working does. Phone, parking fee and service
		// icons are filled only when both counts are present.
		if(stationinfo.getNum_all()==null){
			rl_all.setText("正在建设");
		}else if(stationinfo.getNum_free()==null){
			rl_working.setText("正在建设");
		}else{
			rl_all.setText("共"+stationinfo.getNum_all()+"个电桩");
			rl_working.setText(stationinfo.getNum_free()+"个");
			charge_call.setText(stationinfo.getTels());
			String car_fee=String.valueOf(stationinfo.getFee());
			car_price.setText(car_fee+"元/小时");
			// Services are matched by substring in one text field, so each keyword found swaps in
			// its icon, and icons for absent keywords keep their layout default.
			String service_contents = stationinfo.getServices();
			if(service_contents.contains("人工")){
				img_ren.setImageResource(R.drawable.b_ren);
			}
			if(service_contents.contains("自动")){
				img_zi.setImageResource(R.drawable.lan_zizhu);
			}
			if(service_contents.contains("刷卡")){
				img_shua.setImageResource(R.drawable.b_shua);
			}
			if(service_contents.contains("扫码")){
				img_sao.setImageResource(R.drawable.lan_saoma);
			}
		}
		
			 // The per-kWh price shown is the first pile's price. A null or empty pile list shows
			 // the fixed 1.2 text instead.
			 if(mChargedZhuangInfomation_twos != null && !mChargedZhuangInfomation_twos.isEmpty()){
				 charged_price.setText(mChargedZhuangInfomation_twos.get(0).getPrice()+"元/度");
			 }
			 else{
				 charged_price.setText("1.2元/度");
			 }
			 
		adapter = new ChargedZhuangAdapter(mChargedZhuangInfomation_twos, stationinfo, getActivity());
		lv.setAdapter(adapter);
		// The list is made non-focusable and rl_all focusable, so focus lands on the header text
		// rather than the pile list.
		lv.setFocusable(false);
		rl_all.setFocusable(true);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiangqing_dao:
			// The SDK init is started and route planning follows straight away in the same click,
			// with the progress dialog shown between them.
			initNavi();
			pd = UIUtil.showProgress(getString(R.string.guihua), this.getActivity());
			routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
			break;
			
		case R.id.xiangqing_jiu:
			// Each of the four sheet items shows the same success dialog; the chosen item does not
			// change what happens.
			new ActionSheetDialog(getActivity())
			.builder()
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem(
				"地址有误",
				ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						new AlertDialog(getActivity()).builder()
								.setMsg("反馈信息成功")
								.setNegativeButton("确定",new View.OnClickListener() {
									public void onClick(View v) {
									}
								})
								.show();
					}
				}
			)
			.addSheetItem(
				"电话有误",
				ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new AlertDialog(getActivity()).builder().
									setMsg("反馈信息成功").
									setNegativeButton("确定",new View.OnClickListener() {
										public void onClick(View v) {
										}
									}).show();
						}
					}
			)
			.addSheetItem(
					"充电站无法使用",
					ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								new AlertDialog(getActivity()).builder().
										setMsg("反馈信息成功").
											setNegativeButton("确定",new View.OnClickListener() {
												public void onClick(View v) {
												}
											}).show();
							}
						}
					)
			.addSheetItem(
					"充电桩信息不准",
					ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								new AlertDialog(getActivity()).builder().
										setMsg("反馈信息成功").
											setNegativeButton("确定",new View.OnClickListener() {
												public void onClick(View v) {
												}
											}).show();
							}
						}
					)
			.show();
			break;
		default:
			break;
		}
	}
	
	public void initNavi() {
		// The storage path comes from getSdcardDir and is null when external storage is not
		// mounted.
		BaiduNaviManager.getInstance().init(this.getActivity(), getSdcardDir(),
				"chargetwo", new BaiduNaviManager.NaviInitListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						// A non-zero status means the key check failed, and the SDK's message is
						// shown in a short toast.
						if (0 != status) {
							String result = "key校验失败, " + msg;
							UIUtil.toastShort(result);
						}

						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
						}

					}

					public void initSuccess() {
					}

					public void initStart() {
					}

					public void initFailed() {
					}

				}, null);
	}

	/**
	 * Returns the external storage root only when its state is mounted.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	/**
	 * Only BD09LL, the type of SearchFragment's location fixes and of the station coordinates,
	 * builds nodes. Any other type leaves both nodes null, so nothing is launched.
	 */
	public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;
		switch (coType) {
		case BD09LL: {
			// Each coordinate must be above zero, so an unset (0) or negative value gives a toast
			// and leaves that node null. The node takes longitude before latitude.
			if (SearchFragment.mLatitude > 0 && SearchFragment.mLongtitude > 0) {
				sNode = new BNRoutePlanNode(
						SearchFragment.mLongtitude, SearchFragment.mLatitude,
						"我的位置", null, coType);
			} else {
				Toast.makeText(getActivity(), "未发现我的位置", Toast.LENGTH_SHORT)
						.show();
			}
			if (SearchFragment.end_Longtitude > 0 && SearchFragment.end_Latitude > 0) {
				
				eNode = new BNRoutePlanNode(
						SearchFragment.end_Longtitude,
						SearchFragment.end_Latitude, "目的地", null, coType);
			} else {
				Toast.makeText(getActivity(), "未发现目的地", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		default:
			;
		}
		// Planning is launched only with both nodes. Otherwise no listener is created to close the
		// progress dialog, so it is dismissed here.
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(this.getActivity(), list, 1,
					true, new DemoRoutePlanListener(sNode));
		} else {
			UIUtil.dismiss(pd);
		}
	}
	
	/**
	 * Keeps the start node for the guide screen and closes pd whether planning succeeds or fails.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			 UIUtil.dismiss(pd);
			 // Planning can finish after the fragment has left its activity; then the dialog is
			 // still dismissed but no guide screen is started.
			 if (getActivity() == null) {
				 return;
			 }
			 Intent intent = new Intent(Fragment_message.this.getActivity(), BNDemoGuideActivity.class);
			 Bundle bundle = new Bundle();
			 bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			 intent.putExtras(bundle);
			 startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			UIUtil.dismiss(pd);
		}
	}
	
	}
