/*
 * Shows entries grouped by their first letter in an expandable list, lets the user jump to a group
 * from a side letter index, and returns the tapped entry to the caller. initData fills the group
 * and child lists, either from a JSON string cached in SpUtil or, when that is empty, from
 * UserApi.lists on a background task whose result is cached and then handed to the main thread.
 * showTelList sorts the entries, buckets them into group and child at matching indices, then posts
 * a refresh that also expands every group. The inner adapter reads both lists directly, so they
 * must stay the same length and in step.
 */
package com.welberel.charge.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welberel.charge.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.welberel.charge.bean.QHbean;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.welberel.charge.view.SideBar;
import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// 选择区号
public class ChooseQHActivity extends ExpandableListActivity implements
		SideBar.OnTouchingLetterChangedListener {

	// 组
	List<String> group;
	// 子类
	List<List<QHbean>> child;

	/**
	 * Built in onCreate after initData has run; showTelList touches it only inside a posted
	 * runnable.
	 */
	private ExpandableListAdapter expandableAdapter;
	private ExpandableListView expandableListView;

	SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.currentAcivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_qh);
		// initData must come before the adapter is set because on the cached path it fills group
		// and child at once; the notifyDataSetChanged this needs is posted, so it runs after
		// onCreate has finished wiring the list.
		initData();
		setTitle();
		expandableListView = getExpandableListView();
		expandableAdapter = new ExpandableListAdapter();
		sidebar = (SideBar) findViewById(R.id.sidebar);
		sidebar.setOnTouchingLetterChangedListener(this);
		expandableListView.setAdapter(expandableAdapter);
		expandableListView.setCacheColorHint(Color.TRANSPARENT);
		// 不使用自带的控件，使用自己设定控件
		expandableListView.setGroupIndicator(null);
		// 不能点击group
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group header never collapses it.
				return true;
			}
		});

		// 全部展开
		int count = expandableListView.getCount();
		// Expands whatever is already loaded; on the network path the lists are still empty here,
		// so showTelList expands the groups again once data arrives.
		for (int i = 0; i < count; i++) {
			expandableListView.expandGroup(i);
		}

		// 点击事件
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(android.widget.ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {
				QHbean qh = (QHbean) expandableAdapter.getChild(groupPosition,
						childPosition);
				String str_letter = qh.getFirstletter();
				String str_name = qh.getName();
				// 返回数据
				Intent intent = new Intent();
				// The caller gets the entry's name followed by its first letter as "result" and
				// its id as "type", under result code 4.
				intent.putExtra("result", str_name + str_letter);
				intent.putExtra("type", qh.getId());
				setResult(4, intent);

				// 关闭当前activity
				finish();
				return false;
			}

		});

		findViewById(R.id.activity_qh_bt_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.title_iv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// Assigned last, but onTouchDown and onTouchUp read it, so it must be set before the
		// sidebar is touched.
		center_letter_tv=(TextView) findViewById(R.id.center_letter_tv);
	}

	public void setTitle() {
		((TextView) findViewById(R.id.title))
				.setText(R.string.modify_phone);
	}

	/**
	 * 获取区号列表，优先读取缓存，否则网络请求
	 */
	private void initData() {
		sp = new SpUtil(this);
		group = new ArrayList<String>();
		child = new ArrayList<List<QHbean>>();
		String telListInfo = sp.getString(Constant.TEL_LIST_INFO);
		// The network path stores res.getInfo() under this same key, so a later visit parses that
		// stored string with JSON.parseArray and makes no request.
		if (!TextUtils.isEmpty(telListInfo)) {
			List<QHbean> infos = JSON.parseArray(telListInfo, QHbean.class);
			showTelList(infos);
		} else {
			MyApplication.submit(new Runnable() {
				@Override
				public void run() {
					UserApi api = new UserApi();
					try {
						ApiResponse res = api.lists(null);
						if (res.isSuc()) {
							// Cached before the list is parsed, so later openings of the screen
							// read from SpUtil instead of calling the server.
							sp.putString(Constant.TEL_LIST_INFO, res.getInfo());
							final List<QHbean> infos = res.getList(QHbean.class);
							// The lists the adapter reads are filled on the main thread.
							MyApplication.post(new Runnable() {
								@Override
								public void run() {
									showTelList(infos);
								}
							});
							
						} else {
							// On failure nothing is added to group or child, so the list stays
							// empty.
							UIUtil.toastShort(res.getMessage());
						}
					} catch (Exception e) {
						UIUtil.toastShort(e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void showTelList(List<QHbean> infos) {
		// Null or empty input leaves group and child untouched and posts no refresh.
		if (infos == null || infos.size() == 0) {
			return;
		}
		
		// 按firstletter排序
		Collections.sort(infos,new Comparator<QHbean>() {
			
			@Override
			public int compare(QHbean lhs, QHbean rhs) {
				// Sorting first is what makes the grouping below produce groups in sorted order:
				// entries with letters C, A, A yield group A with two entries, then group C.
				return lhs.getFirstletter().compareTo(rhs.getFirstletter());
			}
		});

		// LinkedHashMap keeps keys in insertion order, which after the sort is the sorted letter
		// order.
		Map<String, List<QHbean>> retMap = new LinkedHashMap<String, List<QHbean>>();
		for (QHbean bean : infos) {
			String firstLetter = bean.getFirstletter();
			List<QHbean> beans = retMap.get(bean.getFirstletter());
			if (beans == null) {
				beans = new ArrayList<QHbean>();
				retMap.put(firstLetter, beans);
			}
			beans.add(bean);
		}

		// Each key and its bucket are appended together through addInfo, keeping group and child
		// index-aligned; nothing is cleared first, so each call appends to what is already there.
		Iterator<String> iter = retMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			addInfo(key, retMap.get(key));
		}

		// Posted, because on the cached path this runs in onCreate before the adapter exists.
		MyApplication.post(new Runnable() {
			@Override
			public void run() {
				// Runs after any earlier onCreate work has set the adapter, and expands all groups
				// again because the expansion loop in onCreate saw no data on the network path.
				expandableAdapter.notifyDataSetChanged();
				// 网络数据到达时 onCreate 中的展开已执行过，这里再全部展开
				for (int i = 0; i < group.size(); i++) {
					expandableListView.expandGroup(i);
				}
			}
		});

	}

	/**
	 * The only place group and child grow, always by one entry each, which keeps a group's title
	 * and its children at the same index.
	 */
	private void addInfo(String groupStr, List<QHbean> childList) {
		group.add(groupStr);
		child.add(childList);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// 二级目录的适配器
	class ExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Also used by the child click listener to fetch the tapped QHbean.
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The group size is passed along so the row can tell whether it is the last child.
			int childCount = child.get(groupPosition).size();
			QHbean qh = child.get(groupPosition).get(childPosition);
			return getGenericChildView(qh, childPosition, childCount);
		}

		private View getGenericChildView(QHbean qh, int childPos, int childCount) {
			// A fresh view is inflated for every row, and convertView is not used.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_qh_child, null);
			TextView tv_country_name = (TextView) view
					.findViewById(R.id.item_qh_child_tv_country_name);
			TextView tv_country_num = (TextView) view
					.findViewById(R.id.item_qh_child_tv_country_num);
			ImageView iv_divider_child = (ImageView) view
					.findViewById(R.id.item_qh_child_iv_divider_child);
			ImageView iv_divider_group = (ImageView) view
					.findViewById(R.id.item_qh_child_iv_divider_group);
			tv_country_name.setText(qh.getName());
			tv_country_num.setText("");
			// 判断是否在该组的子项中是否是最后一项
			if (childPos == childCount - 1) {
				iv_divider_child.setVisibility(View.GONE);
				iv_divider_group.setVisibility(View.VISIBLE);
			} else {
				iv_divider_child.setVisibility(View.VISIBLE);
				iv_divider_group.setVisibility(View.GONE);
			}
			return view;
		}

		private View getGenericView(String title) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_qh_group, null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.item_qh_group_tv_title);
			tv_title.setText(title);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String title = group.get(groupPosition);
			return getGenericView(title);
		}

		// 子项是否可选中，如果需要设置子项的点击事件，需要返回true
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}

	// 右侧索引滑动做的操作
	private SideBar sidebar;

	/**
	 * 滑动到右边的索引区域，对应目录显示在中间
	 */
	@Override
	public void onTouchingLetterChanged(String str) {
		// Non-blank letters are upper-cased before the lookup, so a lower-case letter from the
		// sidebar matches only an upper-case group key.
		if (str != null && str.trim().length() != 0) {
			str = str.toUpperCase(Locale.getDefault());
		}

		int index = group.lastIndexOf(str); // 目录存在
		// lastIndexOf returns -1 when no group has that letter, and the current selection is then
		// left as it is.
		if (index != -1) {
			expandableListView.setSelectedGroup(index);
		}
	}
	
	private TextView center_letter_tv;
	@Override
	public void onTouchDown(String letter) {
		// Shows the touched letter in the centre overlay until onTouchUp hides it again.
		center_letter_tv.setVisibility(View.VISIBLE);
		center_letter_tv.setText(letter);
	}

	@Override
	public void onTouchUp() {
		center_letter_tv.setVisibility(View.INVISIBLE);
	}
}
