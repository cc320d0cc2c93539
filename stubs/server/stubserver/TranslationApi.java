// Stand-in for the app's backend: watching and broadcasting translations and their chats (translations.instances.*, translations.translation*, externalchat.instances.*, common.userProfileComplaint).
// A translation is MainApi's Live (the list shows it while it broadcasts); its chat, viewers and broadcast are kept here.
package stubserver;

import stubserver.MainApi.Live;
import stubserver.State.Account;
import stubserver.StubServer.ApiError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TranslationApi {
    /** A translation's own part: chat, who is in it, who is banned, its broadcast and password. */
    public static class Chat {
        public Live live;
        public String password, stream;
        public boolean broadcasting, closed;
        public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
        public final Set<Long> users = new LinkedHashSet<>(), banned = new LinkedHashSet<>();

        String channel() {
            return "externalchat-" + live.id;
        }
    }

    public final Map<String, Chat> chats = new ConcurrentHashMap<>();
    /** Complaints: complainer id -> ids of the accounts complained about. */
    public final Map<Long, List<Long>> complaints = new ConcurrentHashMap<>();
    private final StubServer server;
    private final MainApi main;

    TranslationApi(StubServer server) {
        this.server = server;
        State st = server.state;
        main = server.group(MainApi.class);

        main.fn("translations.translationCreate", r -> Map.of("name", r.user().name + "'s translation"));

        // Not listed until its broadcast is added.
        main.fn("translations.translationAdd", r -> {
            Account a = r.notGuest();
            Chat c = create(a, r.need("name"), r.need("category"));
            main.translations.remove(c.live.id);
            return Integer.valueOf(c.live.id);
        });

        main.fn("translations.instances.translationBroadcastCreate", r -> {
            Chat c = own(r);
            c.stream = "t" + c.live.id + "-" + UUID.randomUUID().toString().substring(0, 8);
            return Map.of("host", "rtmp://127.0.0.1/live", "stream", c.stream);
        });

        main.fn("translations.instances.translationBroadcastAdd", r -> {
            Chat c = own(r);
            if (c.stream == null) throw new ApiError(StubServer.E_BAD_VALUE);
            c.broadcasting = true;
            main.translations.put(c.live.id, c.live);
            return true;
        });

        // Ends the translation: off the list, and its viewers get translationClose.
        main.fn("translations.instances.translationBroadcastRemove", r -> {
            Chat c = own(r);
            c.broadcasting = false;
            c.closed = true;
            main.translations.remove(c.live.id);
            server.comet.publish("translations-" + c.live.id, "translations-" + c.live.id, "translationClose",
                    Map.of("id", c.live.id));
            serverMessage(c, "translationClose", c.live.author);
            return true;
        });

        main.fn("translations.instances.translationSave", r -> {
            Chat c = own(r);
            Live old = c.live;
            c.live = new Live(old.id, old.author, r.need("name"), r.need("category"));
            c.live.watchers = old.watchers;
            if (main.translations.containsKey(old.id)) main.translations.put(old.id, c.live);
            return true;
        });

        // Joins the chat; a password-protected one answers 115 with the translation until its password comes.
        main.fn("translations.instances.translationGet", r -> {
            Account a = r.user();
            Chat c = chat(r);
            if (c.closed) throw new ApiError(StubServer.E_TRANSLATION_OVER);
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", c.live.id);
            t.put("name", c.live.name);
            t.put("channel", "translations-" + c.live.id);
            Map<String, Object> author = State.person(c.live.author);
            author.put("cityName", c.live.author.cityName);
            t.put("author", author);
            if (c.password != null && a != c.live.author && !c.password.equals(r.get("password"))) {
                if (r.get("password") != null) throw new ApiError(StubServer.E_WRONG_PASSWORD);
                throw new ApiError(StubServer.E_PASSWORD_NEEDED, Map.of("translation", t));
            }
            List<Map<String, Object>> broadcasters = new ArrayList<>();
            if (c.broadcasting) {
                broadcasters.add(Map.of("stream", streamUrl(c),
                        "isFavorite", main.list(a.id, MainApi.FAVORITES).contains(c.live.author.id)));
            }
            t.put("broadcasters", broadcasters);
            if (c.users.add(a.id) && a != c.live.author) {
                c.live.watchers++;
                serverMessage(c, "userJoin", a);
            }
            return Map.of("translation", t, "chat", Map.of("channel", c.channel(), "messages", c.messages));
        });

        main.fn("externalchat.instances.chatMessageAdd", r -> {
            Account a = r.notGuest();
            Chat c = chat(r);
            String text = r.get("text");
            if (text == null || text.trim().isEmpty()) throw new ApiError(StubServer.E_EMPTY_MESSAGE);
            if (c.closed) throw new ApiError(StubServer.E_TRANSLATION_OVER);
            if (!c.users.contains(a.id) || c.banned.contains(a.id)) throw new ApiError(StubServer.E_DENIED);
            Map<String, Object> m = message(r.need("type"), text, a);
            c.messages.add(m);
            server.comet.publish(c.channel(), c.channel(), "chatMessageAdd", m);
            return true;
        });

        main.fn("externalchat.instances.chatUsersGet", r -> {
            r.user();
            Chat c = chat(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (long id : c.users) {
                Account u = st.accounts.get(id);
                Map<String, Object> p = State.person(u);
                p.put("id", String.valueOf(u.id));
                p.put("level", String.valueOf(u.level));
                p.put("guest", u.guest);
                p.put("isBanned", c.banned.contains(id));
                out.add(p);
            }
            return out;
        });

        main.fn("externalchat.instances.chatUserBan", r -> ban(r, true));
        main.fn("externalchat.instances.chatUserUnban", r -> ban(r, false));

        // Leaves the chat; a viewer leaving is announced.
        main.fn("externalchat.instances.chatClose", r -> {
            Account a = r.user();
            Chat c = chat(r);
            if (c.users.remove(a.id) && a != c.live.author) {
                c.live.watchers--;
                serverMessage(c, "userLeave", a);
            }
            return true;
        });

        main.fn("common.userProfileComplaint", r -> {
            Account a = r.notGuest();
            Account about = st.account(r.need("id"));
            complaints.computeIfAbsent(a.id, k -> new CopyOnWriteArrayList<>()).add(about.id);
            return true;
        });
    }

    /** A broadcasting translation of the author's, listed, its chat holding the author; set password to protect it. */
    public Chat broadcast(Account author, String name) {
        synchronized (main) {
            Chat c = create(author, name, "communication");
            c.stream = "t" + c.live.id;
            c.broadcasting = true;
            return c;
        }
    }

    private Chat create(Account author, String name, String category) {
        Chat c = new Chat();
        c.live = main.live(author, name, category);
        c.users.add(author.id);
        chats.put(c.live.id, c);
        return c;
    }

    /** What the device plays: the HLS address of the translation's stream. */
    public String streamUrl(Chat c) {
        return server.baseUrl() + "/hls/" + c.stream + ".m3u8";
    }

    private Object ban(StubServer.Req r, boolean ban) {
        Chat c = own(r);
        Account u = server.state.account(r.need("params"));
        if (u == c.live.author) throw new ApiError(StubServer.E_DENIED);
        if (ban ? c.banned.add(u.id) : c.banned.remove(u.id)) {
            server.comet.publish(c.channel(), c.channel(), "chatUserBan", Map.of("userId", u.id, "banned", ban));
            serverMessage(c, ban ? "userBan" : "userUnban", u);
        }
        return true;
    }

    /** Announces something to the chat: the text is a key of the app's "server" texts, about the author given. */
    private void serverMessage(Chat c, String key, Account about) {
        Map<String, Object> m = message("server", key, about);
        c.messages.add(m);
        server.comet.publish(c.channel(), c.channel(), "chatServerMessageAdd", m);
    }

    private static Map<String, Object> message(String type, String text, Account author) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("text", text);
        m.put("author", State.person(author));
        return m;
    }

    private Chat chat(StubServer.Req r) {
        Chat c = chats.get(r.need("contextId"));
        if (c == null) throw new ApiError(StubServer.E_NO_TRANSLATION);
        return c;
    }

    /** The caller's own translation (error 200 for another's, 111 once it ended). */
    private Chat own(StubServer.Req r) {
        Account a = r.user();
        Chat c = chat(r);
        if (c.live.author != a) throw new ApiError(StubServer.E_DENIED);
        if (c.closed) throw new ApiError(StubServer.E_TRANSLATION_OVER);
        return c;
    }
}
