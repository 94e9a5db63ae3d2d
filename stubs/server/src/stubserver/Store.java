// Server stand-in for the broker's servers (see Main.java): the state it keeps in memory while it
// runs: users (guests, free-trial members, store members, broker customers), sessions by cookie,
// KS key exchanges and tokens, favourites, alerts, inbox state, questions and the like.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {
    public static final String SESSION_COOKIE = "ASP.NET_SessionId";
    public static final String KS_COOKIE = "KSAuthen";
    static final SecureRandom RND = new SecureRandom();
    static final AtomicInteger IDS = new AtomicInteger(5000);
    static final AtomicInteger WATCH_IDS = new AtomicInteger(700000);

    public enum Kind { GUEST, TRIAL, MEMBER, CUSTOMER }

    public static final class User {
        public int id;
        public Kind kind;
        public String username, password, pwse, name = "", lastName = "", email = "", mobile = "";
        public String uid = "", deviceToken = "", custCode = "", idCard = "";
        public int rightGroup, investorType, loginCount, languageId = 1;
        public boolean agreement, forceChange, activated = true;
        public long created = System.currentTimeMillis();
        public String lastLogin = "", settradeUser = "";
        public final String[] favNames = new String[6];
        /** The six favourite lists: {watch id, stock id} entries. */
        public final List<List<int[]>> favs = new ArrayList<>();
        /** stock id -> alert settings of that stock (type name -> value). */
        public final Map<Integer, Map<String, Object>> alerts = new LinkedHashMap<>();
        public final Map<String, Object> miscAlerts = new LinkedHashMap<>();
        public final List<Map<String, Object>> scanAlerts = new ArrayList<>();
        public final Map<String, Object> flagAlerts = new LinkedHashMap<>();
        public final Set<Integer> readMsgs = new LinkedHashSet<>(), deletedMsgs = new LinkedHashSet<>(), favMsgs = new LinkedHashSet<>();
        public final List<Map<String, Object>> privateMsgs = new ArrayList<>();
        public final List<Map<String, Object>> questions = new ArrayList<>();
        public final List<Map<String, Object>> templates = new ArrayList<>();
        public final Set<Integer> newsSources = new LinkedHashSet<>();

        User() {
            for (int k = 0; k < 6; k++) {
                favNames[k] = k == 5 ? "Alert Favorite" : "Favorite " + (k + 1);
                favs.add(new ArrayList<>());
            }
        }

        public String fullName() {
            return (name + " " + lastName).trim();
        }
    }

    public static final Map<Integer, User> USERS = new ConcurrentHashMap<>();
    static final Map<String, Integer> SESSIONS = new ConcurrentHashMap<>();
    /** KS key exchange: request id (the client's r1) -> r2. */
    static final Map<String, String> R2 = new ConcurrentHashMap<>();
    /** KS tokens handed out at sign-in: token -> customer code. */
    static final Map<String, String> KS_TOKENS = new ConcurrentHashMap<>();
    /** Tokens for the token login on the trading API: token -> user id. */
    static final Map<String, Integer> LOGIN_TOKENS = new ConcurrentHashMap<>();
    /** KS sessions (cookie) -> customer code or "N:<member id>" for non-customers. */
    static final Map<String, String> KS_SESSIONS = new ConcurrentHashMap<>();
    /** Temporary passwords of the backup site: customer code -> password. */
    static final Map<String, String> TEMP_PASSWORDS = new ConcurrentHashMap<>();
    static final Map<String, User> CUSTOMERS = new ConcurrentHashMap<>();

    static synchronized void loadCustomers() throws Exception {
        if (!CUSTOMERS.isEmpty()) return;
        for (String[] f : Data.csv("customers.csv")) {
            User u = newUser(Kind.CUSTOMER);
            u.custCode = f[0];
            u.username = f[0];
            u.password = f[1];
            u.idCard = f[2];
            String[] n = f[3].split(" ", 2);
            u.name = n[0];
            u.lastName = n.length > 1 ? n[1] : "";
            u.mobile = f[4];
            u.email = f[5];
            u.rightGroup = Integer.parseInt(f[6]);
            u.investorType = Integer.parseInt(f[7]);
            u.forceChange = "Y".equals(f[8]);
            u.activated = "Y".equals(f[9]);
            u.agreement = true;
            CUSTOMERS.put(u.custCode, u);
        }
    }

    public static User newUser(Kind kind) {
        User u = new User();
        u.id = IDS.incrementAndGet();
        u.kind = kind;
        USERS.put(u.id, u);
        return u;
    }

    public static User findByName(String username) {
        if (username == null || username.isEmpty()) return null;
        for (User u : USERS.values()) {
            if (u.kind != Kind.CUSTOMER && username.equalsIgnoreCase(u.username)) return u;
        }
        return null;
    }

    public static User findByEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (User u : USERS.values()) {
            if (email.equalsIgnoreCase(u.email) && u.kind != Kind.CUSTOMER) return u;
        }
        return null;
    }

    public static User customer(String custCode) {
        return custCode == null ? null : CUSTOMERS.get(custCode.trim());
    }

    public static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The opaque password token the app keeps for automatic sign-in. */
    public static String pwse(User u) {
        return sha256(u.id + ":" + u.username + ":" + u.password).substring(0, 24);
    }

    public static String sha256(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a session for u on the trading API and sets its cookie. */
    public static void openSession(Req r, User u) {
        String t = token(16);
        SESSIONS.put(t, u.id);
        r.setCookie(SESSION_COOKIE, t);
    }

    /** The signed-in user of the request, or null. */
    public static User user(Req r) {
        String t = r.cookies.get(SESSION_COOKIE);
        if (t == null) return null;
        Integer id = SESSIONS.get(t);
        return id == null ? null : USERS.get(id);
    }

    public static void closeSession(Req r) {
        String t = r.cookies.get(SESSION_COOKIE);
        if (t != null) SESSIONS.remove(t);
    }

    public static String ksSession(Req r) {
        String t = r.cookies.get(KS_COOKIE);
        return t == null ? null : KS_SESSIONS.get(t);
    }

    /** The answer every endpoint gives when the request carries no valid session. */
    public static Map<String, Object> notLogin() {
        return Json.obj("success", false, "loginStatus", "NotLogin",
                "message", "Your session has ended. Please sign in again.");
    }
}
