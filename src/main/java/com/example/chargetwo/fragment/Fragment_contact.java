/*
 * Loads and shows the comments for one charging station page by page, and lets a logged-in user
 * post a new one. fetchData and the report button each start a worker thread that calls the shared
 * HTTP client and parses the JSON reply with Gson. Each worker then hands the result to the
 * handler field as a Message: what 1 carries a page of comments, 7 the result of a post and 2 a
 * network error. The handler runs on the main thread and appends each page to mlist, which the
 * adapter shows. After a successful post it empties the list, resets page and fetches again from
 * the first page.
 */
package com.example.chargetwo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.adapter.ContactAdapter;
import com.example.chargetwo.bean.ContactBean;
import com.example.chargetwo.bean.ContactInfomation;
import com.example.chargetwo.bean.ContactReportBean;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.httpclient.HttpUrlConection;
import com.example.chargetwo.util.AlertDialog;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Fragment_contact extends Fragment {
	private ListView lv;
	private ContactAdapter mcontactAdapter;
	private EditText contact_write;
	private boolean isLogin;
	private String info;
	private SpUtil sp;
	private String charged_id;
	private RelativeLayout momo_qian;
	private List<ContactInfomation> mlist = new ArrayList<ContactInfomation>();
	/**
	 * fetchData increments before each request, so the first request asks for page 1 and every
	 * later call asks for the next page; after a posted comment the list starts again at page 1.
	 */
	private int page = 0;
	private String  pageSize = "";
	
	public Fragment_contact() {
	}

	/** The station id goes into the arguments, which a recreated fragment gets back. */
	public Fragment_contact(String charged_id){
		Bundle args = new Bundle();
		args.putString("charged_id", charged_id);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the one-argument constructor sets arguments, so the fragment must be created
		// through it or restored from a saved state.
		charged_id = getArguments().getString("charged_id");
		info = MiscUtil.getUserInfoJson();
		sp = new SpUtil(getActivity());
		// Login state is decided once, from the stored user-info JSON, and is not rechecked while
		// the fragment lives.
		if(TextUtils.isEmpty(info)){
			isLogin = false;
		}
		else{
			isLogin = true;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact,container,false);
		contact_write = (EditText) view.findViewById(R.id.contact_write);
		Button report_btn = (Button) view.findViewById(R.id.report_btn);
		momo_qian = (RelativeLayout) view.findViewById(R.id.momo_hand);
		
		// The reply can only reach the handler after onCreateView returns, because the handler
		// runs on this same main thread, so mcontactAdapter below is set before any page is
		// appended.
		fetchData();
		
		report_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogin==false){
					new AlertDialog(getActivity()).builder()
					.setMsg("请登录后再发表评论")
						.setNegativeButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
							}
						}).show();
					
				}else{
					// The text is read here on the main thread so that the worker never touches
					// the view; empty text is sent as is.
					final String contact_edit = contact_write.getText().toString();
					new Thread(new Runnable(){
						public void run(){
							sp = new SpUtil(getActivity());
							// The user id comes from the USER_INFO entry parsed with fastjson,
							// while login state came from MiscUtil.
							String infoStr = sp.getString(Constant.USER_INFO);
							
							UserInfomation user = JSON.parseObject(infoStr, UserInfomation.class);
							String userId=user.getId();
							String str = HttpUrlConection.getInstance().GetContactfa(HttpUrlConection.TOKEN,charged_id,contact_edit,userId);
							// The client reports failure by returning this exact string instead of
							// throwing, so any other reply is parsed as JSON.
							if(str.equals("网络异常")){
								Message m = new Message();
								m.what = 2;
								handler.sendMessage(m);
							}
							else{
							Gson gson = new Gson();
							ContactReportBean bean = gson.fromJson(str, ContactReportBean.class);
							Message m = new Message();
							m.what = 7;
							m.obj = bean;
							handler.sendMessage(m);
							}
						}
					}).start();
				}
			}
		});
		lv = (ListView) view.findViewById(R.id.contact_listview);
		mcontactAdapter = new ContactAdapter(mlist, getActivity());
		lv.setAdapter(mcontactAdapter);
		
		return view;
	}
	
	private void fetchData(){
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				page += 1;
				// An empty pageSize string is sent unchanged.
				String str = HttpUrlConection.getInstance().GetContact(HttpUrlConection.TOKEN,charged_id,String.valueOf(page),pageSize);
				if(str.equals("网络异常")){
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				}
				else{
					Gson gson = new Gson();
					
					ContactBean bean = gson.fromJson(str, ContactBean.class);
					Message m = new Message();
					m.what = 1;
					m.obj = bean;
					handler.sendMessage(m);
				}
			}
		}).start();
	}
	
	/**
	 * The handler is bound to the thread that creates the fragment, so all view updates happen
	 * here and not on the worker threads. A reply that arrives after the fragment left its
	 * screen is dropped.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			if(msg.what == 1){
				ContactBean bean_obj = (ContactBean) msg.obj;
				String status = bean_obj.getStatus();
				// The status text must be an integer. Status 1 appends the page, -1 shows the
				// momo_hand layout, and any other value changes nothing. For example, two pages of
				// 10 comments leave mlist with 20 entries.
				switch (Integer.parseInt(status)) {
				case 1:
					List<ContactInfomation> info = bean_obj.getInfo();
					// A page whose info is null leaves the list and adapter untouched.
					if(info != null){
						mlist.addAll(info);
						mcontactAdapter.notifyDataSetChanged();
					}
					
					break;
				case -1:
					momo_qian.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			else if(msg.what == 7){
				ContactReportBean report_bean = (ContactReportBean) msg.obj;
				String status_two = report_bean.getStatus();
				switch (Integer.parseInt(status_two)) {
				case 1:
					String message = report_bean.getMessage();
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					contact_write.setText("");
					mcontactAdapter.clearList();
					momo_qian.setVisibility(View.GONE);
					// The new adapter wraps the same mlist object that fetchData's replies are
					// appended to.
					mcontactAdapter = new ContactAdapter(mlist, getActivity());
					lv.setAdapter(mcontactAdapter);
					// the list starts again from its first page
					page = 0;
					fetchData();
					// fetchData is asynchronous, so this redraws the list before the first page
					// arrives; that page shows when its what-1 message is handled.
					mcontactAdapter.notifyDataSetChanged();
					

					break;
				default:
					break;
				}
			}
			else if(msg.what == 2){
				// Both the fetch thread and the post thread send what 2, so one dialog covers
				// either failure.
				new AlertDialog(getActivity()).builder()
				.setMsg("网络异常，请检查网络")
					.setNegativeButton("确定", new View.OnClickListener() {
						public void onClick(View v) {
						}
					}).show();
			}
		};
	};


	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
