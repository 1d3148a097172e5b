/*
 * Lets the user pick and order the areas of the first channel, using a channel list beside a
 * drag-and-drop grid of the selected channel's areas. A worker thread loads the channels and
 * counts the fixed areas of channel 0 into dragChannelArea. It then posts a message whose handler
 * fills both adapters through refreshArea. Tapping an area in another channel adds it to or
 * removes it from channel 0, and channel 0's areas past the fixed ones can be reordered by
 * dragging. Each change rebuilds Area objects from channel 0 for AreaModel.custom, and finish
 * returns reloadCenter under the "reload" extra.
 */
package com.dratatra.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.adapter.ChannelAdapter;
import com.dratatra.adapter.ChannelAreaAdapter;
import com.dratatra.entity.Area;
import com.dratatra.entity.Channel;
import com.dratatra.entity.ChannelArea;
import com.dratatra.model.AreaModel;
import com.dratatra.model.ChannelModel;
import com.dratatra.thirdparty.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道定制活动 Handler模式
 * 
 */
public class CustomActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// 消息常量
	private static final int MSG_WHAT_SHOW_CHANNEL = 1;

	// 频道
	private List<Channel> channels = new ArrayList<Channel>();
	// 选中的频道
	private int selectChannel;
	// 固定的频道区域数量
	private int dragChannelArea;
	// 频道列表适配器
	private ChannelAdapter channelAdapter;
	// 频道区域
	private ChannelAreaAdapter channelAreaAdapter;
	// 是否重新加载中心
	private boolean reloadCenter;
	// 频道列表
	private ListView channelList;
	// 定制区域
	private DynamicGridView areaGrid;

	// 处理器
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This runs only after the worker has loaded channels, so refreshArea can read
			// channels.get(selectChannel) here; it must not run earlier.
			channelAdapter.setChannels(channels);
			refreshArea();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.custom);

		// 初始化
		initChannelList();
		initAreaGrid();

		// 频道初始化
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This gives the worker thread a Looper; it is quit below, so loop() returns and the
				// thread ends.
				Looper.prepare();
				// channels.get(0) below assumes at least one channel; an empty list would throw
				// IndexOutOfBoundsException on this worker thread.
				channels = ChannelModel.get(CustomActivity.this);
				for (ChannelArea channelArea : channels.get(0)
						.getChannelAreas()) {
					if (channelArea.isFixed()) {
						// Example: if the first three areas of channel 0 are fixed,
						// dragChannelArea becomes 3 and grid positions 0 to 2 can never enter edit
						// mode.
						dragChannelArea++;
					}
				}
				channelAreaAdapter.setSelectChannelAreas(channels.get(0)
						.getChannelAreas());
				// handler was built during construction on the main thread, so handleMessage and
				// the UI work in refreshArea run there, not on this worker.
				handler.sendEmptyMessage(MSG_WHAT_SHOW_CHANNEL);
				Looper.myLooper().quit();
				Looper.loop();
			};
		}).start();
	}

	/**
	 * 覆盖结束方法
	 */
	@Override
	public void finish() {
		// 设置活动结果
		Intent data = new Intent();
		data.putExtra("reload", reloadCenter);
		// The result is always RESULT_OK, even when the user leaves with back.
		setResult(RESULT_OK, data);
		// 结束方法
		super.finish();
	}

	/**
	 * 初始化频道列表
	 */
	@SuppressWarnings("deprecation")
	private void initChannelList() {
		// 初始化
		channelAdapter = new ChannelAdapter(this);

		// 频道列表
		channelList = (ListView) findViewById(R.id.channelList);
		channelList.setDivider(null); // 去掉分隔线
		channelList.setAdapter(channelAdapter);
		channelList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is used directly as the index into channels, so the adapter's
				// rows must stay in the same order as channels.
				selectChannel = position;
				refreshArea();
			}
		});
	}

	/**
	 * 初始化定制区域
	 */
	@SuppressWarnings("deprecation")
	private void initAreaGrid() {
		// GRID
		areaGrid = (DynamicGridView) findViewById(R.id.areaGrid);
		areaGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		areaGrid.setWobbleInEditMode(false); // 编辑模式时不摇晃
		channelAreaAdapter = new ChannelAreaAdapter(this,
				new ArrayList<ChannelArea>(), 4); // 配置适配器
		areaGrid.setAdapter(channelAreaAdapter); // 关联适配器
		areaGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
				// do nothing
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Moves the area by removing it at oldPosition and inserting it at newPosition,
				// e.g. [A,B,C,D] with 3 to 1 gives [A,B,C] and then [A,D,B,C]. The new order is
				// saved at once, and edit mode ends after each single move.
				Channel channel = channels.get(selectChannel);
				ChannelArea removeItem = channel.getChannelAreas().remove(
						oldPosition);
				channel.getChannelAreas().add(newPosition, removeItem);
				customArea(); // 定制频道
				areaGrid.stopEditMode();
			}
		});
		areaGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Edit mode starts only in channel 0 and only at or after the fixed areas, e.g.
				// with dragChannelArea 2, position 1 is refused and position 2 starts a drag.
				// Returning true consumes the long-press, while false lets it fall through.
				if (selectChannel == 0) {
					if (position >= dragChannelArea) {
						areaGrid.startEditMode(position);
						return true;
					} else {
						areaGrid.stopEditMode();
					}
				} else {
					areaGrid.stopEditMode();
				}
				return false;
			}
		});
		areaGrid.setOnItemClickListener(this);
	}

	/**
	 * 刷新频道区域
	 */
	private void refreshArea() {
		// Ends any edit mode before the grid gets another channel's list.
		areaGrid.stopEditMode();
		channelAdapter.setSelectChannel(selectChannel);
		channelAreaAdapter.setDefaultChannel(selectChannel == 0);
		channelAreaAdapter.set(channels.get(selectChannel).getChannelAreas());
		// In channel 0 the fixed areas are kept out of reordering by starting it at
		// dragChannelArea; other channels start at 0.
		areaGrid.setStartOrderPosition(selectChannel == 0 ? dragChannelArea : 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);

		// 模式变化
		channelList.setBackgroundColor(nightModel ? Color.rgb(51, 51, 51)
				: Color.rgb(237, 237, 237));
		areaGrid.setBackgroundColor(nightModel ? Color.rgb(37, 37, 37)
				: Color.WHITE);

		// 定制频道文字
		int textColor = nightModel ? Color.rgb(116, 116, 116) : Color.rgb(55,
				55, 55);
		// Only grid children that currently exist are recolored, and each is cast to a
		// LinearLayout whose text is its child at index 1.
		for (int index = 0; index < areaGrid.getChildCount(); index++) {
			LinearLayout layout = (LinearLayout) areaGrid.getChildAt(index);
			((TextView) layout.getChildAt(1)).setTextColor(textColor);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击获取状态
		ImageView iconImage = (ImageView) view.findViewById(R.id.iconImage);
		// The icon's tag holds an integer state that is parsed from its string form: -1 blocks the
		// tap, 0 means not in channel 0 yet, and any other value means it is already there.
		int flag = Integer.parseInt(iconImage.getTag().toString());

		// 状态为-1时不可点击
		if (flag == -1) {
			return;
		}

		// 图标修改和添加/移除处理
		ImageView maskImage = (ImageView) view.findViewById(R.id.maskImage);
		// State 0 becomes 1, the mask switches to the delete button, and the tapped area is
		// appended to the end of channel 0.
		if (flag == 0) {
			iconImage.setTag(1);
			maskImage
					.setImageResource(isNightModel() ? R.drawable.custom_delete_btn_night
							: R.drawable.custom_delete_btn);
			channels.get(0).getChannelAreas()
					.add(channels.get(selectChannel).getChannelAreas().get(position));
		} else {
			// From another channel, the matching area in channel 0 is found by areaId rather than
			// by object, and only the first match is removed.
			if (selectChannel != 0) {
				// 修改状态
				iconImage.setTag(0);
				maskImage
						.setImageResource(isNightModel() ? R.drawable.custom_add_btn_night
								: R.drawable.custom_add_btn);
				// 移除频道区域
				ChannelArea channelArea = channels.get(selectChannel).getChannelAreas()
						.get(position);
				ChannelArea removeArea = null;
				for (ChannelArea defaultChannelArea : channels.get(0).getChannelAreas()) {
					if (channelArea.getAreaId().equals(defaultChannelArea.getAreaId())) {
						removeArea = defaultChannelArea;
						break;
					}
				}
				if (removeArea != null) {
					channels.get(0).getChannelAreas().remove(removeArea);
				}
			} else {
				// In channel 0 the area is removed by position and the adapter is reset, so the
				// tapped view goes away instead of being re-tagged.
				channels.get(0).getChannelAreas().remove(position);
				channelAreaAdapter.set(channels.get(0).getChannelAreas());
			}
		}
		// Every tap that gets past the -1 check saves channel 0 again.
		customArea();
	}

	/**
	 * 定制区域
	 */
	private void customArea() {
		// 构造
		List<Area> areas = new ArrayList<Area>();
		// Copies the id, name and image path from channel 0 in list order, so the saved order
		// follows any drags.
		for (ChannelArea channelArea : channels.get(0).getChannelAreas()) {
			Area area = new Area();
			area.setAreaId(channelArea.getAreaId());
			area.setName(channelArea.getAreaName());
			area.setImgPath(channelArea.getImgPath());
			areas.add(area);
		}
		// 定制频道
		AreaModel.custom(this, areas);
	}
}
