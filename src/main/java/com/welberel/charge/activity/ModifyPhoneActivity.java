/*
 * Lets the signed-in user enter a new phone number and a value picked on ChooseQHActivity, then
 * sends both with the stored user id to UserApi.update_phone on a background task. The picker is
 * started for a result, and onActivityResult copies its "result" extra into tv_qh and its "type"
 * extra into the type field that modifyPhone later sends. A text watcher shows the delete icon
 * only while the phone field has text, and tapping that icon clears the field. On success the
 * screen finishes, and the server message is shown in either case.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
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

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_qh;
	private ImageView iv_del;
	/**
	 * Stays null until onActivityResult sets it, and is sent as the "type" parameter.
	 */
	private String type;
	private TextView et_new_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_phone);
		super.onCreate(savedInstanceState);
		setTitle();
		findViewById(R.id.activity_modify_phone_rl_choose_qh).setOnClickListener(this);
		findViewById(R.id.activity_modify_phone_bt_next).setOnClickListener(this);
		iv_del = (ImageView) findViewById(R.id.activity_modify_phone_iv_del);
		iv_del.setOnClickListener(this);
		tv_qh = (TextView) findViewById(R.id.activity_modify_phone_tv_qh);
		et_new_phone = (TextView) findViewById(R.id.activity_modify_phone_et_new_phone);
		et_new_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-reads the field rather than using s; both hold the same text at this point.
				String str = et_new_phone.getText().toString();
				if(TextUtils.isEmpty(str)){
					// GONE hides the icon and frees its layout space, so an empty field shows no
					// delete control.
					iv_del.setVisibility(View.GONE);
				}else{
					iv_del.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void setTitle() {
		((TextView)findViewById(R.id.title)).setText(R.string.modify_phone);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_modify_phone_rl_choose_qh:
			Intent intent=new Intent(ModifyPhoneActivity.this,ChooseQHActivity.class);
			// Uses request code 0. onActivityResult does not check the request or result code, so
			// any returned intent updates the state.
			startActivityForResult(intent,0);
			break;
		case R.id.activity_modify_phone_iv_del:
			et_new_phone.setText("");
			break;
		case R.id.activity_modify_phone_bt_next:
			modifyPhone();
			break;
		default:
			break;
		}
	}
	private void modifyPhone(){
		SpUtil sp = new SpUtil(this);
		// The user id comes from the JSON that LoginActivity stored under Constant.USER_INFO.
		String infoStr = sp.getString(Constant.USER_INFO);
		UserInfomation info = JSON.parseObject(infoStr,UserInfomation.class);
		final String userId = info.getId();
		final String phone = et_new_phone.getText().toString();

		// The only check is for emptiness; unlike login and registration, the format is not
		// checked with MiscUtil.isMobileNO.
		if(TextUtils.isEmpty(phone) ){
			UIUtil.toastShort(getString(R.string.shoujihao_error));
		}else{
			final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
			MyApplication.submit(new Runnable() {

				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("type", type);
					params.put("userId", userId);
					try{
						ApiResponse res = api.update_phone(params);
						if(res.isSuc()){
							// The server message is still shown after finish, whether the update
							// succeeded or not.
							finish();
						}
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker closes without setting a result, for example when back is
		// pressed.
		if(data!=null){
			// type is overwritten even when result is empty, but tv_qh changes only when result
			// has text.
			String result=data.getExtras().getString("result");
			type = data.getExtras().getString("type");
			if(!TextUtils.isEmpty(result))
				tv_qh.setText(result);
		}
	}
}
