// Stand-in for the app's backend: the in-memory data the function groups share (accounts,
// sessions, profiles), with stand-ins for its SMS gateway and VK's OAuth, which only hand out codes.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class State {
    public static class Account {
        public final long id;
        public String login, password, phone, name, social, picture, countryName, cityName;
        /** A code sent by SMS that profile.addPhone confirms. */
        public String pendingCode;
        public boolean guest, male = true, online;
        /** Day, month, year. */
        public int[] birthday;
        public int gold, level = 1, accountType, experience;
        public long lastLoginDate;

        Account(long id) {
            this.id = id;
        }
    }

    public record Session(String aid, Account account) {
    }

    /** Adds a function group's part to a profile (owner's data as the viewer sees it). */
    public interface ProfilePart {
        void add(Account owner, Account viewer, Map<String, Object> profile);
    }

    public final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final List<ProfilePart> profileParts = new CopyOnWriteArrayList<>();
    /** SMS gateway stand-in: the last code sent to each phone. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** VK OAuth stand-in: codes it issued, each for a VK user id. */
    public final Map<String, String> vkCodes = new ConcurrentHashMap<>();
    public final String defaultPicture;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();

    State(StubServer server) {
        defaultPicture = server.storeFile(png(new Color(0x5b8fd0)));
        Account alice = create("alice", "alice123", "Alice");
        alice.phone = "+70000000001";
        alice.male = false;
        alice.birthday = new int[]{12, 5, 1992};
        alice.countryName = "Russia";
        alice.cityName = "Moscow";
        alice.gold = 500;
        Account bob = create("bob", "bob123", "Bob");
        bob.phone = "+70000000002";
        bob.birthday = new int[]{3, 11, 1988};
        bob.gold = 100;
        bob.social = "vk:1001";
    }

    public Account create(String login, String password, String name) {
        Account a = new Account(ids.incrementAndGet());
        a.login = login;
        a.password = password;
        a.name = name;
        a.picture = defaultPicture;
        accounts.put(a.id, a);
        return a;
    }

    /** The account whose login or phone this is, or null. */
    public Account find(String loginOrPhone) {
        for (Account a : accounts.values()) {
            if (loginOrPhone.equals(a.login) || loginOrPhone.equals(a.phone)) return a;
        }
        return null;
    }

    public Session open(Account a) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), a);
        sessions.put(s.aid(), s);
        a.lastLoginDate = System.currentTimeMillis();
        return s;
    }

    /** The account with this id, or error 102. */
    public Account account(String id) {
        Account a = accounts.get(Long.parseLong(id));
        if (a == null) throw new StubServer.ApiError(StubServer.E_NO_ACCOUNT);
        return a;
    }

    /** Age in years, 0 without a birthday. */
    static int age(Account a) {
        return a.birthday == null ? 0 : Period.between(
                LocalDate.of(a.birthday[2], a.birthday[1], a.birthday[0]), LocalDate.now()).getYears();
    }

    /** How another account's messages, lists and chats name it. */
    static Map<String, Object> person(Account a) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", a.id);
        p.put("name", a.name);
        p.put("male", a.male);
        p.put("picture", a.picture);
        return p;
    }

    /** The session's account, or error 213. */
    public Account bySid(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) throw new StubServer.ApiError(StubServer.E_SESSION);
        return s.account();
    }

    /** The account's own comet channel (home messages, stat updates). */
    public String channel(Account a) {
        return "home-" + a.id;
    }

    /** Sends a 4-digit code by the SMS gateway stand-in, which logs it. */
    public String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        sms.put(phone, code);
        System.out.println("stub SMS gateway: to " + phone + ": code " + code);
        return code;
    }

    /** What VK's OAuth would hand the app after its user signed in: a code for that VK user. */
    public String vkAuthorize(String vkUserId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        vkCodes.put(code, vkUserId);
        return code;
    }

    /** The profile (common.userLoginGet, common.userProfileGet) with every group's part added. */
    public Map<String, Object> profile(Account a, Account viewer) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", a.id);
        p.put("name", a.name);
        p.put("guest", a.guest);
        p.put("male", a.male);
        // The API counts the birthday's months from 0, as the app's date picker does.
        p.put("birthday", a.birthday == null ? null : new int[]{a.birthday[0], a.birthday[1] - 1, a.birthday[2]});
        p.put("age", a.birthday == null ? null : age(a));
        p.put("level", String.valueOf(a.level));
        p.put("gold", a.gold);
        p.put("countryName", a.countryName);
        p.put("cityName", a.cityName);
        p.put("picture", a.picture);
        p.put("pictureBig", a.picture);
        p.put("online", a.online);
        p.put("lastLoginDate", a.lastLoginDate);
        p.put("clubber", false);
        p.put("account", Map.of("id", a.accountType, "hideOnlineStatus", false));
        Map<String, Object> statistics = new LinkedHashMap<>();
        for (String k : new String[]{"friends", "profileFans", "photos", "videos", "giftsSent", "giftsReceived",
                "messagesUnread", "broadcastDuration"}) statistics.put(k, 0);
        p.put("statistics", statistics);
        for (String k : new String[]{"photos", "videos", "bestGifts", "bestAchievements", "abilities"}) {
            p.put(k, new ArrayList<>());
        }
        p.put("isFriend", false);
        p.put("isFavorite", false);
        p.put("isIgnored", false);
        p.put("translationId", null);
        for (ProfilePart part : profileParts) part.add(a, viewer, p);
        return p;
    }

    static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
