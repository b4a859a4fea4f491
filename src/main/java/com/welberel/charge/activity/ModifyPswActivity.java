/*
 * Changes the signed-in user's password. The old password and the new one entered twice are
 * checked on the UI thread, then the old password, the new one and the stored user id go to
 * UserApi.update_password on a background task. The user id is read from the JSON that
 * LoginActivity stored under Constant.USER_INFO. A progress dialog covers the call and is
 * dismissed in finally. The screen finishes on success, and the server message is shown in both
 * outcomes.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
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
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.util.HashMap;
import java.util.Map;

public class ModifyPswActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_old_psw;
	private EditText et_new_psw;
	private EditText et_new_psw2;
	private Button bt_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_psw);
		super.onCreate(savedInstanceState);
		setTitle();
		findViews();
		// setListner uses bt_submit, so it must run after findViews.
		setListner();
	}
	private void findViews(){
		et_old_psw = (EditText) findViewById(R.id.activity_modify_psw_et_old_psw);
		et_new_psw = (EditText) findViewById(R.id.activity_modify_psw_et_new_psw);
		et_new_psw2 = (EditText) findViewById(R.id.activity_modify_psw_et_new_psw2);
		bt_submit = (Button) findViewById(R.id.activity_update_psw_bt_submit);
	}
	private void setListner(){

		bt_submit.setOnClickListener(this);
	}
	@Override
	public void setTitle() {
		((TextView)findViewById(R.id.title)).setText(R.string.modify_psw);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the submit button has this listener, so it is the only case that does anything.
		case R.id.activity_update_psw_bt_submit:
			modifyPsw();
			break;
		default:
			break;
		}
	}
	private void modifyPsw(){
		SpUtil sp = new SpUtil(this);
		String infoStr = sp.getString(Constant.USER_INFO);
		// The stored user record is parsed on every tap, before any input check.
		UserInfomation info = JSON.parseObject(infoStr,UserInfomation.class);
		final String userId = info.getId();
		final String oldPsw = et_old_psw.getText().toString();
		final String newPsw = et_new_psw.getText().toString();
		final String newPsw2 = et_new_psw2.getText().toString();

		// Checks run in order and only the first failure is shown; for example, old "a", new "b"
		// and confirm "c" pass the emptiness checks and then report psw_error.
		if(TextUtils.isEmpty(oldPsw) ){
			UIUtil.toastShort(getString(R.string.oldpsw_error));
		}else if(TextUtils.isEmpty(newPsw) ){
			UIUtil.toastShort(getString(R.string.newpsw_error));
		}else if(TextUtils.isEmpty(newPsw2) ){
			UIUtil.toastShort(getString(R.string.newpsw2_error));
		}else if(!newPsw.equals(newPsw2) ){
			UIUtil.toastShort(getString(R.string.psw_error));
		}else{
			final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
			MyApplication.submit(new Runnable() {

				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					// Only newPsw is sent, because at this point it equals newPsw2.
					params.put("old_password", oldPsw);
					params.put("new_password", newPsw);
					params.put("userId", userId);
					try{
						ApiResponse res = api.update_password(params);
						if(res.isSuc()){
							finish();
						}
						// The message is shown for both success and failure, after finish when the
						// call succeeded.
						UIUtil.toastShort(res.getMessage());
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
}
