/*
 * Shows the installed version name and asks the server whether there is a version newer than the
 * installed version code, with a progress dialog shown while the request runs. The request runs
 * through MyApplication.submit, and its results come back through MyApplication.post. On success
 * the response is parsed into a VersionInfo kept in info, and its content text is displayed.
 * Otherwise the upgrade button is relabelled as already up to date and disabled. Tapping the
 * upgrade button opens the stored URL in a web view, but only after info is set and its URL is
 * non-empty.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberel.charge.api.VersionApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.VersionInfo;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_content;
	private Button bt_upgrade;
	private List<String> lists = new ArrayList<String>();
	private TextView tv_current_version;
	private ProgressBar progressbar;
	/**
	 * Set only after a successful check; it stays null if the check fails or throws, and onClick
	 * relies on that.
	 */
	private VersionInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upgrade);
		super.onCreate(savedInstanceState);
		setTitle();
		initViews();
		checkVersion();
	}

	/**
	 * 检查新版本
	 */
	private void checkVersion() {

		// The version code is read and the dialog shown before the task is submitted; the dialog
		// is dismissed in the task's finally block.
		final int currentVersion = MiscUtil.getVersionCode();
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));

		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				VersionApi api = new VersionApi();
				Map<String, String> params = new HashMap<String, String>();
				// Sent as a decimal string, so version code 12 becomes "12".
				params.put("version", currentVersion + "");
				try {
					final ApiResponse res = api.getVersion(params);
					if (res.isSuc()) {
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								// Parsing happens inside the posted Runnable, so info is assigned
								// on the thread that MyApplication.post runs on.
								info = res.get(VersionInfo.class);
								info.getVer();
								final String content = info.getContent();

								// The text update is queued through a second post, nested inside
								// the first.
								MyApplication.post(new Runnable() {
									public void run() {
										tv_content.setText(content);
									}
								});
							}
						});
					} else {
						// Any non-success response takes this branch, not only the "no newer
						// version" case.
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								bt_upgrade.setText("当前已是最新版本");
								bt_upgrade.setEnabled(false);
							}
						});
					}
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				} finally {
					// Runs after success, failure and exceptions alike, so the dialog is always
					// closed.
					pd.dismiss();
				}
			}
		});

	}

	private void initViews() {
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
			// Taps made before a successful check, or after a failed one, do nothing.
			if (info != null) {
				String url = info.getUrl();
				// A null or empty URL is ignored.
				if (!TextUtils.isEmpty(url))
					MiscUtil.jumpToWebView(url);
			}
			break;
		}

	}

	@Override
	public void setTitle() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.upgrade_title);
	}

}
