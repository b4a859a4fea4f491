/*
 * Registers a user. The user requests a verification code, picks a car type from a dialog list,
 * and submits the phone, code, password and car type id to UserApi.register. Car types come from
 * the JSON cached under Constant.CAR_TYPE when there is one, and otherwise from CarApi.models,
 * whose raw info is cached for the next time. Network calls run through MyApplication.submit, and
 * work that touches views is passed back with MyApplication.post. After a successful registration
 * LoginActivity opens with the phone prefilled and this screen finishes.
 */
package com.welberel.charge.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.adapter.DialogChooseAdapter;
import com.example.chargetwo.api.CarApi;
import com.welberel.charge.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.CarTypeInfo;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.TimeCountUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_phone;
	private EditText et_yangzhengma;
	private EditText et_psw;
	private EditText et_psw2;
	private ImageView iv_cartype;
	private TextView tv_cattype;
	private Button bt_regist;
	
	private View dialog_choose;
	private Dialog dialog;
	private ListView dialog_choose_lv;
	private DialogChooseAdapter chooseAdapter;
	private List<String> datas = new ArrayList<String>();
	/**
	 * Shared backing list: showDialog replaces its contents and the onChoose callback indexes into
	 * it by position.
	 */
	private List<CarTypeInfo> types = new ArrayList<CarTypeInfo>();
	/**
	 * Sent as car_model when the user never picks a type from the dialog.
	 */
	private String carTypeId = "1";
	private SpUtil sp;
	private Button bt_verify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
		setTitle();
		findViews();
		// init needs dialog_choose and dialog_choose_lv from findViews, so the order matters.
		init();
		setListner();
	}
	private void init(){
		sp = new SpUtil(this);
		// The adapter is given the same types list that showDialog later refills before calling
		// notifyDataSetChanged.
		chooseAdapter = new DialogChooseAdapter(types, this);
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(dialog_choose);
		dialog_choose_lv.setAdapter(chooseAdapter);
		
		chooseAdapter.setChooseListner(new DialogChooseAdapter.ChooseListner() {
			
			@Override
			public void onChoose(int position) {
				// position indexes types; the name goes to the label, the id replaces carTypeId,
				// and the dialog closes.
				tv_cattype.setText(types.get(position).getName());
				carTypeId = types.get(position).getId();
				dialog.dismiss();
			}
		});
	}
	private void findViews(){
		et_phone = (EditText) findViewById(R.id.activity_regist_et_phone);
		et_yangzhengma = (EditText) findViewById(R.id.activity_regist_et_yangzhengma);
		et_psw = (EditText) findViewById(R.id.activity_regist_et_psw);
		et_psw2 = (EditText) findViewById(R.id.activity_regist_et_psw2);
		iv_cartype = (ImageView) findViewById(R.id.activity_regist_iv_cartype);
		tv_cattype = (TextView) findViewById(R.id.activity_regist_tv_cartype);
		bt_regist = (Button) findViewById(R.id.activity_login_bt_regist);
		// The layout is inflated with no parent so it can become the dialog's content view in
		// init.
		dialog_choose = LayoutInflater.from(RegistActivity.this).inflate(R.layout.dialog_choose, null);
		dialog_choose_lv = (ListView) dialog_choose.findViewById(R.id.dialog_choose_lv);
		
		bt_verify = (Button) findViewById(R.id.activity_regitst_tv_verify);
	}
	private void setListner(){
		iv_cartype.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		bt_verify.setOnClickListener(this);
	}
	@Override
	public void setTitle() {
		((TextView)findViewById(R.id.title)).setText(R.string.regitst_title);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_regitst_tv_verify:
			// final lets the background Runnable capture the phone value.
			final String phone = et_phone.getText().toString();
			if(TextUtils.isEmpty(phone)){
				UIUtil.toastShort(getString(R.string.input_phone));
				return;
			}
			MyApplication.submit(new Runnable() {
				
				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("check_register", "1");
					try{
						ApiResponse res = api.verify(params);
						if(res.isSuc()){
							// The countdown is started on the posted Runnable because it works on
							// bt_verify, and Android views are handled on the main thread. It
							// starts only when the server accepts the request and is given 60000
							// ms with 1000 ms steps.
							MyApplication.post(new Runnable() {
								
								@Override
								public void run() {
									TimeCountUtil timeCountUtil = new TimeCountUtil(MyApplication.currentAcivity, 60000, 1000, bt_verify);
									timeCountUtil.start();
								}
							});
						}
						// The server message is shown whether the code request succeeded or not.
						// This call has no progress dialog.
						UIUtil.toastShort(res.getMessage());
					}catch(Exception e){
						UIUtil.toastShort(e.getMessage());
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.activity_regist_iv_cartype:
			String type = tv_cattype.getText().toString();
			// The current label is passed to the adapter before the list is shown.
			chooseAdapter.setmCarType(type);
			String carType = sp.getString(Constant.CAR_TYPE);
			// With a cached JSON array the dialog opens without a network call; for example, after
			// one successful fetch every later tap takes this branch.
			if(!TextUtils.isEmpty(carType)){
				List<CarTypeInfo> carTypes = JSON.parseArray(carType, CarTypeInfo.class);
				showDialog(carTypes);
			}else{
				final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
				MyApplication.submit(new Runnable() {
					
					@Override
					public void run() {
						CarApi api = new CarApi();
						try{
							// Car types are requested with no parameters.
							final ApiResponse response = api.models(null);
							// The response is handled through MyApplication.post because handleRes
							// updates the adapter and shows a dialog. The finally block on the
							// worker may dismiss pd before this Runnable runs.
							MyApplication.post(new Runnable() {
								
								@Override
								public void run() {
									if(response.isSuc()){
										handleRes(response);
									}else{
										UIUtil.toastShort(response.getMessage());
									}
								}
							});
						}catch(Exception e){
							e.printStackTrace();
							UIUtil.toastShort(e.getMessage());
						}finally{
							pd.dismiss();
						}
					}
				});	
			}
			
			break;
		case R.id.activity_login_bt_regist:
			submit();
			break;
		default:
			break;
		}
	}
	private void submit(){
		final String phone = et_phone.getText().toString();
		final String yangzhengma = et_yangzhengma.getText().toString();
		final String psw = et_psw.getText().toString();
		final String psw2 = et_psw2.getText().toString();
		// Checks run in order and only the first failure is shown; for example, a valid phone and
		// code with passwords "abc" and "abd" report psw_error.
		if(TextUtils.isEmpty(phone) ){
			UIUtil.toastShort(getString(R.string.shoujihao_error));
		}else if(!MiscUtil.isMobileNO(phone)){
			UIUtil.toastShort(getString(R.string.shoujihao_geshierror));
		}else if(TextUtils.isEmpty(yangzhengma) ){
			UIUtil.toastShort(getString(R.string.yangzhengma_error));
		}else if(TextUtils.isEmpty(psw) ){
			UIUtil.toastShort(getString(R.string.psw_nonull));
		}else if(TextUtils.isEmpty(psw2) ){
			UIUtil.toastShort(getString(R.string.psw2_nonull));
		}else if(!psw2.equals(psw)){
			UIUtil.toastShort(getString(R.string.psw_error));
		}else{
			final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
			MyApplication.submit(new Runnable() {
				
				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("verify", yangzhengma);
					params.put("password", psw);
					params.put("car_model", carTypeId);
					try{
						ApiResponse res = api.register(params);
						if(res.isSuc()){
							// Passes the phone so the login screen prefills it through its init.
							LoginActivity.startActivity(LoginActivity.class,phone);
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
	private void handleRes(ApiResponse response){
		// Caches the raw info string, which the click handler later reads with JSON.parseArray, so
		// it must be a JSON array of CarTypeInfo.
		sp.putString(Constant.CAR_TYPE, response.getInfo());
		List<CarTypeInfo> carTypes = response.getList(CarTypeInfo.class);
		showDialog(carTypes);
	}
	private void showDialog(List<CarTypeInfo> carTypes){
		// A null or empty list leaves types unchanged, yet the dialog still opens and shows the
		// previous entries, or none on the first open.
		if(carTypes!=null&&carTypes.size()>0){
			types.clear();
			types.addAll(carTypes);
			chooseAdapter.notifyDataSetChanged();
		}
			dialog.show();
	}
}
