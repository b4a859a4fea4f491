/*
 * Fills the list in a car-type dialog with type names. The row whose name equals mCarType is drawn
 * in yellow, and tapping a row sends its position to the ChooseListner given through
 * setChooseListner.
 */
package com.example.chargetwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.bean.CarTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class DialogChooseAdapter extends BaseAdapter {
	private Context mContext;
	private List<CarTypeInfo> mDatas=new ArrayList<>();
	/**
	 * Name of the chosen type; setmCarType has to be called before rows are drawn, because getView
	 * calls equals on it.
	 */
	private String mCarType;
	
	public void setmCarType(String mCarType) {
		this.mCarType = mCarType;
	}

	public DialogChooseAdapter(List<CarTypeInfo> datas,Context context){
		this.mDatas=datas;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(mContext).inflate(R.layout.item_dialog, null);
		TextView tv=(TextView) view.findViewById(R.id.item_dialog_choose_tv);
		CarTypeInfo carTypeInfo=mDatas.get(position);
		String name=carTypeInfo.getName();
		tv.setText(name);
		// Only a match changes colour, and every row is freshly inflated, so the other rows keep
		// the layout's default colour.
		if(mCarType.equals(name))
			tv.setTextColor(mContext.getResources().getColor(R.color.yellow));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChooseListner has to be called before any tap; the position indexes the list
				// passed to the constructor.
				chooseListner.onChoose(position);
			}
		});
		return view;
	}
	public static interface ChooseListner{
		public void onChoose(int position);
	}
	private ChooseListner chooseListner;
	public void setChooseListner(ChooseListner listner){
		this.chooseListner=listner;
	}
	
	
}
