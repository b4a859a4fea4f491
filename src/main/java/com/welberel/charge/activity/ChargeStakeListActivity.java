/*
 * Lists the stakes of one station, whose id arrives as the "stationId" extra. onCreate builds the
 * adapter over stakeInfos, then fetchData requests page 1 with ten items on a worker thread and
 * appends the result on the main thread.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.welberel.charge.adapter.ChargeStakeListAdapter;
import com.welberel.charge.api.ChargingApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.welberel.charge.bean.ChargeStakeInfo;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeStakeListActivity extends BaseActivity {

	private static final String STATIONID = "stationId";
	private ListView lv;
	private ChargeStakeListAdapter adapter;
	private String stationId;
	private List<ChargeStakeInfo> stakeInfos=new ArrayList<ChargeStakeInfo>();
	/**
	 * Next page to request; it advances only when a page returns at least one stake.
	 */
	private int page=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_stake_list);
		super.onCreate(savedInstanceState);
		setTitle();
		// Read after setTitle, since the title is fixed text and does not use the id.
		stationId = getIntent().getStringExtra(STATIONID);
		adapter = new ChargeStakeListAdapter(stakeInfos, this);

		findViews();
		// fetchData is called only here, so the screen shows just the first page.
		fetchData();
		
		lv.setAdapter(adapter);

	}

	private void fetchData() {
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
		MyApplication.submit(new Runnable() {
			
			@Override
			public void run() {
				ChargingApi api=new ChargingApi();
				final Map<String, String> params=new HashMap<String, String>();
				params.put("Electricities_id", stationId);
				params.put("page", page+"");
				params.put("pageSize", "10");
				try {
					final ApiResponse res=api.stakeList(params);
					if(res.isSuc()){
						MyApplication.post(new Runnable() {
							
							@Override
							public void run() {
								// A null or empty list leaves both the adapter and page unchanged.
								List<ChargeStakeInfo> infos=res.getList(ChargeStakeInfo.class);
								if(infos!=null&&infos.size()>0){
									stakeInfos.addAll(infos);
									adapter.notifyDataSetChanged();
									page++;
								}

							}
						});
					}else{
						UIUtil.toastShort(res.getMessage());
					}
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				}finally{
					// Dismissed in finally so the dialog closes on every outcome.
					pd.dismiss();
				}

			}
		});
	}

	private void findViews() {
		lv = (ListView) findViewById(R.id.activity_stake_list_lv);
	}

	@Override
	public void setTitle() {
		TextView tv_title=(TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.stake_list));
	}
	
	/**
	 * Launches from MyApplication.currentAcivity and passes the station id under the same key that
	 * onCreate reads.
	 */
	public static void startActivity(String id){
		Intent intent=new Intent(MyApplication.currentAcivity,ChargeStakeListActivity.class);
		intent.putExtra(STATIONID, id);
		MyApplication.currentAcivity.startActivity(intent);
	}

}
