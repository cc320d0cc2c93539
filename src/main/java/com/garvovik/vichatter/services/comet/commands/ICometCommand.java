/*
 * Contract for event handlers: take the event data and current translation id.
 */
package com.garvovik.vichatter.services.comet.commands;

import com.fasterxml.jackson.databind.JsonNode;

public interface ICometCommand {

	public void process(JsonNode data, String translationId);
}
