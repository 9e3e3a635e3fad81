package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Result of the chat time-left request: how long the expert chat may still run (timeLeft).
 */
public class AnAConfigData extends AppData {

	private int chatMaxTime;

	public int getChatMaxTime() {
		return chatMaxTime;
	}

	public void setChatMaxTime(int chatMaxTime) {
		this.chatMaxTime = chatMaxTime;
	}
}
