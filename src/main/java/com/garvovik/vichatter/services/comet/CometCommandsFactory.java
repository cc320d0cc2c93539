/*
 * Maps one event element from a comet reply to the command that handles it, by its moduleId and
 * name fields. Checks run in order and the first match wins. Anything unmatched gets a command
 * whose process does nothing, so callers never receive null.
 */
package com.garvovik.vichatter.services.comet;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.vichatter.services.comet.commands.ChatEmptyCommand;
import com.garvovik.vichatter.services.comet.commands.ChatMessageAddCommand;
import com.garvovik.vichatter.services.comet.commands.ChatServerMessageAddCommand;
import com.garvovik.vichatter.services.comet.commands.ChatUserBanCommand;
import com.garvovik.vichatter.services.comet.commands.ChatUsersChangedCommand;
import com.garvovik.vichatter.services.comet.commands.HomeMessageCommand;
import com.garvovik.vichatter.services.comet.commands.HomeStatUpdateCommand;
import com.garvovik.vichatter.services.comet.commands.ICometCommand;
import com.garvovik.vichatter.services.comet.commands.TranslationCloseCommand;
import com.garvovik.vichatter.services.comet.commands.UsersCountOnlineCommand;

public class CometCommandsFactory {

    /**
     * Module ids match by case-sensitive substring and names case-insensitively; a missing field
     * reads as an empty string through path().asText(). Example: moduleId "externalchat-12" with
     * name "CHATMESSAGEADD" yields ChatMessageAddCommand, while the same name under
     * "translations-12" falls through to ChatEmptyCommand.
     */
    public static ICometCommand getCommand(Context ctx, JsonNode element,
            ObjectMapper mapper, LocalBroadcastManager localBroadcastManager) {
        // retriving module id
        String moduleId = element.path("moduleId").asText();

        // retriving command name
        String commandName = element.path("name").asText();
        Log.i("chat", "COMMAND: " + moduleId + "." + commandName);

        ICometCommand command = null;
        // Only an empty or missing moduleId qualifies, so statisticsUpdate under any named module
        // ends up with the empty command.
        if (moduleId.equalsIgnoreCase("")
                && commandName.equalsIgnoreCase("statisticsUpdate")) {
            command = new UsersCountOnlineCommand(mapper, localBroadcastManager);
        } else if (moduleId.contains("translations-")
                && commandName.equalsIgnoreCase("translationClose")) {
            command = new TranslationCloseCommand(mapper, localBroadcastManager);
        } else if (moduleId.contains("externalchat-")
                && commandName.equalsIgnoreCase("chatUsersChanged")) {
            command = new ChatUsersChangedCommand(mapper, localBroadcastManager);
        } else if (moduleId.contains("externalchat-")
                && commandName.equalsIgnoreCase("chatMessageAdd")) {
            command = new ChatMessageAddCommand(mapper, localBroadcastManager);
        } else if (moduleId.contains("externalchat-")
                && commandName.equalsIgnoreCase("chatUserBan")) {
            command = new ChatUserBanCommand(mapper, localBroadcastManager);
        } else if (moduleId.contains("externalchat-")
                && commandName.equalsIgnoreCase("chatServerMessageAdd")) {
            // The only command given the Context, which it needs for localised text; it is set
            // right after construction so process can use it.
            command = new ChatServerMessageAddCommand(mapper, localBroadcastManager);
            ((ChatServerMessageAddCommand) command).setContext(ctx);
        } else if (moduleId.contains("home")
                && commandName.equalsIgnoreCase("messageStatUpdate")) {
            // Any moduleId containing "home", such as "home-3", qualifies for this and the next
            // branch.
            command = new HomeStatUpdateCommand(mapper, localBroadcastManager);
        } else if (moduleId.contains("home")
                && commandName.equalsIgnoreCase("message")) {
            command = new HomeMessageCommand(mapper, localBroadcastManager);
        } else {
            command = new ChatEmptyCommand(mapper, localBroadcastManager);
        }
        return command;
    }
}
