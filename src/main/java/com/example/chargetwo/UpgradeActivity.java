package com.example.chargetwo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.api.VersionApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.VersionInfo;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 检查更新
 * 
 * 
 */
public class UpgradeActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private Button bt_upgrade;
	private ImageView image;// 控制返回按钮
	private List<String> lists = new ArrayList<String>();
	private TextView tv_content, tv_current_version;
	private ProgressBar progressbar;
	private VersionInfo info;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_activity);// 布局文件
		title_back();
		initView();
		checkVersions();

	}

	private void checkVersions() {
		final int currentVersion = MiscUtil.getVersionCode();

		final ProgressDialog pd = UIUtil.showProgress(
				getString(R.string.uploading), this);
		MyApplication.submit(new Runnable() {
			public void run() {
				final VersionApi api = new VersionApi();
				Map<String, String> params = new HashMap<>();
				params.put("version", currentVersion + "");
				try {
					final ApiResponse res = api.getVersion(params);

					if (res.isSuc()) {
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								info = res.get(VersionInfo.class);

								info.getVer();
								final String content = info.getContent();

								MyApplication.post(new Runnable() {
									@Override
									public void run() {
										tv_content.setText(content);
									}
								});
							}
						});
					} else {
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								bt_upgrade.setText("当前已是最新版本");
								bt_upgrade.setEnabled(false);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_content = (TextView) findViewById(R.id.activity_upgrade_tv);
		bt_upgrade = (Button) findViewById(R.id.activity_upgrade_bt_upgrade);
		tv_current_version = (TextView) findViewById(R.id.activity_upgrade_tv_current_version);
		tv_current_version.setText(MiscUtil.getVersionName());
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		bt_upgrade.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_upgrade_bt_upgrade:
			if (info != null) {
				String url = info.getUrl();
				if (TextUtils.isEmpty(url)) {
					return;
				}
				MiscUtil.jumpToWebView(url);
			}
		default:
			break;
		}
	}

	/**
	 * 设置返回按钮
	 */
	public void title_back() {
		image = (ImageView) findViewById(R.id.b_back);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpgradeActivity.this.finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
