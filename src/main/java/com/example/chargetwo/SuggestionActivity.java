package com.example.chargetwo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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

/*
 * 
 * 意见反馈
 * 
 * 
 */
public class SuggestionActivity extends SwipeBackActivity implements
		View.OnClickListener{
	// 获取控件
	private Button button_sub;
	private EditText feedback_content;
	private Context mContext;// 上下文
	private ImageView image;
	private String info;
	private boolean isLogin;
	private UserInfomation userInfo;
	private SpUtil sp;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.suggestion_activity);
		super.onCreate(savedInstanceState);
		mContext=this;
		info = MiscUtil.getUserInfoJson();
		sp=new SpUtil(mContext);
		if (TextUtils.isEmpty(info)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		initView();
	}


	public void initView() {
		image = (ImageView) findViewById(R.id.b_back);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		button_sub = (Button) findViewById(R.id.feedback_submit);
		image.setOnClickListener(this);
		button_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
// 判断点击的是那个控件 确定点击哪一个控件
		switch (v.getId()) {
		case R.id.b_back:// 返回
			finish();
			break;
		case R.id.feedback_submit:
			final String sug_str = feedback_content.getText().toString();
             if(isLogin){
            	 new Thread(new Runnable() {
					
					@Override
					public void run() {
						String infoStr = sp.getString(Constant.USER_INFO);
				    	UserInfomation info=	JSON.parseObject(infoStr,UserInfomation.class);
				    	 String userId=info.getId();
						String str = HttpUrlConection.getInstance().GetSuggestion(HttpUrlConection.TOKEN, userId, sug_str);
						
						 if(str.equals("网络异常")){
						    	Message m=new Message();
					 		    m.what=2;
					 		    handler.sendMessage(m);
					    }else{
					    	Gson gson=new Gson();
					    	SuggestionBean bean=gson.fromJson(str, SuggestionBean.class);
					    	Message m=new Message();
					    	m.what=8;
					    	m.obj=bean;
					    	handler.sendMessage(m);
					    }
						
					}
				}).start();
             }else{
            	 Toast.makeText(mContext, "请登录后反馈意见", Toast.LENGTH_SHORT).show();
             }
			break;
		default:
			break;
		}
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==8){
				SuggestionBean reply=(SuggestionBean)msg.obj;
				String status=reply.getStatus();
				switch (Integer.parseInt(status)) {
				case -888:
				    Toast.makeText(mContext, "反馈意见不能为空", Toast.LENGTH_SHORT).show();
				    break;
				case 1:
                   String mess=reply.getMessage();
                   feedback_content.setText(" ");
				   Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();//提示成功
				   break;
				}
			}else if(msg.what==2){
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
