/*
 * Form for submitting a new charging-site entry through eight text fields. Login state is fixed in
 * onCreate from MiscUtil.getUserInfoJson. When logged in, submit starts a plain thread that reads
 * the stored user record, sends the form with the user's id, name and phone through
 * HttpUrlConection.GetQu_kai, and passes the outcome to handler. Message code 2 means the
 * network-error text came back, and code 8 carries the parsed SuggestionBean. handler clears the
 * form on status 1 and shows the reply message.
 */
package com.example.chargetwo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.bean.SuggestionBean;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.httpclient.HttpUrlConection;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.google.gson.Gson;

public class KaiHuangActivity extends SwipeBackActivity implements
		OnClickListener {
	private Context mContext;
	private boolean isLogin;
	private ImageView i_back;
	private SpUtil sp;
	private EditText zhan_p;
	private EditText charge_weizhi;
	private EditText kuai_chong_num;
	private EditText pu_chong_num;
	private EditText ting_f;
	private EditText dian_feis;
	private EditText service_s;
	private EditText gongying_sd;
	private Button activity_qu_btn;
	/**
	 * Hold the form values from the most recent click; the background thread reads them and may
	 * rewrite sk_kuai and sk_pu.
	 */
	String sk_weizhi = null;String  sk_kuai  = null;String sk_pu  = null;
	String sk_zhan_p  = null;String  sk_ting =null; String sk_dian =null;
	String sk_service  = null; String sk_gong = null;
	private String info;// 设置用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.kaihuang);
		super.onCreate(savedInstanceState);
		mContext = this;
		// isLogin is computed only here, so logging in while this screen exists has no effect
		// until it is created again.
		info = MiscUtil.getUserInfoJson();
		sp = new SpUtil(mContext);
		if (TextUtils.isEmpty(info)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		initView();

	}

	private void initView() {
		i_back = (ImageView) findViewById(R.id.b_back_op_s);
		charge_weizhi = (EditText) findViewById(R.id.charge_weizhi);
		kuai_chong_num = (EditText) findViewById(R.id.kuai_chong_num);
		pu_chong_num = (EditText) findViewById(R.id.pu_chong_num);
		zhan_p = (EditText) findViewById(R.id.zhan_p);
		ting_f = (EditText) findViewById(R.id.ting_f);
		dian_feis = (EditText) findViewById(R.id.dian_feis);
		service_s = (EditText) findViewById(R.id.service_s);
		gongying_sd = (EditText) findViewById(R.id.gongying_sd);
		activity_qu_btn = (Button) findViewById(R.id.activity_qu_btn);
		i_back.setOnClickListener(this);
		activity_qu_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_back_op_s:
			finish();
			break;
		case R.id.activity_qu_btn:
			// Read on the UI thread before the worker starts, so the thread sees the text as it
			// was at the moment of the click.
			sk_weizhi = charge_weizhi.getText().toString();
			sk_kuai =  kuai_chong_num.getText().toString();
			sk_pu = pu_chong_num.getText().toString();
			sk_zhan_p = zhan_p.getText().toString();
			sk_ting  = ting_f.getText().toString();
			sk_dian  =dian_feis.getText().toString();
			sk_service  =service_s.getText().toString();
			sk_gong = gongying_sd.getText().toString();
			
			
			if (!isLogin) {

				Toast.makeText(mContext, "请登录后再开荒", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// An exact "0" in either charger-count field is sent as 无; "00" or " 0"
						// pass through unchanged.
						if(sk_kuai.equals("0")){
							sk_kuai = "无";
						}
						if(sk_pu.equals("0")){
							sk_pu = "无";
						}
						// The user id, name and phone come from the SpUtil entry under Constant.USER_INFO, which
						// LoginActivity writes, not from the info string read in onCreate.
						String infoStr = sp.getString(Constant.USER_INFO);
						UserInfomation info = JSON.parseObject(infoStr,
								UserInfomation.class);
						String userId = info.getId();
						
						String str = HttpUrlConection.getInstance().GetQu_kai(HttpUrlConection.TOKEN, userId, info.getName(), sk_weizhi,sk_kuai , sk_pu, sk_ting, info.getPhone(),sk_dian,sk_zhan_p,sk_service,sk_gong);
						
						
						
						// The request returns this literal text instead of JSON when it fails, and
						// the same text is shown by handler for code 2.
						if (str.equals("网络异常")) {
							Message m = new Message();
							m.what=2;
							
							handler.sendMessage(m );
						
						} else {
							Gson gson = new Gson();
							// The reply is parsed with Gson, while the stored user record above is
							// parsed with fastjson.
							SuggestionBean bean = gson.fromJson(str,SuggestionBean.class);
							Message m = new Message();
							m.what = 8;m.obj = bean;
							
							handler.sendMessage(m );
						}

					}

				}).start();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Handles only codes 8 and 2; any other code is ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
				if (msg.what == 8){
					SuggestionBean reply = (SuggestionBean) msg.obj;
			
				String mess = reply.getMessage();
				String status = reply.getStatus();	
				// Status 1 means success and -888 means required fields are missing; any other
				// status shows nothing.
				switch (Integer.parseInt(status)) {
				case 1:
					// Fields are reset to a single space rather than empty, so an untouched field
					// sends " " on the next submit.
					charge_weizhi.setText(" ");
					kuai_chong_num.setText(" ");
					pu_chong_num.setText(" ");
					zhan_p.setText(" ");
				    ting_f.setText(" ");
					dian_feis.setText(" ");
					service_s.setText(" ");
					gongying_sd.setText(" ");
					Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
					break;
				case -888:
					Toast.makeText(mContext, "必填项请填写完整", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
			else if(msg.what == 2){
				
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				
			}
		};
		
		
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a held Back key calls finish; the event is then passed on to
		// super as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.finish(); // 此处一定要调用finish()方法
		}
		return super.onKeyDown(keyCode, event);
	}

}
