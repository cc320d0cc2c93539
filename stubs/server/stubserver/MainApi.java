// Stand-in for the app's backend: the main screen: translation categories and lists, friends, favourites and ignore lists, conversations and messages (translations.categories*, common.userFriend*, home.*).
// Other groups reach it by server.group(MainApi.class):
//  - live(author, name, category) starts a live translation, listed at once (TranslationApi keeps the returned Live,
//    counts its watchers, and takes it off the list with translations.remove(live.id), back with put);
//  - a home message (gift 2, account 5, ..) is posted with post(from, to, msgType, text); set gift etc. on the returned Msg.
package stubserver;

import stubserver.State.Account;
import stubserver.StubServer.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MainApi {
    public static final int FRIENDS = 1, FAVORITES = 0, IGNORED = -1;
    public static final List<String> CATEGORIES = List.of("communication", "music", "games", "education");

    /** A live translation an account started, by its id. */
    public static class Live {
        public final String id;
        public final Account author;
        public final String name, category;
        public final long created = System.currentTimeMillis();
        public int watchers;

        Live(String id, Account author, String name, String category) {
            this.id = id;
            this.author = author;
            this.name = name;
            this.category = category;
        }
    }

    /** A home message, shared by both sides' conversations (a friend request's type changes when answered). */
    public static class Msg {
        /** The last message's time: each new message is later, so conversations order even within a millisecond. */
        private static final AtomicLong clock = new AtomicLong();
        public final Account from;
        public final long ts = clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        public int msgType;
        public String text;
        public Object gift;
        public Integer accountType, accountDuration;

        Msg(Account from, int msgType, String text) {
            this.from = from;
            this.msgType = msgType;
            this.text = text;
        }
    }

    /** One account's side of a conversation. */
    static class Conv {
        final List<Msg> messages = new ArrayList<>();
        int unread;
    }

    public final Map<String, Live> translations = new ConcurrentHashMap<>();
    /** owner id + ":" + list type -> account ids. */
    private final Map<String, Set<Long>> lists = new ConcurrentHashMap<>();
    /** Friend requests: requester id + ":" + target id -> the request message. */
    private final Map<String, Msg> requests = new ConcurrentHashMap<>();
    /** owner id -> other account id -> conversation. */
    private final Map<Long, Map<Long, Conv>> convs = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100);
    private final StubServer server;
    private final State st;

    MainApi(StubServer server) {
        this.server = server;
        st = server.state;

        st.profileParts.add((owner, viewer, p) -> {
            p.put("isFriend", list(viewer.id, FRIENDS).contains(owner.id));
            p.put("isFavorite", list(viewer.id, FAVORITES).contains(owner.id));
            p.put("isIgnored", list(viewer.id, IGNORED).contains(owner.id));
            p.put("translationId", liveOf(owner) == null ? null : Long.valueOf(liveOf(owner).id));
            @SuppressWarnings("unchecked") Map<String, Object> stat = (Map<String, Object>) p.get("statistics");
            stat.put("friends", list(owner.id, FRIENDS).size());
            if (owner == viewer) stat.put("messagesUnread", unread(owner));
        });

        fn("translations.categoriesGet", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (String c : CATEGORIES) out.add(Map.of("id", c));
            return out;
        });

        fn("translations.categoryGetTranslations", r -> {
            r.user();
            String category = r.get("category"), sex = r.get("filterSex");
            List<Live> found = new ArrayList<>();
            for (Live t : translations.values()) {
                if ((category == null || category.equals(t.category))
                        && ("female".equals(sex) ? !t.author.male : !"male".equals(sex) || t.author.male)) found.add(t);
            }
            found.sort(Comparator.comparingInt((Live t) -> -t.watchers).thenComparingLong(t -> -t.created));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Live t : found) {
                Map<String, Object> author = State.person(t.author);
                author.put("age", State.age(t.author));
                author.put("cityName", t.author.cityName);
                items.add(Map.of("id", t.id, "name", t.name, "watchers", String.valueOf(t.watchers),
                        "created", String.valueOf(t.created), "author", author));
            }
            return page(items, r);
        });

        fn("common.userFriendsGet", r -> {
            Account me = r.user();
            int type = r.getInt("type", FRIENDS);
            long owner = r.get("accountId") == null ? me.id : Long.parseLong(r.get("accountId"));
            if (owner != me.id && type != FRIENDS) throw new ApiError(StubServer.E_DENIED);
            List<Map<String, Object>> items = new ArrayList<>();
            for (long id : list(owner, type)) {
                Account a = st.accounts.get(id);
                Map<String, Object> f = State.person(a);
                f.put("online", a.online);
                f.put("translationId", liveOf(a) == null ? null : Long.valueOf(liveOf(a).id));
                items.add(f);
            }
            return page(items, r);
        });

        // Sends a friend request: a FRIEND_REQUEST message the other account accepts or rejects.
        fn("common.userFriendAdd", r -> {
            Account me = r.notGuest(), other = st.account(r.need("userId"));
            if (list(me.id, FRIENDS).contains(other.id)) throw new ApiError(StubServer.E_ALREADY_FRIEND);
            if (list(other.id, IGNORED).contains(me.id)) throw new ApiError(StubServer.E_RESTRICTED);
            Msg reply = requests.remove(other.id + ":" + me.id);
            if (reply != null) return befriend(reply, me, other);
            if (!requests.containsKey(me.id + ":" + other.id)) requests.put(me.id + ":" + other.id, post(me, other, 1, ""));
            return true;
        });

        fn("common.userFriendAccept", r -> {
            Account me = r.notGuest(), other = st.account(r.need("params"));
            Msg m = requests.remove(other.id + ":" + me.id);
            if (m == null) throw new ApiError(StubServer.E_BAD_VALUE);
            return befriend(m, me, other);
        });

        fn("common.userFriendReject", r -> {
            Account me = r.notGuest(), other = st.account(r.need("params"));
            Msg m = requests.remove(other.id + ":" + me.id);
            if (m == null) throw new ApiError(StubServer.E_BAD_VALUE);
            m.msgType = 4;
            return true;
        });

        fn("common.userFriendRemove", r -> {
            Account me = r.notGuest(), other = st.account(r.need("userId"));
            if (!list(me.id, FRIENDS).remove(other.id)) throw new ApiError(StubServer.E_NOT_FRIEND);
            list(other.id, FRIENDS).remove(me.id);
            post(me, other, 3, "");
            return true;
        });

        // Favourites (friendTypeId 0) and ignore list (-1): action add or remove.
        fn("common.userFriendChange", r -> {
            Account me = r.notGuest(), other = st.account(r.need("accountId"));
            int type = Integer.parseInt(r.need("friendTypeId"));
            if (type != FAVORITES && type != IGNORED) throw new ApiError(StubServer.E_BAD_VALUE);
            switch (r.need("action")) {
                case "add" -> list(me.id, type).add(other.id);
                case "remove" -> list(me.id, type).remove(other.id);
                default -> throw new ApiError(StubServer.E_BAD_VALUE);
            }
            return true;
        });

        fn("home.conversationsGet", r -> {
            Account me = r.user();
            List<Map.Entry<Long, Conv>> found = new ArrayList<>(convs(me.id).entrySet());
            found.sort(Comparator.comparingLong(e -> -last(e.getValue()).ts));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<Long, Conv> e : found) {
                Account a = st.accounts.get(e.getKey());
                Msg m = last(e.getValue());
                Map<String, Object> c = State.person(a);
                c.put("age", State.age(a));
                c.put("cityName", a.cityName);
                c.put("unread", e.getValue().unread);
                Map<String, Object> lm = new LinkedHashMap<>();
                lm.put("text", m.text);
                lm.put("msgType", m.msgType);
                lm.put("accountId", m.from.id);
                lm.put("gift", m.gift);
                c.put("lastMessage", lm);
                items.add(c);
            }
            return page(items, r);
        });

        // Newest first; reading a thread clears its unread count.
        fn("home.conversationMessagesGet", r -> {
            Account me = r.user();
            Conv c = convs(me.id).get(Long.parseLong(r.need("accountId")));
            List<Map<String, Object>> items = new ArrayList<>();
            if (c != null) {
                c.unread = 0;
                for (int i = c.messages.size() - 1; i >= 0; i--) items.add(json(c.messages.get(i)));
            }
            return page(items, r);
        });

        fn("home.messageSend", r -> {
            Account me = r.notGuest(), other = st.account(r.need("accountId"));
            String text = r.get("text");
            if (text == null || text.trim().isEmpty()) throw new ApiError(StubServer.E_EMPTY_MESSAGE);
            if (list(other.id, IGNORED).contains(me.id)) throw new ApiError(StubServer.E_RESTRICTED);
            post(me, other, 0, text);
            return true;
        });

        fn("home.conversationDelete", r -> {
            Account me = r.user();
            convs(me.id).remove(Long.parseLong(r.need("userId")));
            return true;
        });
    }

    /** Starts a live translation of the author's (see the top of this file). */
    public synchronized Live live(Account author, String name, String category) {
        Live t = new Live(String.valueOf(ids.incrementAndGet()), author, name, category);
        translations.put(t.id, t);
        return t;
    }

    /** Posts a home message into both sides' conversations, counts it unread and tells the recipient over comet. */
    public synchronized Msg post(Account from, Account to, int msgType, String text) {
        Msg m = new Msg(from, msgType, text);
        convs(from.id).computeIfAbsent(to.id, k -> new Conv()).messages.add(m);
        Conv c = convs(to.id).computeIfAbsent(from.id, k -> new Conv());
        c.messages.add(m);
        c.unread++;
        server.comet.publish(st.channel(to), "home", "message", json(m));
        server.comet.publish(st.channel(to), "home", "messageStatUpdate", Map.of("messagesUnread", unread(to)));
        return m;
    }

    /** The owner's list of a type (FRIENDS, FAVORITES, IGNORED), live. */
    public Set<Long> list(long owner, int type) {
        return lists.computeIfAbsent(owner + ":" + type, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    public synchronized int unread(Account a) {
        int n = 0;
        for (Conv c : convs(a.id).values()) n += c.unread;
        return n;
    }

    /** Registers a function that runs under this group's lock, which TranslationApi shares. */
    void fn(String name, StubServer.Function f) {
        server.register(name, r -> {
            synchronized (this) {
                return f.call(r);
            }
        });
    }

    private Live liveOf(Account a) {
        for (Live t : translations.values()) if (t.author == a) return t;
        return null;
    }

    private boolean befriend(Msg request, Account me, Account other) {
        request.msgType = 7;
        list(me.id, FRIENDS).add(other.id);
        list(other.id, FRIENDS).add(me.id);
        return true;
    }

    private Map<Long, Conv> convs(long owner) {
        return convs.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    private static Msg last(Conv c) {
        return c.messages.get(c.messages.size() - 1);
    }


    private static Map<String, Object> json(Msg m) {
        Map<String, Object> j = State.person(m.from);
        j.remove("id");
        j.put("accountId", m.from.id);
        j.put("text", m.text);
        j.put("ts", m.ts);
        j.put("msgType", m.msgType);
        j.put("accountType", m.accountType);
        j.put("accountDuration", m.accountDuration);
        j.put("gift", m.gift);
        return j;
    }

    /** The page "page" (from 0) of "itemsOnPage" items, with the page count. */
    private static Map<String, Object> page(List<?> all, StubServer.Req r) {
        int size = Math.max(1, r.getInt("itemsOnPage", 20)), page = r.getInt("page", 0);
        int from = Math.min(all.size(), page * size);
        return Map.of("pages", (all.size() + size - 1) / size,
                "items", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }
}
