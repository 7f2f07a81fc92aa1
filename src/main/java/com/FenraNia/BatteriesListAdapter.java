/*
 * Shows each BatteriesListModel as a row with its name, its level plus an optional charging label,
 * and its time ago. Recycled rows are reused, and a tapped row's position goes to
 * BatteriesActivity.onItemClick.
 */
package com.FenraNia;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the device list: name, level and time ago of each BatteriesListModel.
 */
public class BatteriesListAdapter extends BaseAdapter {

	private BatteriesActivity mActivity;
	private ArrayList<BatteriesListModel> mData;
	private Resources mResources;

	public BatteriesListAdapter(Activity activity, ArrayList<BatteriesListModel> data, Resources resources) {
		// The cast throws ClassCastException for any Activity that is not a BatteriesActivity, so
		// only that screen can host this adapter.
		mActivity = (BatteriesActivity) activity;
		mData = data;
		mResources = resources;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mActivity).inflate(R.layout.battery_item, parent, false);
		}
		BatteriesListModel model = mData.get(position);
		((TextView) row.findViewById(R.id.text1)).setText(model.getName());
		((TextView) row.findViewById(R.id.text2)).setText(model.getLevel() + "%"
				+ (model.getCharging() ? " " + mResources.getString(R.string.charging) : ""));
		((TextView) row.findViewById(R.id.text3)).setText(model.getTimeAgo());
		// The listener is set on every call because a recycled row still holds the listener of the
		// position it showed before.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.onItemClick(position);
			}
		});
		return row;
	}
}
