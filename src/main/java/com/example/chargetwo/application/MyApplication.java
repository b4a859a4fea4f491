/*
 * Holds app-wide static state and helpers, filled in when Android creates the application.
 * onCreate stores the instance and starts the 20-thread pool behind submit. It also creates the
 * Handler behind post and postDelay, then initializes the Baidu map SDK and the image loader.
 * These helpers need onCreate to have run first, because es and handler start out null.
 */
package com.example.chargetwo.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.example.chargetwo.util.ImageLoaderUtil;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用程序类,维护应用程序的静态属性和方法.
 * 
 */
public class MyApplication extends Application{

	/**是否调试模式*/
	public static final boolean DEBUG = false;
	/**用户的凭证*/
	public static String token;
	/**暂存的节点*/
	public static Map<String,Long> map;
	/**当前所属部门*/
	public static  String depCode;
	/** 一个栈维护的activity */
	public static LinkedList<Activity> allActivitys = new LinkedList<Activity>();
	/**当前Activity*/
	public static Activity currentAcivity;
	
	/**异步任务*/
	private static ExecutorService es;
	
	private static MyApplication instance;

	/** 获取当前实例对象 */
	public static Application get() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		es = Executors.newFixedThreadPool(20);
		// Created in onCreate, which runs on the main thread, so this Handler runs posted work on
		// the main looper.
		handler = new Handler();
		/**百度地图初始化*/
		SDKInitializer.initialize(this);
		/**图片加载器初始化*/
		ImageLoaderUtil.init(this);
		super.onCreate();
	}


	private static Handler handler;
	/**开启任务*/
	public static void submit(Runnable r) {
		es.submit(r);
	}

	/**立即执行*/
	public static void post(Runnable run) {
		handler.post(run);
	}
	
	/**3s后执行*/
	public static void  postDelay(Runnable run){
		handler.postDelayed(run, 3000);
	}

	
}
