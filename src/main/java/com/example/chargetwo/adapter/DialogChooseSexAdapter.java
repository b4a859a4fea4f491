/*
 * Fills the list in a sex-choice dialog from a list of strings. The option equal to mSex is drawn
 * orange, and a tap sends that option's text to the ChooseSexListner given through
 * setChooseSexListner.
 */
package com.example.chargetwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.List;

public class DialogChooseSexAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mSexes=new ArrayList<>();
	
	public String getmSex() {
		return mSex;
	}

	public void setmSex(String mSex) {
		this.mSex = mSex;
	}

	/**
	 * The chosen option, set at construction; getView calls equals on it for every row, so it must
	 * not be null.
	 */
	private String mSex;
	public DialogChooseSexAdapter(List<String> sexes,Context context,String sex){
		this.mSexes=sexes;
		this.mContext=context;
		this.mSex=sex;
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
		View view=LayoutInflater.from(mContext).inflate(R.layout.item_sex, null);
		final TextView tv=(TextView) view.findViewById(R.id.item_dialog_choose_age_tv);
		String sex=mSexes.get(position);
		tv.setText(sex);
		if(mSex.equals(sex))
			tv.setTextColor(mContext.getResources().getColor(R.color.orange));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the row's displayed text, the same string as mSexes.get(position), and
				// not its position; the listener must be set before any tap.
				chooseListner.onChooseSex(tv.getText().toString());
			}
		});
		return view;
	}
	public static interface ChooseSexListner{
		public void onChooseSex(String string);
	}
	private ChooseSexListner chooseListner;
	public void setChooseSexListner(ChooseSexListner listner){
		this.chooseListner=listner;
	}
	
	
}
