/*
 * Shows the channel names as a list and marks one position as selected with a highlight color and
 * a visible check image. Both setters call notifyDataSetChanged, so the list redraws as soon as
 * the data or the selection changes. Rows are recycled through a Holder kept in the view tag, and
 * Holder.build reads the channel and the night mode setting again on each bind.
 */
package com.dratatra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.entity.Channel;
import com.dratatra.model.SettingModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private Context context;
	private List<Channel> channels;
	/**
	 * Position of the selected row; it defaults to 0, so the first channel is marked until
	 * setSelectChannel is called.
	 */
	private int selectChannel;

	public ChannelAdapter(Context context) {
		this.context = context;
		// Starts as an empty list rather than null because getCount calls size without a check.
		this.channels = new ArrayList<Channel>();
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
		this.notifyDataSetChanged();
	}

	public void setSelectChannel(int selectChannel) {
		this.selectChannel = selectChannel;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.custom_channel_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		holder.build(position);
		return convertView;
	}

	public class Holder {
		private TextView nameText;
		private ImageView selectImage;

		private Holder(View convertView) {
			nameText = (TextView) convertView.findViewById(R.id.nameText);
			selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
		}

		private void build(int position) {
			Channel channel = channels.get(position);
			nameText.setText(channel.getChannelName());
			boolean isNightModel = SettingModel.getSetting(context).getNightModel();
			// The check image is set for the current mode on every bind, but it is shown only on
			// the selected row.
			selectImage.setImageResource(isNightModel ? R.drawable.custom_select_night : R.drawable.custom_select);
			// Example: with selectChannel 2, rows 0, 1 and 3 get gray text and a hidden image, and
			// row 2 gets blue text and the visible image; GONE also frees the image's space.
			if (position != selectChannel) {
				nameText.setTextColor(isNightModel ? Color.rgb(91, 91, 91) : Color.rgb(134, 138, 141));
				selectImage.setVisibility(View.GONE);
			} else {
				nameText.setTextColor(isNightModel ? Color.rgb(26, 82, 118) : Color.rgb(8, 163, 244));
				selectImage.setVisibility(View.VISIBLE);
			}
		}
	}

}
