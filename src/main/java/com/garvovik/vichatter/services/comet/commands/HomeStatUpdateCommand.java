/*
 * Binds a statistics update event to UserStatistics and broadcasts it under the extra "stat". The
 * raw data is printed to standard output first, and a failed bind still sends the intent with a
 * null extra.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.vichatter.model.users.UserStatistics;

public class HomeStatUpdateCommand extends AbstractCometCommand implements
		ICometCommand {

	/**
	 * Action name that receivers of statistics updates register for.
	 */
	public static final String COMMAND_TYPE = "CHAT_COMMAND_TYPE_STAT_UPDATE";

	private static final String TAG = HomeStatUpdateCommand.class.getName();

	public HomeStatUpdateCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
		System.out.println("STAT: " + data.toString());
		UserStatistics stat = getObjectFromJson(data, UserStatistics.class);

		Intent intent = new Intent(COMMAND_TYPE);
		intent.putExtra("stat", stat);
		localBroadcastManager.sendBroadcast(intent);
	}
}
