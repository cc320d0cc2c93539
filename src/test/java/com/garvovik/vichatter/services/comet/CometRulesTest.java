/*
 * Checks two comet rules. The first is how CometResponseProcessor moves and stores its event
 * cursor, a numeric tag plus a time string, while it reads server batches. The second is how
 * CometCommandsFactory picks a command class from an event's moduleId and name. Both processors
 * share one context, so the second one sees what the first one stored.
 */
package com.garvovik.vichatter.services.comet;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.vichatter.services.comet.commands.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CometRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private static final String T1 = "Mon, 14 Dec 2026 10:00:00 GMT";
    private static final String T2 = "Mon, 14 Dec 2026 10:00:05 GMT";

    /**
     * Builds an event with an empty data object, which is enough for the processor to count it.
     */
    private static String event(String tag, String time) {
        return "{\"_tag\":\"" + tag + "\",\"_time\":\"" + time + "\",\"moduleId\":\"x\",\"name\":\"y\",\"data\":{}}";
    }

    @Test
    public void cursorMovesOnLaterTimeOrBiggerTagAndPersists() throws Exception {
        CometResponseProcessor p = new CometResponseProcessor(ctx);
        p.processResultFromServer("{\"result\":[" + event("4", T1) + "]}");
        assertEquals(Integer.valueOf(4), p.getTag());
        // When the time is equal, the largest tag wins regardless of its order in the batch: 3
        // after 4 is ignored, and 5 replaces 4.
        p.processResultFromServer("{\"result\":[" + event("3", T1) + "," + event("5", T1) + "]}");
        assertEquals(Integer.valueOf(5), p.getTag());
        // A later time moves the cursor even to a smaller tag: 1 at T2 replaces 5 at T1.
        p.processResultFromServer("{\"result\":[" + event("1", T2) + "]}");
        assertEquals(Integer.valueOf(1), p.getTag());
        assertEquals(T2, p.getoTime());
        // an element without data leaves the cursor alone
        p.processResultFromServer("{\"result\":[{\"_tag\":\"9\",\"_time\":\"" + T2 + "\"}]}");
        assertEquals(Integer.valueOf(1), p.getTag());

        // A fresh processor starts from the stored tag and time, so the cursor survives a restart.
        CometResponseProcessor restarted = new CometResponseProcessor(ctx);
        assertEquals(Integer.valueOf(1), restarted.getTag());
        assertEquals(T2, restarted.getoTime());
        // a server chat message without an author is dropped, and the events after it still count
        restarted.processResultFromServer("{\"result\":[" + event("2", T2).replace("\"x\",\"name\":\"y\"",
                "\"externalchat-3\",\"name\":\"chatServerMessageAdd\"") + "," + event("3", T2) + "]}");
        assertEquals(Integer.valueOf(3), restarted.getTag());
    }

    private ICometCommand command(String moduleId, String name) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        return CometCommandsFactory.getCommand(ctx,
                mapper.readTree("{\"moduleId\":\"" + moduleId + "\",\"name\":\"" + name + "\"}"),
                mapper, LocalBroadcastManager.getInstance(ctx));
    }

    @Test
    public void commandChosenByModuleAndName() throws Exception {
        // An empty moduleId with statisticsUpdate gives the online count command. The same name
        // under another module, or a chat name under a home module, falls back to
        // ChatEmptyCommand.
        assertTrue(command("", "statisticsUpdate") instanceof UsersCountOnlineCommand);
        assertTrue(command("translations-7", "TRANSLATIONCLOSE") instanceof TranslationCloseCommand);
        assertTrue(command("externalchat-3", "chatUsersChanged") instanceof ChatUsersChangedCommand);
        assertTrue(command("externalchat-3", "chatMessageAdd") instanceof ChatMessageAddCommand);
        assertTrue(command("externalchat-3", "chatUserBan") instanceof ChatUserBanCommand);
        assertTrue(command("externalchat-3", "chatServerMessageAdd") instanceof ChatServerMessageAddCommand);
        assertTrue(command("home-1", "messageStatUpdate") instanceof HomeStatUpdateCommand);
        assertTrue(command("home-1", "message") instanceof HomeMessageCommand);
        assertTrue(command("home-1", "chatMessageAdd") instanceof ChatEmptyCommand);
        assertTrue(command("x", "statisticsUpdate") instanceof ChatEmptyCommand);
    }
}
