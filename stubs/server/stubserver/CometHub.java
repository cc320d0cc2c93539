// Stand-in for the app's backend, its comet server: events published to channels, and long polls
// that hold until an event after the client's cursor (the tag) arrives or the hold time ends.
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CometHub {
    /** One tag sequence for all hubs, so a restarted server never repeats a tag an app holds. */
    private static final AtomicInteger TAGS = new AtomicInteger(1);
    private static final DateTimeFormatter TIME = DateTimeFormatter
            .ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).withZone(ZoneId.of("GMT"));

    public long holdMillis = 25000;
    private final List<Event> events = new ArrayList<>();
    /** Per subscriber (the session in the queue URL): channel -> the tag it subscribed at. */
    private final Map<String, Map<String, Integer>> subscriptions = new HashMap<>();
    private boolean closed;

    private record Event(int tag, String channel, Map<String, Object> element) {
    }

    /** Sends an event; the app picks its handler by moduleId ("home", "externalchat-..", ..) and name. */
    public synchronized void publish(String channel, String moduleId, String name, Object data) {
        int tag = TAGS.incrementAndGet();
        events.add(new Event(tag, channel, element(tag, moduleId, name, data)));
        notifyAll();
    }

    /** The subscriber gets the channel's events from now on (a poll subscribes to its new channels itself). */
    public synchronized void subscribe(String subscriber, String channel) {
        subscriptions.computeIfAbsent(subscriber, k -> new HashMap<>()).put(channel, TAGS.get());
    }

    /** The events published to a channel so far (each with "name" and "data"), for tests. */
    public synchronized List<Map<String, Object>> events(String channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Event e : events) if (e.channel.equals(channel)) out.add(e.element);
        return out;
    }

    /**
     * Holds until there are events on the channels after both the client's cursor (tag) and the
     * point the subscriber subscribed to each channel at; channels left out are unsubscribed.
     */
    synchronized List<Map<String, Object>> poll(String subscriber, List<String> channels, int tag)
            throws InterruptedException {
        int cursor = tag > TAGS.get() ? 0 : tag;
        Map<String, Integer> subs = subscriptions.computeIfAbsent(subscriber, k -> new HashMap<>());
        subs.keySet().retainAll(channels);
        for (String c : channels) subs.putIfAbsent(c, TAGS.get());
        Map<String, Integer> from = new HashMap<>();
        for (String c : channels) from.put(c, Math.max(cursor, subs.get(c)));
        long end = System.currentTimeMillis() + holdMillis;
        while (!closed) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Event e : events) {
                if (from.containsKey(e.channel) && e.tag > from.get(e.channel)) out.add(e.element);
            }
            long left = end - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) return out;
            wait(left);
        }
        return List.of();
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    private static Map<String, Object> element(int tag, String moduleId, String name, Object data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("_tag", tag);
        e.put("_time", TIME.format(Instant.now()));
        e.put("moduleId", moduleId);
        e.put("name", name);
        e.put("data", data);
        return e;
    }
}
