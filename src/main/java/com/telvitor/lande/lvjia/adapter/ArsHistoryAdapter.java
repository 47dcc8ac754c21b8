/*
 * Lists ARS tip history records in an Android list view, one row per stored tip showing its name
 * and date. The constructor and update() both load every record through a short-lived
 * ArsTipsHistoryDBManager, replace the whole list and notify the view. getView binds rows through
 * a tagged ViewHolder, so recycled rows skip the findViewById lookups.
 */
package com.telvitor.lande.lvjia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.lvjia.obj.ArsTips;
import com.telvitor.lande.lvjia.utils.DateUtil;

import java.util.List;

/**
 * ARS 提示历史记录适配器
 */

public class ArsHistoryAdapter extends BaseAdapter {

	private List<ArsTips> mArsTipsList;
	private Activity mContext;

	/**
	 * Takes an Activity rather than a plain Context because getView inflates rows with the
	 * activity's layout inflater.
	 */
	public ArsHistoryAdapter(Activity context) {
		mContext = context;
		update();
	}

	public void update() {
		ArsTipsHistoryDBManager arsTipsDB = new ArsTipsHistoryDBManager(mContext);
		// The query result replaces the list outright, so records removed from the store vanish on
		// the next update.
		mArsTipsList = arsTipsDB.queryAll();
		arsTipsDB.close();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArsTipsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArsTipsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_ars, parent, false);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.ars_txt_name);
			holder.txt_date = (TextView) convertView.findViewById(R.id.ars_txt_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ArsTips arsTips = mArsTipsList.get(position);
		// The tip stores a string resource id, not text, so the name is resolved through resources
		// on every bind.
		holder.txt_name.setText(getStr(arsTips.getArsTipsNameId()));

		holder.txt_date.setText(DateUtil.getDate(arsTips.getArsTipsDate()));
		return convertView;
	}

	private String getStr(int strId) {
		return mContext.getResources().getString(strId);
	}

	private class ViewHolder {
		TextView txt_name, txt_date;
	}

}
