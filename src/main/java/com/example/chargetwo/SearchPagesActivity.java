package com.example.chargetwo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.echongdian.charge.R;
import com.example.chargetwo.adapter.SearchAdapter;
import com.example.chargetwo.datastorage.SousuoDatastorageSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchPagesActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private EditText search_EditT;
	private ListView listView_search;
	private SearchAdapter adapter;
	private List<String> lists = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpages);
		search_EditT = (EditText) findViewById(R.id.search_EditT);
		showInput(this, search_EditT);
		listView_search = (ListView) findViewById(R.id.listView_search);
		listView_search.setOnItemClickListener(this);
		findViewById(R.id.b_back).setOnClickListener(this);
		adapter = new SearchAdapter(lists, SearchPagesActivity.this);
		listView_search.setAdapter(adapter);
		try {
			showOnuse();// 显示最近使用过的
		} catch (Exception e) {
			listView_search.setVisibility(View.GONE);
		}
		search_EditT.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				lists.clear();
				String str_tag = search_EditT.getText().toString();
				if (str_tag != null && !str_tag.equals("")) {
					// 文字发生变化执行的操作
					// 每次都清除list 然后重写装载。
					listView_search.setVisibility(View.VISIBLE);//让list显示出来
					try {
						for (int i = 0; i < SousuoDatastorageSingleton.lists
								.size(); i++) {
							// 取出当前的数据进行匹配
							String name = SousuoDatastorageSingleton.lists
									.get(i);
							// 判断数据是否包含str_tag
							boolean matches = name.contains(str_tag);
							// 如果包含就存入集合，否则过滤掉。
							if (matches == true) {
								lists.add(name);
							}
						}
					} catch (Exception e) {
						listView_search.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();

				} else {
					try {
						showOnuse();// 显示最近使用过的
					} catch (Exception e) {
						listView_search.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MainActivity.markerInList_position = lists.get(position);
		// 用全局变量传递
		boolean already_used = false;// 用于判断是否包含其中，用于去重
		for (int i = 0; i < SousuoDatastorageSingleton.lists_onuse.size(); i++) {
			already_used = SousuoDatastorageSingleton.lists_onuse.get(i).equals(
					MainActivity.markerInList_position);// 判断onuse里是否已有该项
			if (already_used == true) {
				break;
			}
		}
		if (already_used == false) {
			SousuoDatastorageSingleton.lists_onuse
					.add(MainActivity.markerInList_position);
		}
		hideInput(this, search_EditT);
		finish();
	}

	private void showOnuse() {
		if (SousuoDatastorageSingleton.lists_onuse.size() > 0)
		{
			listView_search.setVisibility(View.VISIBLE);
			for (int i = 0; i < SousuoDatastorageSingleton.lists_onuse.size(); i++) {
				lists.add(SousuoDatastorageSingleton.lists_onuse.get(i));
			}
			adapter.notifyDataSetChanged();
		} else {
			// 不让listview显示出来
			listView_search.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_back:
			hideInput(this, search_EditT);
			finish();
			break;

		default:
			break;
		}
	}

	/** 隐藏输入法 */
	private void hideInput(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 显示输入法 */
	private void showInput(Context context, final View view) {
		view.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) SearchPagesActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				// 只执行一次，结束计时器的线程
				timer.cancel();
			}
		}, 300);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
