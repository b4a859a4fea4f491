package com.example.chargetwo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.welberel.charge.activity.BaseActivity;
import com.example.chargetwo.ClearEditText.ClearEditText;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 * 
 */
public class UpdataPwd extends BaseActivity implements View.OnClickListener {

	private Button bt_submit;
	private ImageView image;
	private Toast mToast;

	private ClearEditText et_old_psw,et_new_psw,et_new_psw2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.updata_pws);
		super.onCreate(savedInstanceState);
		findViews();
		title_back();
	}

	public void findViews() {
		bt_submit = (Button) findViewById(R.id.over_button);
		et_old_psw = (ClearEditText) findViewById(R.id.username);
		et_new_psw = (ClearEditText) findViewById(R.id.password);
		et_new_psw2 = (ClearEditText) findViewById(R.id.password_two);
		
		bt_submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.over_button:
			modifyPsw();	
			
			break;

		default:
			break;
		}

	}

	private void modifyPsw() {
		SpUtil sp= new SpUtil(this);
		String infoStr = sp.getString(Constant.USER_INFO);
    	UserInfomation info=	JSON.parseObject(infoStr,UserInfomation.class);
    	final String userId=info.getId();
    	
		final String oldPsw = et_old_psw.getText().toString();
		final String newPsw = et_new_psw.getText().toString();
		String newPsw2 = et_new_psw2.getText().toString();

		if (TextUtils.isEmpty(oldPsw)) {
			UIUtil.toastShort(getString(R.string.oldpsw_error));
			return;
		}

		if (TextUtils.isEmpty(newPsw)) {
			UIUtil.toastShort(getString(R.string.newpsw_error));
			return;
		}

		if (TextUtils.isEmpty(newPsw2)) {
			UIUtil.toastShort(getString(R.string.newpsw2_error));
			return;
		}
		if(!newPsw.equals(newPsw2)){
				UIUtil.toastShort(getString(R.string.psw_error));
				return;
		}

		final ProgressDialog pd=UIUtil.showProgress(getString(R.string.uploading), this);
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				UserApi api = new UserApi();
				Map<String, String> params=new HashMap<>();
				params.put("old_password", oldPsw);
				params.put("new_password", newPsw);
				params.put("userId", userId);

				try {
					ApiResponse res = api.update_password(params);
					if (res.isSuc()) {
						finish();
					}
					UIUtil.toastShort(res.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				}finally{
					pd.dismiss();
				}
			}
		});
	}

	public void title_back() {
		image = (ImageView) findViewById(R.id.b_back);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdataPwd.this.finish();
			}
		});
	}
	
	@Override
	public void setTitle() {

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
