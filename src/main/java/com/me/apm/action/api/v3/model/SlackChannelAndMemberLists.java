/*
 * Holds a channel list and a member list of Properties with plain accessors. Both lists are null
 * until set, and the getters return the stored list itself.
 */
package com.me.apm.action.api.v3.model;

import java.util.ArrayList;
import java.util.Properties;

public class SlackChannelAndMemberLists {
    
    private ArrayList<Properties> channelList;
    private ArrayList<Properties> memberList;
   
	public ArrayList<Properties> getMemberList() {
		return memberList;
	}
	public void setMemberList(ArrayList<Properties> memberList) {
		this.memberList = memberList;
	}
	
	public ArrayList<Properties> getChannelList() {
		return channelList;
	}
	public void setChannelList(ArrayList<Properties> channelList) {
		this.channelList = channelList;
	}

	
   
}
