/*
 * Fills a list with the charging piles of one station. If a pile list is given, each row shows
 * part of the pile code, the pile type and a status icon. If the list is null, rows are
 * placeholders built from stationinfo. For a "第三方" supplier, getCount builds a label list and
 * returns its length; other suppliers get three rows. getView reads that label list, so it relies
 * on getCount having run first, which ListView does before it asks for rows.
 */
package com.example.chargetwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.bean.ChargeInfomation;
import com.example.chargetwo.bean.ChargedZhuangInfomation_two;

import java.util.ArrayList;
import java.util.List;

public class ChargedZhuangAdapter extends BaseAdapter {
	/**
	 * Null means no pile data, and getCount and getView then fall back to stationinfo.
	 */
	private List<ChargedZhuangInfomation_two> mChargedZhuangInfomation_twos = null;
	private Context mcontext;
	/**
	 * Built by getCount in the "第三方" case: getKchong() copies of "快充", then getPchong() copies of
	 * "慢充". getView reads it by position.
	 */
	private List<String> list;
	private ChargeInfomation stationinfo;

	public ChargedZhuangAdapter(
			List<ChargedZhuangInfomation_two> ChargedZhuangInfomation_twos,
			ChargeInfomation stationinfo, Context context) {
		this.mChargedZhuangInfomation_twos = ChargedZhuangInfomation_twos;
		this.stationinfo = stationinfo;
		this.mcontext = context;
	}

	@Override
	public int getCount() {
		// Row count used when the list is null and the supplier is not "第三方", so such a station
		// shows three placeholder rows.
		int size = 3;
		if (mChargedZhuangInfomation_twos != null) {
			size = mChargedZhuangInfomation_twos.size();
		} else {
			if (stationinfo.getSupplier().equals("第三方")) {
				// Integer.valueOf throws NumberFormatException for non-numeric counts. With k = 2
				// and p = 1 the list is [快充, 快充, 慢充] and three rows result.
				int k = Integer.valueOf(stationinfo.getKchong());
				int p = Integer.valueOf(stationinfo.getPchong());
				// A new list is built on every getCount call, so it follows the latest counts in
				// stationinfo.
				list = new ArrayList<String>();
				for (int i = 0; i < k; i++) {
					list.add("快充");
				}
				for (int i = 0; i < p; i++) {
					list.add("慢充");
				}
				return k + p;
			}
		}

		return size;
	}

	class ViewHolder {
		TextView charg_num;
		TextView zhuang_mode;
		ImageView zhuangtai;
	}

	@Override
	public Object getItem(int position) {
		return mChargedZhuangInfomation_twos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view and a holder are created only when convertView is null;
		// otherwise the holder in the tag supplies the cached child views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.charged_zhuang_item, null);
			holder.charg_num = (TextView) convertView
					.findViewById(R.id.charg_num);
			holder.zhuang_mode = (TextView) convertView
					.findViewById(R.id.charg_mode);
			holder.zhuangtai = (ImageView) convertView
					.findViewById(R.id.zhuangtai);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mChargedZhuangInfomation_twos != null) {
			ChargedZhuangInfomation_two pile = mChargedZhuangInfomation_twos
					.get(position);
			String code = pile.getCode();
			// Shows the characters at indexes 9 through 20 of the pile code, so the code needs at
			// least 21 characters; a 21-character code shows its last 12.
			String num = code.substring(9, 21);
			holder.charg_num.setText(num);
			holder.zhuang_mode.setText(pile.getTypes());
			String flag = pile.getFlag();
			// 显示图标
			if (flag.equals("空闲")) {
				holder.zhuangtai.setImageResource(R.drawable.xian_oo);
			} else if (flag.equals("忙碌")) {
				holder.zhuangtai.setImageResource(R.drawable.mang_po);
			} else {
				holder.zhuangtai.setImageResource(R.drawable.ting_p);
			}
		} else {

			// Both placeholder branches show "待查证" with the meiwang icon and differ only in the
			// mode text.
			if (stationinfo.getSupplier().equals("第三方")) {
				holder.charg_num.setText("待查证");
				holder.zhuang_mode.setText(list.get(position));
				holder.zhuangtai.setImageResource(R.drawable.meiwang);
			} else {
				holder.charg_num.setText("待查证");
				holder.zhuang_mode.setText("正在建设中...");
				holder.zhuangtai.setImageResource(R.drawable.meiwang);
			}

		}

		return convertView;
	}
}
