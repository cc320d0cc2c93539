// Stand-in for the app's backend: signing in and out, registration, password codes and the
// signed-in profile (login.*, common.userLoginGet, common.ping, profile.addPhone).
package stubserver;

import stubserver.State.Account;
import stubserver.StubServer.ApiError;

import java.util.List;
import java.util.Map;

class LoginApi {

    LoginApi(StubServer server) {
        State st = server.state;

        server.register("login.userLogin", r -> {
            Account a;
            if (r.is("guest")) {
                a = st.create(null, null, null);
                a.guest = true;
                a.name = "Guest " + a.id;
            } else if (r.get("resource") != null) {
                a = social(st, r.need("resource"), r.get("external_id"), r.need("auth_key"));
            } else {
                String login = r.need("login"), password = r.need("password");
                a = st.find(login);
                if (a == null || !password.equals(a.password)) throw new ApiError(StubServer.E_WRONG_LOGIN);
            }
            return session(st.open(a));
        });

        // The code sent by SMS is the new account's password.
        server.register("login.userRegister", r -> {
            String phone = r.need("login"), name = r.need("name");
            if (!phone.matches("\\+?\\d{6,15}")) throw new ApiError(StubServer.E_WRONG_PHONE);
            if (st.find(phone) != null) throw new ApiError(StubServer.E_LOGIN_TAKEN);
            if (st.accounts.values().stream().anyMatch(o -> !o.guest && name.equalsIgnoreCase(o.name))) {
                throw new ApiError(StubServer.E_NICK_TAKEN);
            }
            Account a = st.create(phone, null, name);
            a.phone = phone;
            a.male = !"1".equals(r.get("sex"));
            a.password = st.sendCode(phone);
            return session(st.open(a));
        });

        server.register("common.userLoginGet", r -> {
            Account a = r.user();
            a.online = true;
            String aid = r.get("sid");
            Map<String, Object> profile = st.profile(a, a);
            profile.put("queueUrl", server.baseUrl() + "/comet/" + aid + "/");
            profile.put("channels", List.of(st.channel(a)));
            server.comet.subscribe(aid, st.channel(a));
            return profile;
        });

        server.register("login.userLogout", r -> {
            State.Session s = st.sessions.remove(r.need("sid"));
            if (s != null) s.account().online = st.sessions.values().stream().anyMatch(o -> o.account() == s.account());
            return true;
        });

        server.register("common.ping", r -> {
            Account a = r.user();
            a.online = true;
            a.lastLoginDate = System.currentTimeMillis();
            return true;
        });

        server.register("login.userPasswordForgot", r -> {
            Account a = st.find(r.need("params"));
            if (a == null || a.phone == null) throw new ApiError(StubServer.E_NO_ACCOUNT);
            a.pendingCode = st.sendCode(a.phone);
            return Map.of("login", r.get("params"));
        });

        // Confirms the code sent by SMS; it becomes the password to sign in with.
        server.register("profile.addPhone", r -> {
            Account a = st.find(r.need("phone"));
            String code = r.need("code");
            if (a == null || !code.equals(a.pendingCode)) throw new ApiError(StubServer.E_WRONG_CODE);
            a.password = code;
            a.pendingCode = null;
            return true;
        });
    }

    /** VK: the auth key is the OAuth code VK issued; it resolves to the VK user (and must match external_id if given). */
    private static Account social(State st, String resource, String externalId, String authKey) {
        String uid = "vk".equals(resource) ? st.vkCodes.remove(authKey) : null;
        if (uid == null || (externalId != null && !externalId.isEmpty() && !externalId.equals(uid))) {
            throw new ApiError(StubServer.E_DENIED);
        }
        String key = resource + ":" + uid;
        for (Account a : st.accounts.values()) if (key.equals(a.social)) return a;
        Account a = st.create(null, null, "VK user " + uid);
        a.social = key;
        return a;
    }

    private static Map<String, Object> session(State.Session s) {
        return Map.of("aid", s.aid(), "id", s.account().id);
    }
}
