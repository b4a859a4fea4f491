/*
 * Shared base for the app's screens. It records the foreground activity in
 * MyApplication.currentAcivity, keeps a list of resumed activities for finishAll, locks portrait
 * orientation, wires the title bar's back icon and forwards resume and pause to JPush, while
 * subclasses supply setTitle.
 */
package com.welberel.charge.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.example.chargetwo.application.MyApplication;
import com.echongdian.charge.R;

public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.currentAcivity=this;
		super.onCreate(savedInstanceState);
		//设置成竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The back icon is looked up here, so subclasses must call setContentView before
		// super.onCreate; otherwise the lookup returns null and no back listener is attached.
		ImageView iv_back = (ImageView) findViewById(R.id.title_iv_back);
		if(iv_back!=null){
			iv_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyApplication.currentAcivity.finish();
				}
			});
		}
		
	}
	/**
	 * 结束所有的activity
	 */
	public static void finishAll(){
		for(Activity activity:MyApplication.allActivitys){
			activity.finish();
		}
		MyApplication.allActivitys.clear();
	}
	@Override
	protected void onResume() {
		MyApplication.currentAcivity=this;
		MyApplication.allActivitys.add(this);
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	/**
	 * 管理界面跳转的 方法
	 * @param clazz
	 */
	public static  <T> void startActivity(Class<T> clazz){
			// Starts from whichever activity was last recorded as current, which is not
			// necessarily the caller.
			Intent intent=new Intent(MyApplication.currentAcivity,clazz);
			MyApplication.currentAcivity.startActivity(intent);
	}
	
	public abstract void setTitle();

}
