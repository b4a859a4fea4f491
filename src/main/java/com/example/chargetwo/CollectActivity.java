/*
 * Lists the logged-in user's collected charging stations and lets the user remove one after
 * confirming. onCreate starts GetCollec_lists, whose worker thread reads the stored user id,
 * requests the list and posts code 7 to the handler, which appends the items to the adapter's
 * list. Tapping a row stores that station in static fields. After confirmation, deleteCollection
 * posts code 8, on which the handler rebuilds the adapter and requests the list again. A network
 * failure from any request posts code 2, which shows an alert.
 */
package com.example.chargetwo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.adapter.CollectionAdapter;
import com.example.chargetwo.bean.Collection_cancelBean;
import com.example.chargetwo.bean.Collection_listsBean;
import com.example.chargetwo.bean.Collection_listsInfo;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.httpclient.HttpUrlConection;
import com.example.chargetwo.util.AlertDialog;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.RefreshableView;
import com.example.chargetwo.util.SpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity {
	private Context mContext;
	private CollectionAdapter mAdapter;
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// For code 7, status -1 only shows an alert. Status 1 marks the list as loaded even
			// when info is null, which stops pull-to-refresh from fetching again.
			if (msg.what == 7) {
				Collection_listsBean bean_obj = (Collection_listsBean) msg.obj;
				String status = bean_obj.getStatus();
				switch (Integer.parseInt(status)) {
				case -1:
					new AlertDialog(mContext).builder().setMsg("您没有收藏电站")
							.setNegativeButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();

					break;
				case 1: {
					List<Collection_listsInfo> info = bean_obj.getInfo();
					collected_stations = info;
					list_loaded = true;

					if (info != null) {
						list.addAll(info);
						mAdapter.notifyDataSetChanged();
					}

					break;
				}
				default:
					break;
				}
			} else if (msg.what == 8) {

				// The removal reply's status is not read. The adapter is cleared, replaced by a
				// new one over list, and the whole collection is requested again.
				mAdapter.clearList();
				mAdapter = new CollectionAdapter(list, mContext);
				lv.setAdapter(mAdapter);
				
				mAdapter.notifyDataSetChanged();
				GetCollec_lists();

			} else if (msg.what == 2) {
				new AlertDialog(mContext).builder().setMsg("网络异常")
						.setNegativeButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_activity);
		mContext = this;
		initView();
		// 获取数据
		GetCollec_lists();
		title_back();
	}

	private ListView lv;

	/**
	 * These fields are static, so the collected stations, the picked row and its station id are
	 * shared by every instance of this activity. collected_stations is set only by a status-1 list
	 * reply.
	 */
	private static List<Collection_listsInfo> collected_stations;
	private List<Collection_listsInfo> list = new ArrayList<Collection_listsInfo>();
	private static int picked_index;
	private static String picked_station_id;

	private void initView() {
		mAdapter = new CollectionAdapter(list, mContext);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		lv = (ListView) findViewById(R.id.listView_collec);
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter's item id is used as the index into collected_stations. The chosen station id
				// is stored in picked_station_id for the removal thread to read.
				picked_index = (int) mAdapter.getItemId(arg2);
				picked_station_id = collected_stations.get(picked_index).getStation_id();

				new AlertDialog(mContext).builder()
						.setTitle("确定删除收藏电站")
						.setPositiveButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteCollection();

							}
						}).setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();

			}

		});

		refreshableView
				.setOnRefreshListener(
						new RefreshableView.PullToRefreshListener() {
							@Override
							public void onRefresh() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								refreshableView.finishRefreshing();
								// Refreshing requests the list only until a status-1 reply has set
								// list_loaded. After that it just waits a second and closes the
								// refresh header.
								if (list_loaded != true) {

									GetCollec_lists();
								}

							}
						}, 0);

	}

	RefreshableView refreshableView;
	private boolean list_loaded;
	private SpUtil sp;

	// 取消某个电站的收藏
	private void deleteCollection() {
		new Thread(new Runnable() {

			public void run() {

				// Assigns the sp field from the worker thread. The user id read here and
				// picked_station_id together form the removal request.
				sp = new SpUtil(mContext);
				String infoStr = sp.getString(Constant.USER_INFO);
				UserInfomation user = JSON.parseObject(infoStr,
						UserInfomation.class);
				String userId = user.getId();

				String str_two = HttpUrlConection.getInstance()
						.GetCollection_cancel(HttpUrlConection.TOKEN, picked_station_id,userId);
				if (str_two.equals("网络异常")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} else {
					Gson gson = new Gson();
					Collection_cancelBean bean = gson.fromJson(str_two,
							Collection_cancelBean.class);
					Message m = new Message();
					m.what = 8;
					m.obj = bean;
					handler.sendMessage(m);
				}

			}
		}).start();
	}

	// 获取收藏列表
	private void GetCollec_lists() {

		new Thread(new Runnable() {
			public void run() {
				// A new SpUtil is built on each call, so the user id is whatever is stored at
				// request time.
				SpUtil sp = new SpUtil(mContext);
				String infoStr = sp.getString(Constant.USER_INFO);
				UserInfomation user = JSON.parseObject(infoStr,
						UserInfomation.class);
				String userId = user.getId();
				String str = HttpUrlConection.getInstance()
						.GetCollection_lists(HttpUrlConection.TOKEN, userId);
				// A reply equal to the failure text is posted as code 2 instead of being parsed as
				// a list.
				if (str.equals("网络异常")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} else {
					Gson gson = new Gson();
					Collection_listsBean bean = gson.fromJson(str,
							Collection_listsBean.class);
					Message m = new Message();
					m.what = 7;
					m.obj = bean;
					handler.sendMessage(m);
				}

			}
		}).start();
	}

	private ImageView imageView;

	public void title_back() {
		imageView = (ImageView) findViewById(R.id.b_back);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		// The key event is still passed on after finish.
		return super.onKeyDown(keyCode, event);
	}

}
