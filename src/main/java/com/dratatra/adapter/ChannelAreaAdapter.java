/*
 * Fills a reorderable grid of channel areas, each cell showing an icon loaded by ImageLoader, a
 * name, and an overlay that offers add, remove or nothing. In default mode, an area that is not
 * fixed gets the remove overlay and a fixed area gets none. Otherwise each area is matched by id
 * against selectChannelAreas: an unmatched area gets add, a matched fixed area gets none, and a
 * matched unfixed area gets remove. The chosen state is stored as an Integer tag on the icon view
 * (-1 none, 0 add, 1 remove), where it can be read back from the view. Neither setter refreshes
 * the grid.
 */
package com.dratatra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.entity.ChannelArea;
import com.dratatra.model.SettingModel;
import com.dratatra.thirdparty.dynamicgrid.BaseDynamicGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelAreaAdapter extends BaseDynamicGridAdapter {

	/**
	 * In custom mode this must be set before the grid binds, because build iterates it directly.
	 */
	private List<ChannelArea> selectChannelAreas;
	private boolean defaultChannel;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ChannelAreaAdapter(Context context, List<ChannelArea> channelAreas, int columnCount) {
		super(context, channelAreas, columnCount);
	}

	public void setDefaultChannel(boolean defaultChannel) {
		this.defaultChannel = defaultChannel;
	}

	public void setSelectChannelAreas(List<ChannelArea> selectChannelAreas) {
		this.selectChannelAreas = selectChannelAreas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(getContext(), R.layout.custom_channelarea_item, null);
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		holder.build((ChannelArea) getItem(position));
		return convertView;
	}

	private class Holder {
		private ImageView iconImage;
		private ImageView maskImage;
		private TextView nameText;

		private Holder(View convertView) {
			iconImage = (ImageView) convertView.findViewById(R.id.iconImage);
			maskImage = (ImageView) convertView.findViewById(R.id.maskImage);
			nameText = (TextView) convertView.findViewById(R.id.nameText);
		}

		private void build(ChannelArea channelArea) {
			boolean isNightModel = SettingModel.getSetting(getContext()).getNightModel();
			nameText.setText(channelArea.getAreaName());
			nameText.setTextColor(isNightModel ? Color.rgb(116, 116, 116) : Color.rgb(55, 55, 55));
			imageLoader.displayImage(channelArea.getImgPath(), iconImage);
			// Starts at -1, meaning no overlay, so a fixed area in default mode keeps no mask.
			int flag = -1;
			if (defaultChannel) { // 默认频道：非固定频道可取消
				if (!channelArea.isFixed()) {
					flag = 1;
				}
			} else {// 自定义频道
				flag = 0;
				// The loop does not stop at the first match; if two entries share an id, the last
				// one decides the flag.
				for (ChannelArea selectArea : selectChannelAreas) { // 是否已经添加
					if (selectArea.getAreaId().equals(channelArea.getAreaId())) {
						if (selectArea.isFixed()) { // 不显示Mask
							flag = -1;
						} else { // 可取消
							flag = 1;
						}
					}
				}
			}
			if (flag == -1) {
				// The drawable is cleared explicitly because a recycled cell may still show the
				// overlay of its previous item.
				maskImage.setImageDrawable(null);
			} else if (flag == 0) {
				maskImage.setImageResource(isNightModel ? R.drawable.custom_add_btn_night : R.drawable.custom_add_btn);
			} else if (flag == 1) {
				maskImage.setImageResource(isNightModel ? R.drawable.custom_delete_btn_night : R.drawable.custom_delete_btn);
			}
			// The same -1, 0 or 1 value is kept on the view, so the state can be read without
			// recomputing it.
			iconImage.setTag(flag);
		}
	}

}
