/*
 * Parses a comet reply, tracks the newest event position as a time and tag pair, and dispatches
 * each event that has data to its command. The pair is restored from shared preferences on
 * construction, advanced only by a strictly newer event, and saved back whenever it advances, so
 * the poller can send it as its resume point. Events are handled in reply order, and each one with
 * a data node is dispatched whether or not it advanced the pair.
 */
package com.garvovik.vichatter.services.comet;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.framework.utils.SharedPrefsUtils;
import com.garvovik.vichatter.services.comet.commands.ICometCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CometResponseProcessor {

	private static final String TAG = CometApiManager.class.getName();

	private ObjectMapper mapper = new ObjectMapper();

	private static final Locale enLocale = new Locale("en");

	/**
	 * Fixed to English so day and month names parse the same on any device locale;
	 * SimpleDateFormat is not thread-safe, so this instance should stay on one thread.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(
			"E, dd MMM yyyy HH:mm:ss zzz", enLocale);

	/**
	 * Raw time string of the newest accepted event, sent back to the server; oldDate holds the
	 * same value parsed, for comparisons.
	 */
	private String oTime;
	private Date oldDate;
	private Integer tag = 0;

	private Context ctx;
	private LocalBroadcastManager localBroadcastManager;
	private String translationId;

	public CometResponseProcessor(Context context) {
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.ctx = context;

		tag = SharedPrefsUtils.retriveVariableInPrefsInt(context, "tag");
		oTime = SharedPrefsUtils.retriveVariableInPrefs(context, "oTime");

		if (oTime != null) {
			try {
				oldDate = sdf.parse(oTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing or non-numeric _tag makes parseInt throw, and an unparseable _time throws
	 * ParseException; either one ends the reply, leaving earlier events already dispatched and the
	 * pair as last advanced.
	 */
	protected void processResultFromServer(String response) throws Exception {
		JsonNode rootNode = mapper.readTree(response);
		JsonNode resultNode = rootNode.path("result");
		// A reply without a result node dispatches nothing and leaves the tag and time unchanged.
		if (!resultNode.isMissingNode()) {
			for (JsonNode element : resultNode) {
				String _tag = element.path("_tag").asText();
				String _time = element.path("_time").asText();
				// retriving data
				JsonNode data = element.path("data");
				if (!data.isMissingNode()) {
					Integer newTag = null;
					if (_tag != null) {
						newTag = Integer.parseInt(_tag);
					}
					boolean maximumDateTagFound = calculateMaximumDateTagFlag(
							newTag, sdf, _time);

					// if new time and tag is bigger update
					if (maximumDateTagFound) {
						// Memory and preferences are updated together, so a restart resumes from
						// the same point the next URL uses.
						oldDate = sdf.parse(_time);
						oTime = _time;
						tag = newTag;
						SharedPrefsUtils.storeVariableInPrefsInt(ctx, "tag", tag);
						SharedPrefsUtils.storeVariableInPrefs(ctx, "oTime", oTime);
					}

					ICometCommand command = CometCommandsFactory.getCommand(ctx,
							element, mapper, localBroadcastManager);
					command.process(data, translationId);
				}
			}
		} else {
			rootNode.path("error").path("code").asInt();
		}
	}

	/**
	 * Newer means a later time, or the same instant with a larger tag. Example: stored time T with
	 * tag 5; an event at T with tag 7 passes, one at T with tag 3 or 5 fails, and one at any later
	 * time passes whatever its tag. With no stored time, any event passes.
	 */
	private boolean calculateMaximumDateTagFlag(Integer newTag,
			SimpleDateFormat sdf, String _time) throws ParseException {
		boolean process = false;
		// if new time and tag is bigger update
		if (_time != null) {
			if (oTime == null) {
				process = true;
			} else {
				Date newTime = sdf.parse(_time);
				if (oldDate.before(newTime)) {
					process = true;
				} else if (oldDate.getTime() == newTime.getTime()) {
					// tag is different so take bigger one
					if (newTag != null
							&& newTag.intValue() > tag.intValue()) {
						process = true;
					}
				}
			}
		}
		return process;
	}

	public Integer getTag() {
		return tag;
	}

	public String getoTime() {
		return oTime;
	}

	public Date getOldDate() {
		return oldDate;
	}

	public void setTranslationId(String translationId) {
		this.translationId = translationId;
	}

}
