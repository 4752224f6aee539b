package com.mediatek.camera.prize;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mediatek.camera.R;

import java.util.ArrayList;

/**
 * The cells of the professional dashboard: each shows a panel's title and its value in white.
 */
public class PrizeGridViewAdaPter extends BaseAdapter {
    private final ArrayList<String> mTitles;
    private final ArrayList<String> mValues;
    private final Activity mActivity;

    public PrizeGridViewAdaPter(ArrayList<String> titles, ArrayList<String> values,
                                Activity activity) {
        mTitles = titles;
        mValues = values;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A cell is kept for its position once made, because the dashboard writes the panel's current
     * value into it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null && Integer.valueOf(position).equals(convertView.getTag())) {
            return convertView;
        }
        View view = mActivity.getLayoutInflater().inflate(R.layout.prize_grid_view_item, parent,
                false);
        view.setTag(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mTitles.get(position));
        ((TextView) view.findViewById(R.id.tv_content)).setText(mValues.get(position));
        return view;
    }
}
