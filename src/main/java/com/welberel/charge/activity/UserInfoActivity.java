/*
 * Shows the signed-in user's profile from the stored user-info JSON and lets the user edit name,
 * sex, car model, car age and mileage categories and avatar, then posts the changes. Car model and
 * category lists come from the SpUtil cache when present. Otherwise they come from CarApi on a
 * background task whose result is posted back to the UI thread, cached, and applied to labels and
 * pickers. The avatar flow chains camera or gallery, then crop, then upload, passing the image
 * through tempFile between onActivityResult calls. Chosen ids live in the fields sex, carTypeId,
 * categoryYearId and categoryKmId, which saveInfo sends and, on success, writes back into the
 * cached user info.
 */
package com.welberel.charge.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.adapter.DialogChooseAdapter;
import com.example.chargetwo.adapter.DialogChooseAdapter.ChooseListner;
import com.welberel.charge.adapter.DialogChooseSexAdapter;
import com.welberel.charge.adapter.DialogChooseSexAdapter.ChooseSexListner;
import com.example.chargetwo.api.CarApi;
import com.welberel.charge.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.CarNature;
import com.example.chargetwo.bean.CarTypeInfo;
import com.example.chargetwo.bean.HeadInfo;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息页面
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell
	 * camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private Bitmap bitmap;// 照片
	/**
	 * Image file handed between steps: onActivityResult sets it to the camera output, then crop
	 * replaces it with the crop output file, which postImage uploads and deletes after a
	 * successful upload.
	 */
	private File tempFile;
	/**
	 * Name under the external storage root where the camera writes; camera() and onActivityResult
	 * must build the same path.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	
	/**
	 * dialog serves both the sex choice and the car model choice, and the adapter currently set on
	 * dialog_choose_lv decides which one shows.
	 */
	private Dialog dialog, d_chooseHead,dialog_choose_car_nature;
	/**
	 * Backing list of chooseAdapter; showDialog refills it in place so the adapter shows the new
	 * content without being recreated.
	 */
	private List<CarTypeInfo> carTypes = new ArrayList<CarTypeInfo>();// 车型json字符串封装在bean里
	private View dialog_choose,dialog_view_choose_car_nature;
	private ListView dialog_choose_lv;
	private TextView et_username, tv_age, tv_level, tv_integral, tv_drive_year;
	private TextView tv_sex, tv_car_type,tv_car_nature_year,tv_car_nature_km;
	private Button bt_save;
	private TextView tv_cancle;// 取消
	private ImageView iv_choose_sex, iv_choose_car_type,iv_choose_car_nature, iv_head;// 头部
	private DialogChooseAdapter chooseAdapter;
	private DialogChooseSexAdapter chooseSexAdapter;
	private List<String> datas = new ArrayList<String>();
	/**
	 * Parsed in setCartypeText; when null or empty, onClick fetches model data from the network
	 * instead of showing the dialog directly.
	 */
	private List<CarTypeInfo> carTypeList = new ArrayList<CarTypeInfo>();// 车型列表
	/**
	 * Index i of yearPicker corresponds to element i here and to years[i], because
	 * setCarNatureText fills both in one loop; carNatureKmList pairs with kms the same way.
	 */
	private List<CarNature> carNatureYearList = new ArrayList<CarNature>();// 车属性列表
	private List<CarNature> carNatureKmList = new ArrayList<CarNature>();// 车属性列表
	private String carTypeName,carNatureName;// 车型，车类型，车属性名字
	private UserInfomation info;
	/**
	 * sex holds the stored code, "1" for male and "2" for female, not the displayed text.
	 */
	private String sex, carTypeId,categoryYearId,categoryKmId;// 车型id,车属性id,车属性里程id
	private SpUtil sp;
	private NumberPicker yearPicker,kmPicker;
    /**
     * Display names built by setCarNatureText; they stay null until a category list is parsed,
     * which makes the picker setup a no-op.
     */
    private String[] years,kms;
	
	/**
	 * Starts the given activity from MyApplication.currentAcivity rather than from an instance of
	 * this class, so it can be called statically.
	 */
	public static <T> void startActivity(Class<T> clazz) {
		Intent intent = new Intent(MyApplication.currentAcivity, clazz);
		MyApplication.currentAcivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_info_welberel);
		super.onCreate(savedInstanceState);
		// initData must run before initViews because initViews reads every shown value from info.
		setTitle();
		initData();
		initViews();
	}

	private void initData() {
		String infoStr = MiscUtil.getUserInfoJson();
		// The parsed object is kept for the page's lifetime; postImage and saveInfo update it
		// before it is cached again.
		info = JSON.parseObject(infoStr, UserInfomation.class);
	}

	@SuppressLint("InflateParams") 
	private void initViews() {
		iv_choose_sex = (ImageView) findViewById(R.id.activity_user_info_iv_choose_sex);
		iv_choose_car_type = (ImageView) findViewById(R.id.activity_user_info_iv_choose_car_type);
		iv_choose_car_nature = (ImageView) findViewById(R.id.activity_user_info_iv_choose_car_nature);
		tv_sex = (TextView) findViewById(R.id.activity_user_info_tv_sex);
		tv_car_type = (TextView) findViewById(R.id.activity_user_info_tv_car_type);
		tv_car_nature_year = (TextView) findViewById(R.id.activity_user_info_tv_car_nature_year);
		tv_car_nature_km = (TextView) findViewById(R.id.activity_user_info_tv_car_nature_km);
		tv_cancle = (TextView) findViewById(R.id.title_tv_cancle);
		iv_head = (ImageView) findViewById(R.id.activity_user_info_iv_head);
		bt_save = (Button) findViewById(R.id.activity_user_info_bt_save);
		
		// 当用户名输入框获焦
        et_username = (TextView) findViewById(R.id.activity_user_info_et_username);
        // Makes the cursor visible whenever the name field gains focus.
        et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_username.setCursorVisible(true);
				} 
			}
		});  

		tv_age = (TextView) findViewById(R.id.activity_user_info_tv_age);
		tv_level = (TextView) findViewById(R.id.activity_user_info_tv_level);
		tv_integral = (TextView) findViewById(R.id.activity_user_info_tv_integral);
		tv_drive_year = (TextView) findViewById(R.id.activity_user_info_tv_drive_year);
		tv_cancle.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		bt_save.setOnClickListener(this);

		// **车型选择
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog_choose = LayoutInflater.from(this).inflate(
				R.layout.dialog_choose, null);
		dialog_choose_lv = (ListView) dialog_choose
				.findViewById(R.id.dialog_choose_lv);
		chooseAdapter = new DialogChooseAdapter(carTypes, this);
		chooseAdapter.setChooseListner(new ChooseListner() {
			@Override
			public void onChoose(int position) {
				// position indexes carTypes, the same list the adapter displays, so the chosen
				// name and id stay paired.
				CarTypeInfo car = carTypes.get(position);
				carTypeName = car.getName();
				carTypeId = car.getId();
				tv_car_type.setText(carTypeName);
				dialog.dismiss();
			}
		});
		dialog_choose_lv.setAdapter(chooseSexAdapter);
		dialog.setContentView(dialog_choose);

		iv_choose_sex.setOnClickListener(this);
		iv_choose_car_type.setOnClickListener(this);
		iv_choose_car_nature.setOnClickListener(this);
		
		// **初始化部分**
		String image = info.getImage_web();
		iv_head.setImageResource(R.drawable.head);
		if (!TextUtils.isEmpty(image)) {
			// 显示用户头像
			ImageLoaderUtil.getImageLoader().displayImage(image, iv_head);
		}
		String name = info.getName();
		et_username.setText(name);
		sex = info.getSex();
		// Maps the stored code to a label, e.g. "2" shows the female string; any other value
		// leaves the label empty.
		String currentSex = "";
		if ("1".equals(sex)) {
			currentSex = getString(R.string.male);
		} else if ("2".equals(sex)) {
			currentSex = getString(R.string.female);
		}
		tv_sex.setText(currentSex);
		// The current label is passed so the adapter can mark the existing choice.
		chooseSexAdapter = new DialogChooseSexAdapter(datas, this, currentSex);
		chooseSexAdapter.setChooseSexListner(new ChooseSexListner() {
			@Override
			public void onChooseSex(String txt) {
				// Reverse mapping by comparing the chosen text with the string resources; text
				// matching neither keeps the previous code.
				if (getString(R.string.male).equals(txt)) {
					sex = "1";
				} else if (getString(R.string.female).equals(txt)) {
					sex = "2";
				}
				tv_sex.setText(txt);
				dialog.dismiss();
			}
		});
		String age = info.getAge();
		tv_age.setText(age);
		String level = info.getLevel();
		String jifen = info.getIntegral();
		carTypeId = info.getCar_models();
		categoryYearId = info.getCar_categories_year();
		categoryKmId = info.getCar_categories_mileage();
		String drive = info.getDriving();
		// Example: level "3" shows "LV3" and integral "120" shows "120点".
		tv_level.setText("LV" + level);
		tv_integral.setText(jifen + "点");

		// 车型
		sp = new SpUtil(this);
		String carTypes_sp = sp.getString(Constant.CAR_TYPE);
		String carNatures_year_sp = sp.getString(Constant.CAR_NATURE_YEAR);
		String carNatures_km_sp = sp.getString(Constant.CAR_NATURE_KM);
		
		// With no cached model list the label is filled later, when fetchCarTypeText's response
		// reaches setCartypeText; otherwise the cache is parsed right away.
		if (TextUtils.isEmpty(carTypes_sp)) {
			fetchCarTypeText(carTypeId);
		} else {
			setCartypeText(carTypeId, carTypes_sp);
		}
		
		// 车属性
		dialog_choose_car_nature = new Dialog(this,R.style.FullHeightDialog);
		dialog_view_choose_car_nature = LayoutInflater.from(this).inflate(R.layout.dialog_choose_nature, null);
		dialog_choose_car_nature.setContentView(dialog_view_choose_car_nature);
		if (TextUtils.isEmpty(carNatures_year_sp)) {
			// Type "1" selects age-year categories and "2" mileage categories, both for the API
			// request and in setCarNatureText.
			fetchCarNatureData(categoryYearId,"1");
		} else {
			setCarNatureText(categoryYearId,"1",carNatures_year_sp);
		}
		
		if (TextUtils.isEmpty(carNatures_km_sp)) {
			fetchCarNatureData(categoryKmId,"2");
		} else {
			setCarNatureText(categoryKmId,"2",carNatures_km_sp);
		}

		tv_drive_year.setText(drive);
	}
	
	private void initCarNatureYearDialog(){
		if (years != null) {
			yearPicker = (NumberPicker) dialog_view_choose_car_nature.findViewById(R.id.yearpicker);
	        yearPicker.setDisplayedValues(years);
	        yearPicker.setMinValue(0);
	        yearPicker.setMaxValue(years.length-1);
	        // Starts at index 2; onClick later moves the picker to the entry matching the current
	        // label.
	        yearPicker.setValue(2);
	        yearPicker.setOnValueChangedListener(new OnValueChangeListener() {  
	            @Override  
	            public void onValueChange(NumberPicker picker, int oldVal,  
	                    int newVal) {  
	            	// newVal indexes both years and carNatureYearList, so the shown name and the
	            	// saved id come from the same entry.
	            	tv_car_nature_year.setText(years[newVal]);
	            	categoryYearId = carNatureYearList.get(newVal).getId();
	            }  
	        });
		}
	}
	
	private void initCarNatureKmDialog(){
		if (kms != null) {
			kmPicker = (NumberPicker) dialog_view_choose_car_nature.findViewById(R.id.kmpicker);
			kmPicker.setDisplayedValues(kms);
			kmPicker.setMinValue(0);
			kmPicker.setMaxValue(kms.length-1);
			kmPicker.setValue(2);
			kmPicker.setOnValueChangedListener(new OnValueChangeListener() {  
		            @Override  
		            public void onValueChange(NumberPicker picker, int oldVal,  
		                    int newVal) {  
		            	tv_car_nature_km.setText(kms[newVal]);
		            	categoryKmId = carNatureKmList.get(newVal).getId();
		            }  
		    });
		}
	}
	
	private void setCartypeText(String carType, String carTypes_sp){
		// Writing the string back keeps the cache equal to what was parsed. After
		// fetchCarTypeText this is how the network result gets cached.
		sp.putString(Constant.CAR_TYPE, carTypes_sp);
		carTypeList = JSON.parseArray(carTypes_sp, CarTypeInfo.class);
		for (CarTypeInfo car : carTypeList) {
			// The loop does not break, so with duplicate ids the last match sets the label; with
			// no match the label keeps its earlier text.
			if (car.getId().equals(carType)) {
				carTypeName = car.getName();
				tv_car_type.setText(carTypeName);
			}
		}
	}
	
	private void setCarNatureText(String carNatureId,String type, String carNature_sp){
		int size;
		// type picks which list, name array, label and picker are rebuilt. Example: three entries
		// whose second id equals carNatureId give a three-name array, and the label shows the
		// second name.
		if ("1".equals(type)) {
			carNatureYearList = JSON.parseArray(carNature_sp, CarNature.class);
			size = carNatureYearList.size();
			years = new String[size];
			for (int i = 0; i < size; i++) {
				CarNature car = carNatureYearList.get(i);
				years[i] = car.getName();
				
				if (car.getId().equals(carNatureId)) {
					// carNatureName is shared by both branches and holds whichever name matched
					// last.
					carNatureName = car.getName();
					tv_car_nature_year.setText(carNatureName);
				}
			}
			initCarNatureYearDialog();
		} else if ("2".equals(type)) {
			carNatureKmList = JSON.parseArray(carNature_sp, CarNature.class);
			size = carNatureKmList.size();
			kms = new String[size];
			for(int i=0;i<size;i++){
				CarNature car = carNatureKmList.get(i);
				kms[i] = car.getName();
				
				if (car.getId().equals(carNatureId)) {
					carNatureName = car.getName();
					tv_car_nature_km.setText(carNatureName);
				}
			}
			initCarNatureKmDialog();
		}
		
	}

	@Override
	public void setTitle() {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(R.string.user_info);
	}

	@Override
	public void onClick(View v) {
		// One listener handles the page's views and the avatar dialog's buttons, which updateHead
		// routes here.
		switch (v.getId()) {
		case R.id.activity_user_info_iv_head:
			updateHead();
			break;
		case R.id.activity_user_info_iv_choose_sex:// 选择性别
			// The two options are rebuilt on every opening, and the adapter gets the current label
			// so it can mark it.
			datas.clear();
			datas.add(getString(R.string.male));
			datas.add(getString(R.string.female));
			String currentSex = tv_sex.getText().toString();
			chooseSexAdapter.setmSex(currentSex);
			dialog_choose_lv.setAdapter(chooseSexAdapter);
			dialog.show();
			break;
		case R.id.activity_user_info_iv_choose_car_type:// 选择车型
			carTypeName = tv_car_type.getText().toString();
			chooseAdapter.setmCarType(carTypeName);
			// With no parsed list, fetchCarTypeData loads one and handleRes opens the dialog.
			if (carTypeList == null || carTypeList.size() <= 0) {
				fetchCarTypeData();
			} else {
				showDialog(carTypeList);
			}
			break;
		case R.id.activity_user_info_iv_choose_car_nature:// 选择车属性
			// Before showing, each picker is moved to the entry whose name equals its label;
			// without a match it keeps its previous position.
			String year = tv_car_nature_year.getText().toString();  
			for (int i = 0; i < carNatureYearList.size(); i++) {
				CarNature car = carNatureYearList.get(i);
				if (car.getName().equals(year)) {
					yearPicker.setValue(i);
					break;
				}
			}
			
			String km = tv_car_nature_km.getText().toString();
			for (int i = 0; i < carNatureKmList.size(); i++) {
				CarNature car = carNatureKmList.get(i);
				if (car.getName().equals(km)) {
					kmPicker.setValue(i);
					break;
				}
			}
			
			dialog_choose_car_nature.show();
			break;
		case R.id.activity_user_info_bt_save:
			saveInfo();
			break;
		case R.id.dialog_head_bt_capture:// 拍照选头像
			camera(v);
			d_chooseHead.dismiss();
			break;
		case R.id.dialog_head_bt_gallery:// 从图库选择头像
			d_chooseHead.dismiss();
			gallery(v);
			break;
		case R.id.dialog_head_bt_cancel:
			d_chooseHead.dismiss();
			break;
		case R.id.title_tv_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	/** 从相册中取图 */
	public void gallery(View view) {
		// The picked image's Uri comes back in onActivityResult under PHOTO_REQUEST_GALLERY and
		// goes to crop.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/** 拍照 */
	public void camera(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT is set only when storage is mounted, so the camera writes the full image to
		// PHOTO_FILE_NAME, where onActivityResult reads it.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private boolean hasSdcard() {
		// True only for the MEDIA_MOUNTED state; read-only or absent storage counts as
		// unavailable.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void postImage(final File f) {
		final ProgressDialog pd = UIUtil
				.showProgress(getString(R.string.uploading_head));
		// The upload dialog cannot be dismissed by the user; it closes in the finally block
		// whatever the outcome.
		pd.setCancelable(false);
		final UserApi api = new UserApi();
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The file is decoded before uploading, so the shown bitmap is the local crop,
					// not the server copy.
					final Bitmap bm = BitmapFactory.decodeFile(f
							.getAbsolutePath());
					final ApiResponse res = api.upload(f);
					if (res.isSuc()) {
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								HeadInfo headInfo = res.get(HeadInfo.class);
								// info's image field is what saveInfo sends as "image", so a new
								// avatar is saved to the profile only after this succeeds and the
								// user then saves.
								info.setImage(headInfo.getServer_need());
								info.setImage_web(headInfo.getFile_path_on_web());
								iv_head.setImageBitmap(bm);
								tempFile.delete();
							}
						});
					}
					// The server message is shown on both success and failure; an exception shows
					// its message instead.
					UIUtil.toastShort(res.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					pd.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery result is checked only for data; a cancelled pick returns none and nothing
		// happens.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据
			if (hasSdcard()) {
				// Rebuilds the same path camera() gave as EXTRA_OUTPUT before cropping it.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// 从剪切图片返回的数据
			try {
				// With return-data false the result intent may be null; the picture is in tempFile.
				if (data != null) {
					bitmap = data.getParcelableExtra("data");
				}
				// Uploads the crop output file that crop() assigned to tempFile.
				postImage(tempFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop asks for a 1:1 aspect ratio and, with return-data false, writes the result to
		// the EXTRA_OUTPUT file rather than returning it in the intent.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "JPG");
		// 裁剪后的照片
		tempFile = new File("/sdcard/charge/"
				+ Calendar.getInstance().getTimeInMillis() + ".jpg");
		File temp = new File("/sdcard/charge/");
		// mkdir creates only the last directory level of the path.
		if (!temp.exists()) {
			temp.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressLint("InflateParams")
	private void updateHead() {
		// A new non-cancelable dialog is built on every click, so only its three buttons, handled
		// in onClick, close it.
		d_chooseHead = new Dialog(UserInfoActivity.this, R.style.FullHeightDialog);
		View v = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.dialog_head, null);
		d_chooseHead.setContentView(v);
		d_chooseHead.setCancelable(false);
		d_chooseHead.show();
		Button bt_capture = (Button) v.findViewById(R.id.dialog_head_bt_capture);
		Button bt_gallery = (Button) v.findViewById(R.id.dialog_head_bt_gallery);
		Button bt_cancle = (Button) v.findViewById(R.id.dialog_head_bt_cancel);
		bt_capture.setOnClickListener(this);
		bt_gallery.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
	}

	/****
	 * 保存资料
	 ****/
	private void saveInfo() {
		et_username = (TextView) findViewById(R.id.activity_user_info_et_username);
		tv_age = (TextView) findViewById(R.id.activity_user_info_tv_age);
		tv_level = (TextView) findViewById(R.id.activity_user_info_tv_level);
		tv_integral = (TextView) findViewById(R.id.activity_user_info_tv_integral);
		tv_drive_year = (TextView) findViewById(R.id.activity_user_info_tv_drive_year);

		// Values are read and trimmed on the UI thread and captured as finals for the background
		// task.
		final String name = et_username.getText().toString().trim();
		final String age = tv_age.getText().toString().trim();
		final String driving = tv_drive_year.getText().toString().trim();

		// The ids come from fields updated by the choice dialogs and pickers, and image from info
		// as last set by a successful upload.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", info.getId());
		params.put("name", name);
		params.put("image", info.getImage());// **头像
		params.put("sex", sex);
		params.put("age", age);
		params.put("car_models", carTypeId);
		params.put("car_categories_year", categoryYearId);
		params.put("car_categories_mileage", categoryKmId);
		params.put("driving", driving);
		
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.saving));
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				UserApi api = new UserApi();
				try {
					final ApiResponse res = api.update_infos(params);
					if (res.isSuc()) {
						// On success the cached user info is replaced with the updated object, so
						// the next initData reads the new values; the page then closes.
						sp.removeString(Constant.USER_INFO);
						info.setAge(age);
						info.setName(name);
						info.setSex(sex);
						info.setCar_models(carTypeId);
						info.setCar_categories_year(categoryYearId);
						info.setCar_categories_mileage(categoryKmId);
						info.setDriving(driving);
						sp.putString(Constant.USER_INFO,JSON.toJSONString(info));
						finish();
					}
					UIUtil.toastShort(res.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					pd.dismiss();
				}
			}
		});

	}

	/** 请求网络获取车型 */
	private void fetchCarTypeData() {
		// Unlike fetchCarTypeText, this variant shows a progress dialog and, on success, opens the
		// choice dialog through handleRes.
		final ProgressDialog pd = UIUtil
				.showProgress(getString(R.string.uploading));
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				CarApi api = new CarApi();
				try {
					final ApiResponse response = api.models(null);
					// The response is handled on the UI thread because handleRes and the toast
					// touch views.
					MyApplication.post(new Runnable() {
						@Override
						public void run() {
							if (response.isSuc()) {
								handleRes(response);
							} else {
								UIUtil.toastShort(response.getMessage());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					pd.dismiss();
				}
			}
		});
	}
	
	/** 请求网络获取车型2 */
	private void fetchCarTypeText(final String value) {
		// Runs silently at start-up; setCartypeText both caches the returned string and sets the
		// model label.
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				CarApi api = new CarApi();
				try {
					final ApiResponse response = api.models(null);
					MyApplication.post(new Runnable() {
						@Override
						public void run() {
							if (response.isSuc()) {
								String resInfo = response.getInfo();
								setCartypeText(value, resInfo);
							} else {
								UIUtil.toastShort(response.getMessage());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} 
			}
		});
	}
	
	/** 请求网络获取车属性 */
	private void fetchCarNatureData(final String value,final String type) {
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				CarApi api = new CarApi();
				try {
					// The type code selects year or mileage categories in the API request.
					Map<String,String> params = new HashMap<String, String>();
					params.put("type", type);
					final ApiResponse response = api.categories(params);
					MyApplication.post(new Runnable() {
						@Override
						public void run() {
							if (response.isSuc()) {
								String resInfo = response.getInfo();
								// Each type is cached under its own key, so the next opening reads
								// the cache and skips the request.
								if ("1".equals(type)) {
									sp.putString(Constant.CAR_NATURE_YEAR, resInfo);
								} else if ("2".equals(type)) {
									sp.putString(Constant.CAR_NATURE_KM, resInfo);
								}
								setCarNatureText(value,type, resInfo);
							} else {
								UIUtil.toastShort(response.getMessage());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} 
			}
		});
	}

	private void handleRes(ApiResponse response) {
		// Caches the raw info string so setCartypeText can parse it the next time the page opens.
		sp.putString(Constant.CAR_TYPE, response.getInfo());// 缓存一份车型数据
		List<CarTypeInfo> carTypes = response.getList(CarTypeInfo.class);
		showDialog(carTypes);
	}

	private void showDialog(List<CarTypeInfo> values) {
		// A null or empty list leaves carTypes unchanged, but the dialog still opens with
		// whichever adapter the list currently has.
		if (values != null && values.size() > 0) {
			carTypes.clear();
			carTypes.addAll(values);
			dialog_choose_lv.setAdapter(chooseAdapter);
		}
		dialog.show();
	}

}
