/*
 * Signs a user in by phone number and password, optionally with the phone prefilled from the
 * "phone" extra. Input is checked on the UI thread, then the credentials go to UserApi.login on a
 * task given to MyApplication.submit. On success the returned user record is saved as JSON under
 * Constant.USER_INFO, the home screen opens, this screen finishes, and the user id is passed to
 * AUtils.setAlias. Other taps open registration or password recovery. The static startActivity
 * lets other screens return here with a phone number, as RegistActivity does after registering.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welberel.charge.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.welberel.charge.util.AUtils;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_regitst;
	private TextView tv_foget_psw;
	private EditText et_phone;
	private EditText et_psw;
	private Button bt_login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitle();
		// findViews must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		findViews();
		// init writes into et_phone, so it has to come after findViews has assigned it.
		init();
		setListner();
	}
	private void findViews(){
		tv_regitst = (TextView) findViewById(R.id.activity_login_tv_regist);
		tv_foget_psw = (TextView) findViewById(R.id.activity_login_tv_foget_psw);
		et_phone = (EditText) findViewById(R.id.activity_login_et_phone);
		et_psw = (EditText) findViewById(R.id.activity_login_et_psw);
		bt_login = (Button) findViewById(R.id.activity_login_bt_login);
	}
	private void init(){
		// The extra is the one put by startActivity(Class, String); when it is missing or empty
		// the phone field stays blank.
		String phone = getIntent().getStringExtra("phone"); 
		
		if(!TextUtils.isEmpty(phone)){
			et_phone.setText(phone);
		}
	}
	private void setListner(){
		tv_regitst.setOnClickListener(this);
		tv_foget_psw.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}
	@Override
	public void setTitle() {
		((TextView)findViewById(R.id.title)).setText(R.string.login_title);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_login_tv_regist:
			RegistActivity.startActivity(RegistActivity.class);
			break;
		case R.id.activity_login_tv_foget_psw:
			String phone = et_phone.getText().toString();
			// Password recovery needs a phone number to pass on, so an empty field stops here with
			// a prompt.
			if(TextUtils.isEmpty(phone) ){
				UIUtil.toastShort(getString(R.string.input_phone));
				return;
			}
			FindPswActivity.startActivity(phone);
			break;
		case R.id.activity_login_bt_login:
			login();
			
			
			break;
		default:
			break;
		}
	}
	private void login(){
		final String phone = et_phone.getText().toString();
		final String psw = et_psw.getText().toString();
		
		// Checks run in order and only the first failure is shown; for example, an empty phone
		// reports shoujihao_error even when the password is also empty.
		if(TextUtils.isEmpty(phone) ){
			UIUtil.toastShort(getString(R.string.shoujihao_error));
		}else if(!MiscUtil.isMobileNO(phone)){
			UIUtil.toastShort(getString(R.string.shoujihao_geshierror));
		} else if(TextUtils.isEmpty(psw) ){
			UIUtil.toastShort(getString(R.string.psw_nonull));
		}else{
			// The progress dialog opens before the background task and is dismissed in its finally
			// block, so it closes after success, a server error or an exception.
			final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
			MyApplication.submit(new Runnable() {
				
				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("password", psw);
					try{
						final ApiResponse res = api.login(params);
						if(res.isSuc()){
							SpUtil sp = new SpUtil(getApplicationContext());
							UserInfomation info = res.get(UserInfomation.class);
							// Copies the image value into image_web before the record is stored.
							info.setImage_web(info.getImage());
							// ModifyPhoneActivity and ModifyPswActivity parse this stored JSON to
							// get the user id.
							sp.putString(Constant.USER_INFO, JSON.toJSONString(info));
							HomeActivity.startActivity();
							// Finishing removes the login screen, so pressing back from home does
							// not return here.
							finish();
							String uid = info.getId();
							AUtils.setAlias(uid);
							
						}else{
							UIUtil.toastShort(res.getMessage());
						}
					}catch(Exception e){
						e.printStackTrace();
						UIUtil.toastShort(e.getMessage());
					}finally{
						pd.dismiss();
					}
				}
			});	
		}
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the task, the
	 * activities above it are removed. The "phone" extra is what init reads.
	 */
	public static <T> void startActivity(Class<T> clazz,String phone) {
		Intent intent = new Intent(MyApplication.currentAcivity, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("phone", phone);
		MyApplication.currentAcivity.startActivity(intent);
	}
}
