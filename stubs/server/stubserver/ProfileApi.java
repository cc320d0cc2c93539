// Stand-in for the app's backend: profiles, photos, videos, comments, abilities and account purchases (common.userProfileGet/Edit, geo.*, photo.*, video.*, comments.*, profile.uploadAvatar, shop.abilities/accounts/buyAccount, common.userAbilitiesExecute, payments.checkout).
package stubserver;

import stubserver.State.Account;
import stubserver.StubServer.ApiError;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves profile, geography, photo, video, comment, ability and account-shop calls from in-memory
 * maps keyed by account id, registering every handler on the server in the constructor after
 * seeding the country, city, ability, offer and icon catalogues plus two seed videos. Most
 * handlers first resolve the caller with r.user(). Gold is checked and debited under the payer's
 * lock. Experience changes are floored at zero and reset level to 1 plus experience divided by
 * 100. Photos and videos draw ids from one counter, prefixed "p" or "v", and comment lookup picks
 * the map by that prefix. A profile part added to State fills each profile with media, unexpired
 * timed abilities, achievements and a fan count taken from MainApi favourites, and turns an
 * expired elite type back to 0 when the profile is read.
 */
public class ProfileApi {
    /** Comments per page of comments.get; experience per level. */
    static final int PAGE = 3, LEVEL_EXPERIENCE = 100;
    /** Account type the offers of shop.accounts give (elite). */
    static final int ELITE = 3;

    /** A photo ("p<n>") or video ("v<n>"): its owner, its file's URL, its thumbnail and time. */
    public record Item(String id, long owner, String source, String thumb, long ts) {
    }

    record Comment(long author, String message) {
    }

    record Applied(String type, long until) {
    }

    final Map<Long, List<Item>> photos = new ConcurrentHashMap<>(), videos = new ConcurrentHashMap<>();
    final Map<String, List<Comment>> comments = new ConcurrentHashMap<>();
    /** Abilities with a duration that act on each account, and how many each account cast. */
    final Map<Long, List<Applied>> applied = new ConcurrentHashMap<>();
    final Map<Long, Integer> cast = new ConcurrentHashMap<>();
    final Map<Long, Long> accountUntil = new ConcurrentHashMap<>();
    /** Seed data: the ability and account catalogues, countries and their cities, achievement icons. */
    final Map<Long, Map<String, Object>> abilities = new LinkedHashMap<>();
    final List<Map<String, Object>> offers = new ArrayList<>();
    final Map<Long, String> countries = new LinkedHashMap<>();
    final Map<Long, Map<Long, String>> cities = new LinkedHashMap<>();
    final List<String> icons = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private final StubServer server;

    ProfileApi(StubServer server) {
        this.server = server;
        State st = server.state;
        seed();

        server.register("common.userProfileGet", r -> {
            Account viewer = r.user();
            return st.profile(st.account(r.need("params")), viewer);
        });

        // birth_month counts from 0, as the app's date picker; accounts keep months from 1.
        server.register("common.userProfileEdit", r -> {
            Account a = r.user();
            if (r.getInt("userId", (int) a.id) != a.id) throw new ApiError(StubServer.E_DENIED);
            String name = r.need("name").trim();
            if (name.isEmpty()) throw new ApiError(StubServer.E_PARAM);
            if (st.accounts.values().stream().anyMatch(o -> o != a && !o.guest && name.equalsIgnoreCase(o.name))) {
                throw new ApiError(StubServer.E_NICK_TAKEN);
            }
            int[] birthday = null;
            if (r.get("birth_year") != null) {
                birthday = new int[]{r.getInt("birth_day", 0), r.getInt("birth_month", -1) + 1, r.getInt("birth_year", 0)};
                try {
                    if (LocalDate.of(birthday[2], birthday[1], birthday[0]).isAfter(LocalDate.now())) {
                        throw new ApiError(StubServer.E_BAD_VALUE);
                    }
                } catch (DateTimeException e) {
                    throw new ApiError(StubServer.E_BAD_VALUE);
                }
            }
            long country = r.getInt("country", 0);
            a.name = name;
            a.male = r.getInt("male", 1) == 1;
            a.countryName = countries.get(country);
            a.cityName = cities.getOrDefault(country, Map.of()).get((long) r.getInt("city", 0));
            if (birthday != null) a.birthday = birthday;
            return true;
        });

        server.register("geo.countriesGet", r -> names(countries, r.get("str")));
        server.register("geo.citiesGet", r -> names(cities.getOrDefault((long) r.getInt("country", 0), Map.of()), r.get("str")));

        server.register("profile.uploadAvatar", r -> {
            Account a = r.user();
            a.picture = server.storeFile(image(r));
            return Map.of("picture", a.picture);
        });

        server.register("photo.upload", r -> {
            Item photo = addPhoto(r.user(), image(r));
            return Map.of("id", photo.id(), "source", photo.source());
        });

        server.register("photo.get", r -> {
            r.user();
            List<Map<String, Object>> items = new ArrayList<>();
            for (Item p : list(photos, st.account(r.need("userId")).id)) {
                items.add(Map.of("id", p.id(), "source", p.source(), "thumb", p.thumb()));
            }
            return Map.of("total", items.size(), "items", items);
        });

        server.register("video.get", r -> {
            r.user();
            List<Map<String, Object>> items = new ArrayList<>();
            for (Item v : list(videos, st.account(r.need("userId")).id)) items.add(video(v));
            return Map.of("total", items.size(), "items", items);
        });

        server.register("photo.remove", r -> Map.of("total", remove(photos, r.user(), r.need("photoId"), StubServer.E_NO_PHOTO)));
        server.register("video.remove", r -> Map.of("total", remove(videos, r.user(), r.need("videoId"), StubServer.E_NO_VIDEO)));

        // Newest first, PAGE a page; pages are counted from 0.
        server.register("comments.get", r -> {
            r.user();
            List<Comment> all = new ArrayList<>(comments.getOrDefault(item(r.need("id")).id(), List.of()));
            Collections.reverse(all);
            List<Map<String, Object>> items = new ArrayList<>();
            int page = r.getInt("page", 0);
            for (Comment c : all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE))) {
                Account author = st.accounts.get(c.author());
                items.add(Map.of("author", Map.of("id", author.id, "name", author.name), "message", c.message()));
            }
            return Map.of("pages", (all.size() + PAGE - 1) / PAGE, "items", items);
        });

        server.register("comments.add", r -> {
            Account a = r.user();
            Item item = item(r.need("id"));
            String message = r.get("message") == null ? "" : r.get("message").trim();
            if (message.isEmpty()) throw new ApiError(StubServer.E_EMPTY_MESSAGE);
            List<Comment> list = comments.computeIfAbsent(item.id(), k -> new CopyOnWriteArrayList<>());
            list.add(new Comment(a.id, message));
            return Map.of("total", list.size());
        });

        server.register("shop.abilities", r -> {
            Account a = r.user();
            Account target = st.account(r.need("accountId"));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> ability : abilities.values()) {
                Map<String, Object> item = new LinkedHashMap<>(ability);
                item.put("canExecute", a.level >= (Integer) ability.get("minLevel"));
                items.add(item);
            }
            return Map.of("targetUser", Map.of("id", target.id, "name", target.name), "canExtraforce", false, "items", items);
        });

        // The caster pays the prices and gains their experience; the target loses experienceRemove and
        // carries the abilities with a duration until they run out.
        server.register("common.userAbilitiesExecute", r -> {
            Account a = r.user();
            Account target = st.account(r.need("userId"));
            List<Map<String, Object>> chosen = new ArrayList<>();
            int price = 0;
            for (String id : r.need("abilities").split(",")) {
                Map<String, Object> ability = abilities.get(Long.parseLong(id.trim()));
                if (ability == null) throw new ApiError(StubServer.E_BAD_VALUE);
                if (a.level < (Integer) ability.get("minLevel")) throw new ApiError(StubServer.E_LEVEL);
                price += (Integer) ability.get("price");
                chosen.add(ability);
            }
            synchronized (a) {
                if (a.gold < price) throw new ApiError(StubServer.E_NO_GOLD);
                a.gold -= price;
            }
            long now = System.currentTimeMillis();
            for (Map<String, Object> ability : chosen) {
                experience(a, (Integer) ability.get("experienceAdd"));
                experience(target, -(Integer) ability.get("experienceRemove"));
                if ("time".equals(ability.get("category"))) {
                    applied.computeIfAbsent(target.id, k -> new CopyOnWriteArrayList<>())
                            .add(new Applied((String) ability.get("type"), now + 60000L * (Integer) ability.get("time")));
                }
            }
            cast.merge(a.id, chosen.size(), Integer::sum);
            return Map.of("abilities", chosen, "user", Map.of("id", a.id, "gold", a.gold, "level", a.level),
                    "receiver", Map.of("id", target.id, "level", target.level));
        });

        server.register("shop.accounts", r -> {
            r.user();
            st.account(r.need("params"));
            return offers;
        });

        // duration carries the chosen offer's id; the account goes to userId, oneself or another.
        server.register("shop.buyAccount", r -> {
            Account a = r.user();
            Account target = st.account(r.need("userId"));
            int id = r.getInt("duration", 0);
            Map<String, Object> offer = offers.stream().filter(o -> o.get("id").equals(id)).findFirst()
                    .orElseThrow(() -> new ApiError(StubServer.E_BAD_VALUE));
            int price = (Integer) (offer.get("discountPrice") != null ? offer.get("discountPrice") : offer.get("price"));
            synchronized (a) {
                if (a.gold < price) throw new ApiError(StubServer.E_NO_GOLD);
                a.gold -= price;
            }
            long now = System.currentTimeMillis(), days = (Integer) offer.get("days");
            long until = accountUntil.merge(target.id, now + days * 86400000L,
                    (old, add) -> target.accountType == ELITE && old > now ? old + days * 86400000L : add);
            target.accountType = ELITE;
            return Map.of("type", ELITE, "author", Map.of("id", a.id, "name", a.name), "extendedTimeout", until,
                    "account", Map.of("days", days));
        });

        // Google Play's receipt, played by the billing stand-in's token rule; each token credits once.
        server.register("payments.checkout", r -> server.group(GiftsApi.class)
                .credit(r.user(), r.need("productId"), r.need("purchaseToken")));

        st.profileParts.add((owner, viewer, p) -> {
            List<Map<String, Object>> photoList = new ArrayList<>(), videoList = new ArrayList<>();
            for (Item i : list(photos, owner.id)) photoList.add(Map.of("id", i.id(), "bigThumb", i.thumb()));
            for (Item v : list(videos, owner.id)) videoList.add(video(v));
            p.put("photos", photoList);
            p.put("videos", videoList);
            long now = System.currentTimeMillis();
            if (owner.accountType == ELITE && accountUntil.getOrDefault(owner.id, 0L) < now) owner.accountType = 0;
            p.put("account", Map.of("id", owner.accountType, "hideOnlineStatus", false));
            p.put("abilities", list(applied, owner.id).stream().filter(x -> x.until() > now).map(Applied::type)
                    .distinct().map(t -> Map.of("id", t)).toList());
            p.put("bestAchievements", achievements(owner));
            @SuppressWarnings("unchecked")
            Map<String, Object> statistics = (Map<String, Object>) p.get("statistics");
            statistics.put("photos", photoList.size());
            statistics.put("videos", videoList.size());
            // Subscribers: the accounts that keep the owner among their favourites (MainApi's lists).
            MainApi main = server.group(MainApi.class);
            statistics.put("profileFans", st.accounts.keySet().stream()
                    .filter(id -> main.list(id, MainApi.FAVORITES).contains(owner.id)).count());
        });
    }

    /** Keeps a photo's bytes, served back at its URL. */
    public Item addPhoto(Account owner, byte[] bytes) {
        String url = server.storeFile(bytes);
        Item photo = new Item("p" + ids.incrementAndGet(), owner.id, url, url, System.currentTimeMillis());
        photos.computeIfAbsent(owner.id, k -> new CopyOnWriteArrayList<>()).add(photo);
        return photo;
    }

    /** Adds a video (as a finished broadcast would leave) with a thumbnail, recorded at ts. */
    public Item addVideo(Account owner, long ts) {
        String id = "v" + ids.incrementAndGet();
        Item v = new Item(id, owner.id, server.storeFile(("stub video " + id).getBytes()),
                server.storeFile(State.png(new Color(0x20, 0x40 * (int) (ids.get() % 4), 0x90))), ts);
        videos.computeIfAbsent(owner.id, k -> new CopyOnWriteArrayList<>()).add(v);
        return v;
    }

    private void seed() {
        String[][] geo = {{"Russia", "Moscow", "Saint Petersburg", "Kazan"}, {"Ukraine", "Kyiv", "Odessa"},
                {"Belarus", "Minsk", "Brest"}, {"Germany", "Berlin", "Munich"}};
        long cityId = 0;
        for (int i = 0; i < geo.length; i++) {
            countries.put(i + 1L, geo[i][0]);
            Map<Long, String> c = new LinkedHashMap<>();
            for (int j = 1; j < geo[i].length; j++) c.put(++cityId, geo[i][j]);
            cities.put(i + 1L, c);
        }
        // type, category, then per item: minutes (time) or experience taken (value), price, min level
        Object[][] catalogue = {{"pig", "time", 5, 10, 1, 15, 25, 1, 60, 80, 3}, {"sheep", "time", 5, 10, 1, 15, 25, 1},
                {"silence", "time", 5, 20, 1, 15, 45, 2, 60, 120, 4}, {"vampire", "value", 10, 20, 1, 25, 45, 1, 50, 90, 3, 100, 170, 5}};
        for (Object[] t : catalogue) {
            for (int i = 2; i < t.length; i += 3) {
                Map<String, Object> a = new LinkedHashMap<>();
                long id = abilities.size() + 1L;
                int amount = (Integer) t[i], price = (Integer) t[i + 1];
                boolean time = "time".equals(t[1]);
                a.put("id", id);
                a.put("type", t[0]);
                a.put("category", t[1]);
                a.put("time", time ? amount : null);
                a.put("value", time ? null : amount);
                a.put("price", price);
                a.put("experienceAdd", time ? price / 5 : amount);
                a.put("experienceRemove", time ? 0 : amount);
                a.put("minLevel", t[i + 2]);
                abilities.put(id, a);
            }
        }
        int[][] accountOffers = {{1, 7, 50, 0}, {2, 30, 150, 120}, {3, 90, 400, 0}};
        for (int[] o : accountOffers) {
            Map<String, Object> offer = new LinkedHashMap<>();
            offer.put("id", o[0]);
            offer.put("days", o[1]);
            offer.put("price", o[2]);
            offer.put("discountPrice", o[3] == 0 ? null : o[3]);
            offers.add(offer);
        }
        for (int i = 0; i < 4; i++) icons.add(server.storeFile(State.png(new Color(0xe0, 0x40 * i, 0x30))));
        Account alice = server.state.find("alice");
        addVideo(alice, System.currentTimeMillis() - 2 * 3600000L);
        addVideo(alice, System.currentTimeMillis() - 3 * 86400000L);
    }

    /** Achievements computed from the account's own doings, the greatest counts first. */
    private List<Map<String, Object>> achievements(Account a) {
        int said = 0;
        for (List<Comment> list : comments.values()) for (Comment c : list) if (c.author() == a.id) said++;
        Object[] all = {"Photographer", "Photos shared", list(photos, a.id).size(), "Broadcaster", "Broadcasts kept",
                list(videos, a.id).size(), "Sorcerer", "Abilities cast", cast.getOrDefault(a.id, 0), "Commentator",
                "Comments written", said};
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < all.length; i += 3) {
            if ((Integer) all[i + 2] > 0) {
                result.add(Map.of("name", all[i], "text", all[i + 1], "icon", icons.get(i / 3), "count", all[i + 2]));
            }
        }
        result.sort(Comparator.comparing(m -> -(Integer) m.get("count")));
        return result;
    }

    private static void experience(Account a, int delta) {
        synchronized (a) {
            a.experience = Math.max(0, a.experience + delta);
            a.level = 1 + a.experience / LEVEL_EXPERIENCE;
        }
    }

    private Map<String, Object> video(Item v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id());
        m.put("thumbs", List.of(v.thumb()));
        m.put("source", v.source());
        m.put("commentsCount", comments.getOrDefault(v.id(), List.of()).size());
        m.put("ts", v.ts());
        m.put("isAvatar", false);
        return m;
    }

    private static <T> List<T> list(Map<Long, List<T>> map, long owner) {
        return map.getOrDefault(owner, List.of());
    }

    /** The photo or video with this id, or error 140/141. */
    private Item item(String id) {
        for (List<Item> list : (id.startsWith("v") ? videos : photos).values()) {
            for (Item i : list) if (i.id().equals(id)) return i;
        }
        throw new ApiError(id.startsWith("v") ? StubServer.E_NO_VIDEO : StubServer.E_NO_PHOTO);
    }

    /** Removes the caller's own photo or video and its comments; answers how many remain. */
    private int remove(Map<Long, List<Item>> map, Account a, String id, int notFound) {
        List<Item> own = list(map, a.id);
        Item item = own.stream().filter(i -> i.id().equals(id)).findFirst().orElse(null);
        if (item == null) throw new ApiError(map.values().stream().anyMatch(l -> l.stream().anyMatch(i -> i.id().equals(id)))
                ? StubServer.E_DENIED : notFound);
        own.remove(item);
        comments.remove(id);
        return own.size();
    }

    /** The uploaded "file", which must be a picture. */
    private static byte[] image(StubServer.Req r) throws Exception {
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) throw new ApiError(StubServer.E_PARAM);
        if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) throw new ApiError(StubServer.E_BAD_VALUE);
        return bytes;
    }

    private static List<Map<String, Object>> names(Map<Long, String> all, String str) {
        List<Map<String, Object>> result = new ArrayList<>();
        all.forEach((id, name) -> {
            if (str == null || name.toLowerCase().contains(str.toLowerCase())) result.add(Map.of("id", id, "name", name));
        });
        return result;
    }
}
