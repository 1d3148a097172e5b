package com.dratatra.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道. channelAreas is an empty list from the start; callers add to it and remove from it.
 */
public class Channel {
	private String channelId;
	private String channelName;
	private List<ChannelArea> channelAreas = new ArrayList<ChannelArea>();
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public List<ChannelArea> getChannelAreas() {
		return channelAreas;
	}
}
