// Part of the backend stand-in (stubs/server): users, per-user keys, sessions and SMS codes in memory.
package backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server's users, keyed by phone, with the session envelope (status 1001 / 1000) of the app's calls. */
public final class Accounts {

    /** One user; money in yuan. */
    public static final class User {
        public String phone;
        public String password;
        public String key = "";
        public String session = "";
        public String logicalCard;
        public double amount;
        public double deposit;
        public double giveMoney;
        public String isPay = "0";
        public String qrCode = "0";
        public boolean recharged;
        public String realName = "";
        public String idCard = "";
        public boolean nameVerified;
        /** State of the other parts of the server (orders, refund, face, e-account ...), by their own keys. */
        public final Map<String, Object> extra = new ConcurrentHashMap<>();
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextCard = 10000001;

    Accounts(BackendServer server) {
        if (server.data.has("users")) {
            for (JsonElement e : server.data.getAsJsonArray("users")) {
                User user = BackendServer.GSON.fromJson(e, User.class);
                if (user.logicalCard == null) {
                    user.logicalCard = newCard();
                }
                users.put(user.phone, user);
            }
        }
    }

    public User byPhone(String phone) {
        return phone == null ? null : users.get(phone);
    }

    /** The user whose logical card number this is, or null. */
    public User byCard(String card) {
        for (User user : users.values()) {
            if (user.logicalCard.equals(card)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User create(String phone, String password) {
        User user = new User();
        user.phone = phone;
        user.password = password;
        user.logicalCard = newCard();
        users.put(phone, user);
        return user;
    }

    public void delete(User user) {
        users.remove(user.phone);
        sessions.remove(user.session);
    }

    /** Moves the user to another phone number. */
    public void changePhone(User user, String newPhone) {
        users.remove(user.phone);
        user.phone = newPhone;
        users.put(newPhone, user);
    }

    private synchronized String newCard() {
        return "3100" + (nextCard++);
    }

    /** A fresh per-user key, as GetEncryptString hands it out. */
    public String newKey(User user) {
        user.key = UUID.randomUUID().toString().replace("-", "");
        return user.key;
    }

    /** Opens a new session for the user and returns its id. */
    public String login(User user) {
        sessions.remove(user.session);
        user.session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.session, user.phone);
        return user.session;
    }

    /** The user of a session id, or null when the server doesn't know it. */
    public User bySession(String session) {
        String phone = session == null ? null : sessions.get(session);
        return phone == null ? null : users.get(phone);
    }

    /** Issues a six-digit SMS code for the purpose and phone; an SMS gateway is not rebuilt: it is printed. */
    public String sendSms(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, code);
        System.out.println("[backend] SMS to " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** The SMS code last issued for the purpose and phone and not yet used, or null: what the phone received. */
    public String smsCode(String purpose, String phone) {
        return smsCodes.get(purpose + ":" + phone);
    }

    /** Checks (and uses up) an SMS code. */
    public boolean checkSms(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code != null && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    /** The session envelope: status 1001 with the inner JSON encrypted under the user's key. */
    public static Map<String, Object> sessionReply(User user, Object inner) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 1001);
        reply.put("content", Cipher.encrypt(user.key, BackendServer.GSON.toJson(inner)));
        return reply;
    }

    /** The reply to a session the server doesn't know. */
    public static Map<String, Object> sessionLost() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 1000);
        reply.put("message", "登录已失效，请重新登录");
        return reply;
    }

    /** {"code":code,"message":message} plus the given extra pairs. */
    public static Map<String, Object> result(String code, String message, Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    /** A list kept in the user's extra state under the name, created empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> list(User user, String name) {
        return (List<T>) user.extra.computeIfAbsent(name, k -> new ArrayList<T>());
    }

    /** A map kept in the user's extra state under the name, created empty on first use. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(User user, String name) {
        return (Map<String, Object>) user.extra.computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    static Map<String, Object> newMap() {
        return new HashMap<>();
    }
}
