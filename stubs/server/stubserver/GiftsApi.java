// Stand-in for the app's backend: gifts and credits (shop.gifts, common.userGiftbuy, payments.googlePlay.pay).
package stubserver;

import com.garvovik.vichatter.utils.billing.Purchase;
import stubserver.State.Account;
import stubserver.StubServer.ApiError;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class GiftsApi {
    /** Seed data: the Google Play products VichatterBilling sells and the gold each credits. */
    static final Map<String, Integer> PRODUCTS = Map.of("100_credits", 100, "250_credits", 250,
            "500_credits", 500, "1000_credits", 1000, "5000_credits", 5000);

    record Received(Map<String, Object> gift, Map<String, Object> sender) {
    }

    final List<Map<String, Object>> categories = new ArrayList<>();
    private final Map<Long, Map<String, Object>> gifts = new LinkedHashMap<>();
    /** Gifts each account received and how many each sent. */
    final Map<Long, List<Received>> received = new ConcurrentHashMap<>();
    final Map<Long, Integer> sent = new ConcurrentHashMap<>();
    /** Purchase tokens already credited: each pays once. */
    private final Set<String> paidTokens = ConcurrentHashMap.newKeySet();

    GiftsApi(StubServer server) {
        State st = server.state;
        category(server, "Flowers", "Rose", 10, "Tulips", 25, "Bouquet", 60);
        category(server, "Sweets", "Candy", 5, "Cake", 40);
        category(server, "Toys", "Teddy bear", 80, "Diamond", 300);

        server.register("shop.gifts", r -> {
            r.user();
            return categories;
        });

        server.register("common.userGiftbuy", r -> {
            Account sender = r.user();
            Account receiver = st.account(r.need("userId"));
            Map<String, Object> gift = gifts.get(Long.parseLong(r.need("giftId")));
            if (gift == null) throw new ApiError(StubServer.E_BAD_VALUE);
            synchronized (sender) {
                if (sender.gold < (Integer) gift.get("gold")) throw new ApiError(StubServer.E_NO_GOLD);
                sender.gold -= (Integer) gift.get("gold");
            }
            received.computeIfAbsent(receiver.id, k -> new CopyOnWriteArrayList<>())
                    .add(new Received(gift, Map.of("id", sender.id, "name", sender.name, "picture", sender.picture)));
            sent.merge(sender.id, 1, Integer::sum);
            return true;
        });

        // Google Play's check, played by the billing stand-in's token rule: the token must be one it
        // issued for this product, and is credited once.
        server.register("payments.googlePlay.pay", r -> credit(r.user(), r.need("productId"), r.need("token")));

        // The profile's best gifts: the costliest received first.
        st.profileParts.add((owner, viewer, p) -> {
            List<Received> got = new ArrayList<>(received.getOrDefault(owner.id, List.of()));
            got.sort(Comparator.comparing(g -> -(Integer) g.gift().get("gold")));
            p.put("bestGifts", got);
            @SuppressWarnings("unchecked")
            Map<String, Object> statistics = (Map<String, Object>) p.get("statistics");
            statistics.put("giftsReceived", got.size());
            statistics.put("giftsSent", sent.getOrDefault(owner.id, 0));
        });
    }

    /** Seed data: a category of gifts given as name, price pairs. */
    private void category(StubServer server, String name, Object... items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < items.length; i += 2) {
            Map<String, Object> gift = new LinkedHashMap<>();
            int gold = (Integer) items[i + 1];
            gift.put("id", (long) gifts.size() + 1);
            gift.put("name", items[i]);
            gift.put("gold", gold);
            gift.put("experience", gold / 5);
            gift.put("receiverExperience", gold / 10);
            gift.put("isNew", gold >= 300);
            gift.put("pictureSmall", server.storeFile(State.png(new Color(0x30 * gifts.size() % 256, 0x80, 0xc0))));
            gifts.put((Long) gift.get("id"), gift);
            list.add(gift);
        }
        categories.add(Map.of("name", name, "items", list));
    }

    /** Credits the gold of a product whose purchase token the billing stand-in issued, once per token. */
    Map<String, Integer> credit(Account a, String product, String token) {
        Integer gold = PRODUCTS.get(product);
        int dot = token.lastIndexOf('.');
        if (gold == null || dot < 0 || !token.equals(Purchase.token(product, token.substring(0, dot)))
                || !paidTokens.add(token)) {
            throw new ApiError(StubServer.E_DENIED);
        }
        synchronized (a) {
            a.gold += gold;
        }
        return Map.of("gold", a.gold);
    }
}
