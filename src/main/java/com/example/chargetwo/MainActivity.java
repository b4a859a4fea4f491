/*
 * Runs the main screen as a bottom bar of three tabs: the first and third swap SearchFragment and
 * MyFragment in one content area. The middle tab switches no fragment; on a background thread it
 * asks the server whether the user may scan, then opens ScanCaptureAct. The scanned code comes
 * back through onActivityResult to selectGun, which fetches a gun number and opens
 * ChargingActivity. clearChioce resets every tab before a click highlights one, and selectedTab
 * lets onResume restore the highlight. A back press repeated within two seconds ends the process.
 */
package com.example.chargetwo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.echongdian.charge.R;
import com.example.chargetwo.api.ChargingApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.fragment.MyFragment;
import com.example.chargetwo.fragment.SearchFragment;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.NetUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.welberel.charge.activity.ScanCaptureAct;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView course_image,found_image,settings_image;
	private TextView course_text,found_text,settings_text;
	private RelativeLayout course_layout,found_layout,settings_layout;
	/**
	 * Colours are ARGB ints with full alpha, used for the selected text, the tab backgrounds and
	 * the unselected text.
	 */
	private int blue=0xFF0AB2FB;
	private int white=0xFFFFFFFF;
	private int gray=0xFF7597B3;
	private FragmentManager fm;
	private SearchFragment searchFragment;
	private MyFragment myFragment;
	private ScanCaptureAct scanCaptureAct;
	private LinearLayout ly_p;
	private static final int SCANNIN_GREQUEST_CODE=1;
	private Context mcontext;
	/**
	 * The measured height of ly_p in pixels, as a string; null until the first pre-draw pass sets
	 * it.
	 */
	public static String tcl;
	public static String markerInList_position = null;
	/**
	 * Guards the pre-draw listener so that tcl is written only once.
	 */
	private boolean hasMeasured;
	/**
	 * Either 1 (station map) or 2 (MyFragment). The middle tab never changes it.
	 */
	private int selectedTab=1;
	/**
	 * Starts at 0, so the first back press always shows the toast, because the current time minus
	 * 0 is far above 2000 ms.
	 */
	private long exitTime = 0;
	/**
	 * Refreshed in each onResume, so after a return from LoginActivity the middle tab sees the new
	 * login state.
	 */
	private boolean islogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mcontext=this;
		MyApplication.currentAcivity=this;
		MyApplication.allActivitys.add(this);
		initView();
		fm=getSupportFragmentManager();
		// A recreated activity gets its fragments back from the fragment manager by their tags.
		searchFragment=(SearchFragment) fm.findFragmentByTag("1");
		myFragment=(MyFragment) fm.findFragmentByTag("2");
		if (searchFragment == null) {
			searchFragment=new SearchFragment();
			FragmentTransaction ft=fm.beginTransaction();
			// This instance is kept in searchFragment, so showFragment(1) shows it again rather than adding
			// a second copy.
			ft.add(R.id.content, searchFragment, "1").commit();
		} else {
			// The station map tab is the one highlighted below, so its fragment is the one shown.
			showFragment(1);
		}
		course_image.setImageResource(R.drawable.find_b);
		course_text.setTextColor(blue);
	}
	
	
	
	@Override
	protected void onResume() {
		islogin=MiscUtil.isLogin();
		MiscUtil.getUserInfo();
		// Reapplies the highlight for the remembered tab. Both cases also reset the middle tab's
		// icon and text colour.
		switch (selectedTab) {
		case 1:
			found_image.setImageResource(R.drawable.b);
			found_text.setTextColor(getResources().getColor(R.color.color_them));
			course_image.setImageResource(R.drawable.find_b);
			course_text.setTextColor(blue);
			break;
		case 2:
			found_image.setImageResource(R.drawable.b);
			found_text.setTextColor(getResources().getColor(R.color.color_them));
			settings_image.setImageResource(R.drawable.c);
			settings_text.setTextColor(blue);
			break;
		}
		
		super.onResume();
	}



	@Override
	protected void onPause() {
		
		super.onPause();
	}



	public void initView(){
		course_image=(ImageView) findViewById(R.id.course_image);
		found_image=(ImageView) findViewById(R.id.found_image);
		settings_image=(ImageView) findViewById(R.id.setting_image);
		
		course_text=(TextView) findViewById(R.id.course_text);
		found_text=(TextView) findViewById(R.id.found_text);
		settings_text=(TextView) findViewById(R.id.setting_text);
		
		course_layout=(RelativeLayout) findViewById(R.id.course_layout);
		found_layout=(RelativeLayout) findViewById(R.id.found_layout);
		settings_layout=(RelativeLayout) findViewById(R.id.setting_layout);
		
		ly_p=(LinearLayout) findViewById(R.id.la_p);
		ViewTreeObserver  vto=ly_p.getViewTreeObserver();
		// The listener stays registered and returns true so that every draw goes ahead. Only the
		// first pass reads the height, since the layout is measured by then.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int height=ly_p.getMeasuredHeight();
					tcl=String.valueOf(height);
					hasMeasured = true;
				}
				return true;
			}
		});
		
		course_layout.setOnClickListener(this);
		found_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		  // Every tab goes back to its gray, unselected look first. A middle-tab click then
		  // highlights nothing, and with no network it does nothing more.
		  clearChioce();
	      switch (v.getId()) {
		case R.id.course_layout:
			course_image.setImageResource(R.drawable.find_b);
			course_text.setTextColor(blue);
			selectedTab=1;
			showFragment(1);
			break;
		case R.id.found_layout:
			if(NetUtil.isNetWorkAvailable(this)){
				if(islogin){
					final ProgressDialog pd=UIUtil.showProgress("正在检查扫码状态...", mcontext);
					final Map<String, String> params=new HashMap<String, String>();
					String  userId=MiscUtil.getUserId();
					params.put("userId", userId);
				// The canScan request runs through MyApplication.submit, away from the click
				// handler, while the progress dialog stays up.
				MyApplication.submit(new Runnable() {
					
					@Override
					public void run() {
						ChargingApi api=new ChargingApi();
						try {
							ApiResponse res=api.canScan(params);
							Log.i("aaa", res.getMessage());
							if(res.isSuc()){
								try{
									Intent intent=new Intent();
									intent.setClass(MainActivity.this, ScanCaptureAct.class);
									// Request code 30 is the one that onActivityResult handles.
									startActivityForResult(intent, 30);
								}catch(Exception e){
									UIUtil.toastShort("相机打开失败,请检查相机是否可正常使用");
								}
								
							}else{
								// Status -362 opens ChargingActivity instead of showing the server
								// message. Any other failure status shows the message.
								if(res.getStatus()==-362){
									ChargingActivity.startActivity(ChargingActivity.class);
								}else{
									UIUtil.toastShort(res.getMessage());
								}
							}
						} catch (Exception e) {
							UIUtil.toastShort(e.getMessage());
							e.printStackTrace();
						}finally{
							// Runs on success, on a failure status and on an exception, so the
							// dialog is always dismissed.
							pd.dismiss();
						}
					}
				});
				}else{
					LoginActivity.startActivity(LoginActivity.class, null);
				}
		    		
			}
			break;
		case R.id.setting_layout:
			// The open dialog belonging to SearchFragment is closed before its tab is hidden, and
			// its flag is cleared.
			if(SearchFragment.is_tan){
				SearchFragment.dialog.dismiss();
				SearchFragment.is_tan=false;
			}
			settings_image.setImageResource(R.drawable.c);
			settings_text.setTextColor(blue);
			selectedTab=2;
			showFragment(2);
			break;
		}
	}
	public void clearChioce(){
		
		course_image.setImageResource(R.drawable.a);
		course_layout.setBackgroundColor(white);
		course_text.setTextColor(gray);
		
		found_image.setImageResource(R.drawable.b);
		found_layout.setBackgroundColor(white);
		found_text.setTextColor(gray);

		settings_image.setImageResource(R.drawable.v);
        settings_layout.setBackgroundColor(white);
        settings_text.setTextColor(gray);
	}
	
	/**
	 * Launches from MyApplication.currentAcivity, which onCreate sets, so it depends on an
	 * activity having been created first.
	 */
	public static void startActivity(){
		Intent intent=new Intent(MyApplication.currentAcivity, MainActivity.class);
		MyApplication.currentAcivity.startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	     switch (requestCode) {
			case 30:
				if(resultCode== RESULT_OK){
								// The scanned text comes from the "SCAN_RESULT" extra. Result codes
								// other than OK and CANCELED are ignored.
								String result_sao=intent.getExtras().getString("SCAN_RESULT");
								selectGun(result_sao);
				}else if(resultCode==RESULT_CANCELED){
					UIUtil.toastShort("扫描失败啦");
				}
				break;
		}
	}
	/**
	 * Reads the user id from the "charge_statusinfo" preferences. share_station_code reads
	 * "scanCode" from the same file.
	 */
	private String share_user_id(){
		SpUtil sp = new SpUtil(mcontext, "charge_statusinfo");
		return sp.getString("userId");
	}
	private String share_station_code(){
		SpUtil sp = new SpUtil(mcontext, "charge_statusinfo");
		return sp.getString("scanCode");
	}
	private boolean getExists(){
		// Tests for the preferences XML file under the app's data directory, which shows whether
		// "charge_statusinfo" has ever been written.
		File file=new File("/data/data/"+getPackageName()+"/shared_prefs","charge_statusinfo.xml");
		return file.exists();
	}
	
	/*
	 * 查询枪头数量进行选择
	 * */
	private void selectGun(final String result_sao){
		// Sends the user id and the scanned code. On success the response info is the gun number,
		// passed on with the code. Failures show the server message, exceptions their message.
		MyApplication.submit(new Runnable() {
			
			@Override
			public void run() {
				ChargingApi ca = new ChargingApi();
				String userId=MiscUtil.getUserId();
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",userId);
				params.put("Electricpile_code", result_sao);
				try {
					ApiResponse res = ca.selGun(params);
					if (res.isSuc()) {	
						String gun_no=res.getInfo();
						ChargingActivity.startActivity(ChargingActivity.class, gun_no, result_sao);
					}else{
						UIUtil.toastShort(res.getMessage());
					}	
					
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				}
				
			}
		});
		
	}
	
	/**
	 * All known fragments are hidden and the chosen one is then shown, or created and added, in
	 * one commit. The tags "1" and "2" match the lookups in onCreate. Any index other than 1 or 2
	 * leaves both fragments hidden.
	 */
	public void showFragment(int index) {
		FragmentTransaction ft = fm.beginTransaction();
		hideFragments(ft);
		switch (index) {
		case 1:
			if (searchFragment != null) {
				ft.show(searchFragment);
			} else {
				searchFragment = new SearchFragment();
				ft.add(R.id.content, searchFragment, "1");
			}
			break;
		case 2:
			if (myFragment != null) {
				ft.show(myFragment);
			} else {
				myFragment = new MyFragment();
				ft.add(R.id.content, myFragment, "2");
			}
			break;
		}
		ft.commit();
	}

	/**
	 * 隐藏所有的fragment
	 * */
	public void hideFragments(FragmentTransaction ft) {
		if (searchFragment != null) {
			ft.hide(searchFragment);
		}
		
		if (myFragment != null) {
			ft.hide(myFragment);
		}
	}
	
	/**
	 * 点双次退出
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean successfulResult = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			successfulResult = true;
		} else {
			successfulResult = super.onKeyDown(keyCode, event);
		}
		return successfulResult;
	}
		
}
