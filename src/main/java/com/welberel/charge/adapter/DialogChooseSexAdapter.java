/*
 * Lists the sex choices in a dialog, one text row each, using the item_sex layout. The entry equal
 * to mSex is coloured orange. A tapped row's text goes to the ChooseSexListner registered with
 * setChooseSexListner.
 */
package com.welberel.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.List;

public class DialogChooseSexAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> mSexes = new ArrayList<String>();
	private String mSex;
	
	private ChooseSexListner chooseListner;
	/**
	 * sex must not be null, because getView calls mSex.equals for every row.
	 */
	public DialogChooseSexAdapter(List<String> sexes,Context context,String sex) {
		mSex = sex;
		mSexes = sexes;
		mContext = context;
	}
	
	public String getmSex() {
		return mSex;
	}

	public void setmSex(String mSex) {
		this.mSex = mSex;
	}

	@Override
	public int getCount() {
		return mSexes.size();
	}

	@Override
	public Object getItem(int position) {
		return mSexes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_sex, null);
		final TextView tv = (TextView) view.findViewById(R.id.item_dialog_choose_age_tv);
		String sex = mSexes.get(position);
		tv.setText(sex);
		// Only the match is recoloured. Other rows keep the layout's default colour, which holds
		// because every row is freshly inflated.
		if(mSex.equals(sex)){
			tv.setTextColor(mContext.getResources().getColor(R.color.orange));
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the displayed text, which is the list entry, so the listener receives one
				// of the values given to the constructor.
				chooseListner.onChooseSex(tv.getText().toString());
			}
		});
		return view;
	}

	public void setChooseSexListner(ChooseSexListner listner) {
		chooseListner = listner;
	}

	public interface ChooseSexListner{
		public void onChooseSex(String sex);
	}
}
