/*
 * Shows and edits the signed-in user's profile. It parses the cached user JSON, fills in name,
 * age, sex, driving years, car model and two car-condition values, and lets the user change them
 * through a shared list dialog and two number pickers. Car-model and condition option lists are
 * read from shared preferences when present; otherwise they are fetched through CarApi on the
 * app's background executor, posted back to the main thread, cached, and used to turn stored ids
 * into display names. A new head picture goes from camera or gallery to a crop activity and then
 * to postImage, while saveInfo sends the current values through UserApi and rewrites the cached
 * user JSON on success.
 */
package com.example.chargetwo;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.adapter.DialogChooseAdapter;
import com.example.chargetwo.adapter.DialogChooseSexAdapter;
import com.example.chargetwo.api.CarApi;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.CarNature;
import com.example.chargetwo.bean.CarTypeInfo;
import com.example.chargetwo.bean.HeadInfo;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.circleimageview.CircleImageView;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Each updateHead call creates a new dialog here, and the three head-button cases in onClick
	 * dismiss whichever one was created last.
	 */
	private Dialog d_chooseHead;
	private RelativeLayout iv_choose_sex, iv_choose_car_type,
			iv_choose_car_nature;
	private CircleImageView iv_head;
	private TextView et_username, tv_age, tv_drive_year, tv_car_type,
			tv_car_nature_year, tv_car_nature_km, tv_sex;
	private Button bt_save;
	/**
	 * dialog shows both the sex list and the car-model list; the adapter currently set on
	 * dialog_choose_lv decides which one appears.
	 */
	private Dialog dialog, dialog_choose_car_nature;
	private View dialog_choose, dialog_view_choose_car_nature;
	private ListView dialog_choose_lv;
	private DialogChooseAdapter chooseAdapter;
	private DialogChooseSexAdapter chooseSexAdapter;
	/**
	 * carTypeId, categoryYearId and categoryKmId are the ids saveInfo sends. They start from the
	 * stored profile and change only when the user picks a new value.
	 */
	private String carTypeName;
	private String categoryKmId;
	private String categoryYearId;
	private String carTypeId;
	/**
	 * Parsed once in initData and then updated in place, by postImage for the image fields and by
	 * saveInfo for the rest.
	 */
	private UserInfomation info;
	/**
	 * Backing list of chooseAdapter. showDialog replaces its contents rather than the reference so
	 * the adapter keeps seeing the same object, and onChoose indexes into it.
	 */
	private List<CarTypeInfo> carTypes = new ArrayList<CarTypeInfo>();
	/**
	 * Holds the code "1" for male or "2" for female. Any other stored value leaves the sex label
	 * blank.
	 */
	private String sex;

	private SpUtil sp;

	/**
	 * Backing list of the sex adapter, cleared and refilled with the two labels on every click of
	 * the sex row.
	 */
	private List<String> datas = new ArrayList<String>();

	/**
	 * Filled by setCartypeText from the cached or fetched JSON. The car-model row click shows it
	 * directly when it is non-empty and fetches otherwise.
	 */
	private List<CarTypeInfo> carTypeList = new ArrayList<CarTypeInfo>();
	/**
	 * Picker index i maps to entry i of these lists and to years[i] or kms[i], so each list and
	 * its array must be built together in the same order.
	 */
	private List<CarNature> carNatureYearList = new ArrayList<CarNature>();
	private List<CarNature> carNatureKmList = new ArrayList<CarNature>();

	/**
	 * Null until setCarNatureText handles type "1". initCarNatureYearDialog does nothing while it
	 * is null.
	 */
	private String[] years;
	private NumberPicker yearPicker;
	private String carNatureName;
	private String[] kms;
	private NumberPicker kmPicker;

	/**
	 * initData must run before initViews because initViews reads info right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_info);
		super.onCreate(savedInstanceState);
		initData();
		initViews();
		title_back();
	}

	private void initData() {
		String infoStr = MiscUtil.getUserInfoJson();
		info = JSON.parseObject(infoStr, UserInfomation.class);
	}

	/**
	 * Finds the views, builds the choice dialogs and fills every field from info. Labels whose
	 * option list is not cached are filled later, once the fetch results are posted back.
	 */
	private void initViews() {
		iv_choose_sex = (RelativeLayout) findViewById(R.id.activity_user_info_iv_choose_sex);
		iv_choose_car_type = (RelativeLayout) findViewById(R.id.activity_user_info_iv_choose_car_type);
		iv_choose_car_nature = (RelativeLayout) findViewById(R.id.activity_user_info_iv_choose_car_nature);

		tv_sex = (TextView) findViewById(R.id.activity_user_info_tv_sex);
		tv_car_type = (TextView) findViewById(R.id.activity_user_info_tv_car_type);
		tv_car_nature_year = (TextView) findViewById(R.id.activity_user_info_tv_car_nature_year);
		tv_car_nature_km = (TextView) findViewById(R.id.activity_user_info_tv_car_nature_km);

		iv_head = (CircleImageView) findViewById(R.id.activity_user_info_iv_head);
		bt_save = (Button) findViewById(R.id.activity_user_info_bt_save);
		tv_age = (TextView) findViewById(R.id.activity_user_info_tv_age);
		et_username = (TextView) findViewById(R.id.activity_user_info_et_username);
		// The cursor is made visible once the name field gains focus and is never hidden again
		// here.
		et_username
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							et_username.setCursorVisible(true);
						}
					}
				});
		tv_drive_year = (TextView) findViewById(R.id.activity_user_info_tv_drive_year);

		iv_head.setOnClickListener(this);
		bt_save.setOnClickListener(this);

		// 初始化选择车型性别的dialog
		dialog = new Dialog(UserInfoActivity.this, R.style.FullHeightDialog);
		// Inflated once. Its single ListView is reused for both the sex and car-model choices by
		// swapping adapters.
		dialog_choose = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.dialog_choose, null);
		dialog_choose_lv = (ListView) dialog_choose
				.findViewById(R.id.dialog_choose_lv);
		// 初始化车型adapter
		chooseAdapter = new DialogChooseAdapter(carTypes,
				UserInfoActivity.this);
		// 设置车型选择回调
		chooseAdapter.setChooseListner(new DialogChooseAdapter.ChooseListner() {

			// position indexes carTypes, the list showDialog filled, so it lines up with what the
			// adapter displayed. The callback stores the name and id, then closes the shared
			// dialog.
			@Override
			public void onChoose(int position) {

				CarTypeInfo type = carTypes.get(position);
				carTypeName = type.getName();
				carTypeId = type.getId();
				// 给车型的tv赋值
				tv_car_type.setText(carTypeName);
				dialog.dismiss();
			}
		});
		// 给listview赋值
		dialog_choose_lv.setAdapter(chooseSexAdapter);

		dialog.setContentView(dialog_choose);

		// 设置点击事件
		iv_choose_sex.setOnClickListener(this);
		iv_choose_car_type.setOnClickListener(this);
		iv_choose_car_nature.setOnClickListener(this);

		// 给所有的textview赋值
		String image = info.getImage_web();
		// The default head drawable goes in first so it shows while the remote image loads, or
		// stays when image_web is empty.
		iv_head.setImageResource(R.drawable.head);
		if (!TextUtils.isEmpty(image)) {
			ImageLoaderUtil.getImageLoader().displayImage(image, iv_head);
		}
		String name = info.getName();
		et_username.setText(name);
		sex = info.getSex();
		String currentSex = "";
		// 给性别的tv赋值，点击选择去设置
		if ("1".equals(sex)) {
			currentSex = getString(R.string.male);
		} else if ("2".equals(sex)) {
			currentSex = getString(R.string.female);
		}
		tv_sex.setText(currentSex);
		// 初始化选择性别的adapter
		chooseSexAdapter = new DialogChooseSexAdapter(datas,
				UserInfoActivity.this, currentSex);

		// Maps the chosen label back to a code. A label matching neither string leaves sex
		// unchanged but is still shown.
		chooseSexAdapter
				.setChooseSexListner(new DialogChooseSexAdapter.ChooseSexListner() {

					@Override
					public void onChooseSex(String txt) {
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
		carTypeId = info.getCar_models();
		categoryYearId = info.getCar_categories_year();
		categoryKmId = info.getCar_categories_mileage();
		String drive = info.getDriving();
		// 车型信息
		sp = new SpUtil(this);
		// A non-empty cached string is used directly. An empty one triggers a fetch whose result
		// reaches the same setter on the main thread, so the label stays empty until then.
		String carTypes_sp = sp.getString(Constant.CAR_TYPE);
		// 车况信息
		String carNatures_year_sp = sp.getString(Constant.CAR_NATURE_YEAR);
		String carNatures_km_sp = sp.getString(Constant.CAR_NATURE_KM);

		if (TextUtils.isEmpty(carTypes_sp)) {
			fetchCarTypeText(carTypeId);
		} else {
			setCartypeText(carTypeId, carTypes_sp);
		}
		// 设置车况的dialog
		dialog_choose_car_nature = new Dialog(UserInfoActivity.this,
				R.style.FullHeightDialog);
		// Must be inflated before the condition setters below, because the cached path calls
		// setCarNatureText synchronously and its picker setup looks up the pickers inside this
		// view.
		dialog_view_choose_car_nature = LayoutInflater
				.from(UserInfoActivity.this).inflate(
						R.layout.dialog_choose_nature, null);

		dialog_choose_car_nature.setContentView(dialog_view_choose_car_nature);

		// 车况年限
		if (TextUtils.isEmpty(carNatures_year_sp)) {
			// Type "1" means year ranges and "2" means mileage ranges. The same codes are sent to
			// CarApi.categories and checked by setCarNatureText.
			fetchCarNatureData(categoryYearId, "1");
		} else {
			setCarNatureText(categoryYearId, "1", carNatures_year_sp);
		}
		// 车况里程
		if (TextUtils.isEmpty(carNatures_km_sp)) {
			fetchCarNatureData(categoryKmId, "2");
		} else {
			setCarNatureText(categoryKmId, "2", carNatures_km_sp);
		}

		tv_drive_year.setText(drive);
	}

	/**
	 * The picker indexes 0..years.length-1 and displays the names. Moving it to index 1, for
	 * example, shows years[1] and sets categoryYearId to the id of entry 1 in carNatureYearList.
	 */
	private void initCarNatureYearDialog() {
		if (years != null) {
			yearPicker = (NumberPicker) dialog_view_choose_car_nature
					.findViewById(R.id.yearpicker);
			yearPicker.setDisplayedValues(years);
			yearPicker.setMinValue(0);
			yearPicker.setMaxValue(years.length - 1);
			// Starts at index 2. The car-condition row click later moves it to the entry whose
			// name matches the current label.
			yearPicker.setValue(2);
			yearPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							tv_car_nature_year.setText(years[newVal]);
							categoryYearId = carNatureYearList.get(newVal)
									.getId();
						}
					});
		}
	}

	/**
	 * Same setup as the year picker, using kms, carNatureKmList and categoryKmId.
	 */
	private void initCarNatureKmDialog() {
		if (kms != null) {
			kmPicker = (NumberPicker) dialog_view_choose_car_nature
					.findViewById(R.id.kmpicker);
			kmPicker.setDisplayedValues(kms);
			kmPicker.setMinValue(0);
			kmPicker.setMaxValue(kms.length - 1);
			kmPicker.setValue(2);
			kmPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							tv_car_nature_km.setText(kms[newVal]);
							categoryKmId = carNatureKmList.get(newVal).getId();
						}
					});
		}
	}

	// 根据车型id找到车型名称
	private void setCartypeText(String carType, String carTypes_sp) {
		// 拿到车型列表
		sp.putString(Constant.CAR_TYPE, carTypes_sp);
		// The JSON is written to preferences again even when it came from there. Every entry is
		// scanned, so if several share the id the last one sets the label, and if none matches the
		// label is left unchanged.
		carTypeList = JSON.parseArray(carTypes_sp, CarTypeInfo.class);
		for (CarTypeInfo type : carTypeList) {
			// 如果列表里有该车型就设置该车型
			if (type.getId().equals(carType)) {
				carTypeName = type.getName();
				tv_car_type.setText(carTypeName);
			}
		}
	}

	// 根据类型1(年限)或2(里程)设置车况名称
	private void setCarNatureText(String carNatureId, String type,
			String carNature_sp) {
		// 车况年限
		if ("1".equals(type)) {
			// years is built in list order, and the label is set from the entry whose id matches.
			// The picker is configured afterwards. A type other than "1" or "2" does nothing.
			carNatureYearList = JSON
					.parseArray(carNature_sp, CarNature.class);
			int size = carNatureYearList.size();
			years = new String[size];
			for (int i = 0; i < size; i++) {
				CarNature nature = carNatureYearList.get(i);
				years[i] = nature.getName();
				if (nature.getId().equals(carNatureId)) {
					carNatureName = nature.getName();
					tv_car_nature_year.setText(carNatureName);
				}
			}
			// 初始化yeardialog
			initCarNatureYearDialog();
		}
		// 车况里程
		else if ("2".equals(type)) {
			// Mirrors the year branch for mileage, refilling kms and carNatureKmList together.
			carNatureKmList = JSON.parseArray(carNature_sp, CarNature.class);
			int size = carNatureKmList.size();
			kms = new String[size];
			for (int i = 0; i < size; i++) {
				CarNature nature = carNatureKmList.get(i);
				kms[i] = nature.getName();
				if (nature.getId().equals(carNatureId)) {
					carNatureName = nature.getName();
					tv_car_nature_km.setText(carNatureName);
				}
			}
			// 初始化kmdialog
			initCarNatureKmDialog();
		}
	}

	/**
	 * One handler serves the profile rows, the save button and the head dialog's buttons, all told
	 * apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv_cancle:
			finish();
			break;
		case R.id.activity_user_info_iv_head:
			updateHead();
			break;
		case R.id.activity_user_info_iv_choose_sex:
			// Cleared first so the list holds exactly two labels however often the row is clicked.
			// The adapter is set again because the ListView may currently show car models.
			datas.clear();
			datas.add(getString(R.string.male));
			datas.add(getString(R.string.female));
			String currentSex = tv_sex.getText().toString();
			chooseSexAdapter.setmSex(currentSex);
			dialog_choose_lv.setAdapter(chooseSexAdapter);
			dialog.show();
			break;
		case R.id.activity_user_info_iv_choose_car_type:
			// The current label is handed to chooseAdapter. A cached list opens the dialog at
			// once; otherwise fetchCarTypeData loads the list and opens it through handleRes.
			carTypeName = tv_car_type.getText().toString();
			chooseAdapter.setmCarType(carTypeName);
			if (carTypeList != null && carTypeList.size() > 0) {
				showDialog(carTypeList);
			} else {
				fetchCarTypeData();
			}
			break;
		case R.id.activity_user_info_iv_choose_car_nature:
			// 设置yearpicker为默认当前值
			String year = tv_car_nature_year.getText().toString();
			for (int i = 0; i < carNatureYearList.size(); i++) {
				CarNature natureYear = carNatureYearList.get(i);
				String name = natureYear.getName();
				if (name.equals(year)) {
					yearPicker.setValue(i);
					break;
				}
			}
			// 设置kmpickre为默认当前值
			String km = tv_car_nature_km.getText().toString();
			for (int i = 0; i < carNatureKmList.size(); i++) {
				CarNature natureKm = carNatureKmList.get(i);
				String name = natureKm.getName();
				if (name.equals(km)) {
					kmPicker.setValue(i);
					break;
				}
			}
			dialog_choose_car_nature.show();
			break;
		case R.id.activity_user_info_bt_save:
			saveInfo();
			break;
		case R.id.dialog_head_bt_capture:
			d_chooseHead.dismiss();
			camera(v);
			break;
		case R.id.dialog_head_bt_gallery:
			gallery(v);
			d_chooseHead.dismiss();
			break;
		case R.id.dialog_head_bt_cancel:
			d_chooseHead.dismiss();
			break;
		}
	}

	/**
	 * The picked image comes back under code 2, and onActivityResult passes its Uri to crop.
	 */
	public void gallery(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * With external storage mounted, the camera is told to write temp_photo.jpg at the storage
	 * root, and onActivityResult reads that path back. Without storage, no output path is given.
	 */
	public void camera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * These codes must stay distinct, because onActivityResult dispatches on them alone.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Points at the latest crop output. crop reassigns it, and postImage uploads it and deletes it
	 * after a successful upload.
	 */
	private File tempFile;

	private Bitmap bitmap;

	/**
	 * Only the MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs the upload on the app executor behind a non-cancellable progress dialog. On success it
	 * posts a main-thread update of the image fields and the head view; the message is toasted
	 * either way and the dialog is dismissed in finally. The new image reaches the profile only
	 * when saveInfo later sends info.getImage().
	 */
	private void postImage(final File f) {
		final ProgressDialog pd = UIUtil.showProgress(
				getString(R.string.uploading_head), this);
		pd.setCancelable(false);
		final UserApi api = new UserApi();
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// Decoded before the upload so the bitmap can still be shown after the file is
					// deleted on success.
					final Bitmap bm = BitmapFactory.decodeFile(f
							.getAbsolutePath());
					final ApiResponse res = api.upload(f);
					if (res.isSuc()) {
						MyApplication.post(new Runnable() {

							@Override
							public void run() {
								// server_need becomes the image value that saveInfo sends, and the
								// web path becomes image_web for display.
								HeadInfo headInfo = res.get(HeadInfo.class);
								info.setImage(headInfo.getServer_need());
								info.setImage_web(headInfo
										.getFile_path_on_web());
								iv_head.setImageBitmap(bm);
								tempFile.delete();
							}
						});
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes 1, 2 and 3 come from camera, gallery and crop, and each branch hands
		// off to the next step; a cancelled camera or crop goes no further.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据
			if (hasSdcard()) {
				// Reads back the file the camera was told to write. crop then points tempFile at a
				// new output file.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));

			} else {
				Toast.makeText(UserInfoActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// 从剪切图片返回的数据: 图片写在 tempFile 中, 返回的 Intent 可能为空
			try {
				if (data != null) {
					// The upload below does not use this bitmap; it sends tempFile, which crop set
					// as the output file.
					bitmap = data.getParcelableExtra("data");
				}

				postImage(tempFile);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks the crop activity for a 1:1 aspect ratio.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "JPG");
		// Named by the current epoch milliseconds, so each crop writes a new file.
		tempFile = new File("/sdcard/chargetwo/"
				+ Calendar.getInstance().getTimeInMillis() + ".jpg");
		File temp = new File("/sdcard/chargetwo/");
		// mkdir creates only this last directory level.
		if (!temp.exists()) {
			temp.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("noFaceDetection", true); // no face detection
		// With return-data false, the result is written to the EXTRA_OUTPUT file rather than
		// returned in the Intent, which is why the crop branch uploads tempFile.
		intent.putExtra("return-data", false);
		// 裁剪图片的请求码
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * The dialog is not cancellable, so only its three buttons close it; their clicks go to
	 * onClick.
	 */
	private void updateHead() {
		d_chooseHead = new Dialog(UserInfoActivity.this,
				R.style.FullHeightDialog);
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

	/**
	 * Collects trimmed texts and the current ids into the request. sex and the ids keep their
	 * profile values unless the user changed them. On success the cached USER_INFO is replaced
	 * with JSON of the updated info and the screen finishes.
	 */
	private void saveInfo() {
		et_username = (TextView) findViewById(R.id.activity_user_info_et_username);
		tv_age = (TextView) findViewById(R.id.activity_user_info_tv_age);
		tv_drive_year = (TextView) findViewById(R.id.activity_user_info_tv_drive_year);

		final String name = et_username.getText().toString().trim();
		final String age = tv_age.getText().toString().trim();
		final String driving = tv_drive_year.getText().toString().trim();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", info.getId());
		params.put("name", name);
		params.put("image", info.getImage());
		params.put("sex", sex);
		params.put("age", age);
		params.put("car_models", carTypeId);
		params.put("car_categories_year", categoryYearId);
		params.put("car_categories_mileage", categoryKmId);
		params.put("driving", driving);

		final ProgressDialog pd = UIUtil.showProgress(
				getString(R.string.saving), this);
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				UserApi api = new UserApi();
				try {
					ApiResponse res = api.update_infos(params);
					if (res.isSuc()) {
						// The old cache entry is removed before the updated info is written back
						// under the same key.
						sp.removeString(Constant.USER_INFO);
						info.setAge(age);
						info.setName(name);
						info.setSex(sex);
						info.setCar_models(carTypeId);
						info.setCar_categories_year(categoryYearId);
						info.setCar_categories_mileage(categoryKmId);
						info.setDriving(driving);
						sp.putString(Constant.USER_INFO,
								JSON.toJSONString(info));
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

	// 车型信息
	private void fetchCarTypeData() {
		// Unlike the label fetches, this one shows progress because the user is waiting for the
		// dialog. The dialog is dismissed in finally, which can happen before the posted handleRes
		// runs.
		final ProgressDialog pd = UIUtil.showProgress(
				getString(R.string.uploading), UserInfoActivity.this);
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

	// 车型信息
	private void fetchCarTypeText(final String value) {
		// Same model request but without progress. Success goes through setCartypeText, which
		// caches the list and sets the label; failure only toasts.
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

	// 车况信息
	private void fetchCarNatureData(final String value, final String type) {
		// type is sent as the "type" parameter. On success the raw list is cached under the year
		// or mileage key before the label and picker are built from it.
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				CarApi api = new CarApi();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", type);
					final ApiResponse response = api.categories(params);
					MyApplication.post(new Runnable() {

						@Override
						public void run() {
							if (response.isSuc()) {
								String resInfo = response.getInfo();
								if ("1".equals(type)) {
									sp.putString(Constant.CAR_NATURE_YEAR,
											resInfo);
								} else if ("2".equals(type)) {
									sp.putString(Constant.CAR_NATURE_KM,
											resInfo);
								}
								setCarNatureText(value, type, resInfo);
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

	/**
	 * Caches the raw info string, parses it into CarTypeInfo objects and opens the choice dialog
	 * with them.
	 */
	private void handleRes(ApiResponse response) {

		sp.putString(Constant.CAR_TYPE, response.getInfo());
		List<CarTypeInfo> carTypes = response.getList(CarTypeInfo.class);
		showDialog(carTypes);
	}

	/**
	 * A non-empty list replaces carTypes and switches the ListView to the car adapter. With a null
	 * or empty list, the dialog still opens with whatever adapter is already set.
	 */
	private void showDialog(List<CarTypeInfo> values) {

		if (values != null && values.size() > 0) {
			carTypes.clear();
			carTypes.addAll(values);
			dialog_choose_lv.setAdapter(chooseAdapter);
		}
		dialog.show();
	}

	/**
	 * Launches the given class from MyApplication.currentAcivity rather than from this instance.
	 */
	public static <T> void startActivity(Class<T> clazz) {
		Intent intent = new Intent(MyApplication.currentAcivity, clazz);
		MyApplication.currentAcivity.startActivity(intent);
	}

	private ImageView tv_cancle;

	/**
	 * Both this listener and the title_tv_cancle case in onClick finish the screen.
	 */
	public void title_back() {
		tv_cancle = (ImageView) findViewById(R.id.title_tv_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first, non-repeated back press, then still passes the event to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
