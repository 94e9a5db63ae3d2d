// Server stand-in for the broker's servers (see Main.java): the broker (KS) hosts: the key
// exchange and the AES-encrypted sign-in, activation and password endpoints, the KS session, and
// the customer's portfolio, reports, benefits, profit/loss pages and short briefs, all computed
// from data/customers.csv, data/holdings.csv and the prices of the moment.
package stubserver;

import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Json.obj;
import static stubserver.Main.route;

public final class KsApi {
    /** The key the report list uses for its pdfApiKey field (DocumentList.AES_DECRYPT_KEY). */
    static final String REPORT_KEY = "REPLACE_WITH_KEY";

    /**
     * Every path listed after a handler is served by that handler, so one handler can answer under
     * several names. The /_stub/ paths are operator calls. /webview/ is registered as a prefix, so
     * any page name under it reaches winLossPage.
     */
    static void register() {
        route(KsApi::keyExchange, "/K-Online/ksSuperStock/S27_GT_R1.jsp", "/api/GetR2.aspx");
        route(KsApi::signIn, "/K-Online/ksSuperStock/S22SignIn.jsp");
        route(KsApi::activate, "/K-Online/ksSuperStock/S20ActivateReactForgotPwd.jsp");
        route(KsApi::setupPassword, "/K-Online/ksSuperStock/S21SetupPassword.jsp");
        route(KsApi::changePassword, "/K-Online/ksSuperStock/S23ChangePassword.jsp");
        route(KsApi::loginByToken, "/api/LoginByToken.aspx");
        route(KsApi::checkLoginStatus, "/api/CheckLoginStatus.aspx");
        route(KsApi::registerMember, "/api/RegisterAvaMemberId.aspx");
        route(KsApi::requestTempPassword, "/api/RequestTemporaryPassword.aspx");
        route(KsApi::loginTempPassword, "/api/LoginByTemporaryPassword.aspx");
        route(KsApi::portfolio, "/api/LoadPortfolio.aspx");
        route(KsApi::reportCategories, "/api/LoadReportCategory.aspx");
        route(KsApi::reportList, "/api/LoadReportList.aspx");
        route(KsApi::reportPdf, "/api/LoadReportFile.aspx");
        route(KsApi::accountTypes, "/api/LoadWinLossAccountType.aspx", "/api/TFEX/AccountTypes.aspx");
        route(KsApi::mail, "/api/SendWinLossDetail.aspx", "/api/SuperPortfolioByStock/Mail.aspx", "/api/TFEX/Mail.aspx");
        route(KsApi::stockList, "/api/SuperPortfolioByStock/StockList.aspx");
        route(KsApi::benefits, "/api/MyBenefit/GetMyBenefits.aspx");
        route(KsApi::benefitDetail, "/api/MyBenefit/GetMyBenefitDetail.aspx");
        route(KsApi::briefList, "/api/ShortBrief/List.aspx");
        route(KsApi::briefFile, "/api/ShortBrief/File.aspx");
        // The trade log is only acknowledged with a success code; nothing from the request is
        // kept.
        route(r -> obj("responseCode", "00000", "success", true), "/api/AddKSCyberTradeLog.aspx");
        Main.prefix("/webview/", KsApi::winLossPage);
        route(KsApi::switchSite, "/_stub/site");
        route(KsApi::mailbox, "/_stub/mail");
        route(KsApi::resetPassword, "/_stub/resetPassword");
        route(KsApi::verifyAccount, "/BrokerLogin/Verify.aspx");
        route(KsApi::signUpAccount, "/BrokerRegister/SignUp.aspx");
    }

    /** One-time passwords sent for linking a broker account: customer code -> OTP. */
    static final Map<String, String> LINK_OTPS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Gives a different shape from code(): a success flag plus a nested error object. The
     * account-linking flow uses it for codes 601 to 603 and 504.
     */
    static Map<String, Object> linkError(String code, String message) {
        return obj("success", false, "error", obj("code", code, "message", message));
    }

    /** The customer of a broker account number (or customer code). */
    static User accountHolder(String account) throws Exception {
        // Customers are tried in Store.CUSTOMERS order, and the first match wins. For each
        // customer the customer code is compared first, then every account number in that
        // customer's customers.csv rows, so the CSV is read once per customer tried. Without a
        // match the result is null.
        for (User u : Store.CUSTOMERS.values()) {
            if (u.custCode.equals(account)) return u;
            for (String[] a : accounts(u)) if (a[0].equals(account)) return u;
        }
        return null;
    }

    /** Links an app account to a broker account, step 1: checks the account and ID card, sends an OTP. */
    static Object verifyAccount(Req r) throws Exception {
        User u = accountHolder(r.p("account"));
        // The card number from the request is compared after removing every non-digit, so a number
        // typed with dashes matches the stored digits. An unknown account gives the same 601 as a
        // wrong card.
        if (u == null || !u.idCard.equals(r.p("cardid").replaceAll("[^0-9]", ""))) {
            return linkError("601", "The account number and ID card number do not match.");
        }
        // Six zero-padded digits, so a draw of 4821 becomes 004821. It is keyed by customer code,
        // so a second request replaces the first OTP.
        String otp = String.format("%06d", Store.RND.nextInt(1000000));
        LINK_OTPS.put(u.custCode, otp);
        // The OTP goes out as a private message, which mailbox can show.
        ContentApi.privateMessage(u, "Your one-time password", "Your one-time password is " + otp + ".");
        // The address echoed back is the one in the request, or the customer's own when that field
        // is empty.
        String email = r.p("cus_email").isEmpty() ? u.email : r.p("cus_email");
        return obj("success", true, "data", obj("account", r.p("account"), "cardid", r.p("cardid"), "cus_email", email));
    }

    /** Step 2: with the OTP, creates the app account (user name and password) linked to the customer. */
    static Object signUpAccount(Req r) throws Exception {
        User c = accountHolder(r.p("account"));
        // Step 2 is a separate request, so the account and card are checked again before the OTP.
        if (c == null || !c.idCard.equals(r.p("cardid").replaceAll("[^0-9]", ""))) return linkError("601", "Unknown account.");
        // When no OTP was sent for this customer, the map gives null, equals is false and the
        // answer is 602.
        if (!r.p("otp").equals(LINK_OTPS.get(c.custCode))) return linkError("602", "The one-time password is wrong.");
        // This length rule (at least 4 characters) is looser than goodPassword, which only the KS
        // password endpoints use.
        if (!r.p("password").equals(r.p("password_confirm")) || r.p("password").length() < 4) {
            return linkError("603", "The password is too short or does not match.");
        }
        // The name check comes after the OTP check. The OTP is removed only once every check has
        // passed, so a failed attempt can be retried with the same OTP.
        if (Store.findByName(r.p("username")) != null) return linkError("504", r.p("username") + " is already registered. Please sign in.");
        LINK_OTPS.remove(c.custCode);
        // The new member is tied to the customer only through settradeUser holding the customer
        // code. Its e-mail is set to the user name.
        User u = Store.newUser(Store.Kind.MEMBER);
        u.username = r.p("username");
        u.email = u.username;
        u.password = r.p("password");
        u.name = c.name;
        u.lastName = c.lastName;
        u.settradeUser = c.custCode;
        u.agreement = true;
        return obj("success", true, "message", "Your account is linked.");
    }

    /** Operator call, not the app's: the broker's staff reset a password; the customer must change it at the next sign-in. */
    static Object resetPassword(Req r) {
        User u = Store.customer(r.p("custCode"));
        if (u == null) return obj("success", false, "message", "Unknown customer " + r.p("custCode"));
        // Tmp plus five zero-padded digits, for example Tmp00731. forceChange makes signIn send
        // ForceChangePwdFlag F until the password is changed.
        u.password = "Tmp" + String.format("%05d", Store.RND.nextInt(100000));
        u.forceChange = true;
        ContentApi.privateMessage(u, "Your password was reset", "Your temporary password is " + u.password + ".");
        return obj("success", true);
    }

    /** Operator call, not the app's: switches the broker to its backup site (LoginURL "1") or back ("0"). */
    static Object switchSite(Req r) {
        // Any LoginURL other than "1" stores "0". The value lives under "site" in the
        // AuthApi.app() map.
        AuthApi.app().put("site", r.p("LoginURL").equals("1") ? "1" : "0");
        return obj("success", true, "LoginURL", AuthApi.app().get("site"));
    }

    /** Stands in for the customer's e-mail: the latest message the broker sent to a customer. */
    static Object mailbox(Req r) {
        User u = Store.customer(r.p("custCode"));
        // The text returned is the ShortDesc of the first entry in privateMsgs. A customer with no
        // messages gets success false.
        if (u == null || u.privateMsgs.isEmpty()) return obj("success", false, "message", "No mail.");
        return obj("success", true, "text", u.privateMsgs.get(0).get("ShortDesc"));
    }

    // ---- the AES scheme of AuthenHelper / AdvancedEncryptionStandard ----

    static String key(String requestId) {
        // The requestId the app sends is the r1 it gave keyExchange, so it finds the stored r2,
        // and without an exchange the key is null. The key is the first 16 characters of the hash
        // of r1 followed by r2, uppercased. As UTF-8 bytes this must be 16 long to make an AES-128
        // key.
        String r2 = Store.R2.get(requestId);
        if (r2 == null) return null;
        return Store.sha256(requestId + r2).substring(0, 16).toUpperCase(Locale.ROOT);
    }

    /**
     * ECB with PKCS5 padding encrypts each 16-byte block alone and pads the last block. A
     * 5-character text therefore gives one block, written as 32 lowercase hex characters. Any
     * cipher error is rethrown unchecked.
     */
    static String encrypt(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] b = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : b) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a hex field; null when it is not a valid cipher text for this key. */
    static String decrypt(String hex, String key) {
        try {
            // An odd length drops the last character through integer division. A non-hex pair, a
            // wrong block length or a padding failure all land in the catch and give null.
            byte[] b = new byte[hex.length() / 2];
            for (int k = 0; k < b.length; k++) b[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every code other than 00000 gets the message "Failed". Callers use 20001 (customer or
     * password), 20002 (not activated), 20003 (card or device), 20004 (key or decryption), 20005
     * (weak password), 20006 (confirmation mismatch), 20007 (no session or token) and 20008
     * (unknown item).
     */
    static Map<String, Object> code(String c) {
        return obj("responseCode", c, "responseMessage", c.equals("00000") ? "Success" : "Failed");
    }

    /** r1 from the app, r2 from here; both ends then derive the same AES key. */
    static Object keyExchange(Req r) {
        // An r1 shorter than 8 characters is refused. A repeated r1 replaces its stored r2, so a
        // key derived from the earlier exchange no longer matches.
        String r1 = r.p("r1");
        if (r1.length() < 8) return code("20004");
        String r2 = Store.token(8);
        Store.R2.put(r1, r2);
        Map<String, Object> out = code("00000");
        out.put("r2", r2);
        return out;
    }

    /** Fields of a request encrypted with the key of its requestID, or null when any fails. */
    static Map<String, String> fields(Req r, String... names) {
        // Both spellings of the request id are accepted. _key is put in the map so the handler can
        // encrypt its reply with the same key, and no field name listed by a caller starts with an
        // underscore. If any one field fails to decrypt, the whole result is null and callers
        // answer 20004.
        String rid = r.has("requestID") ? r.p("requestID") : r.p("requestId");
        String key = key(rid);
        if (key == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("_key", key);
        for (String n : names) {
            String v = decrypt(r.p(n), key);
            if (v == null) return null;
            m.put(n, v);
        }
        return m;
    }

    /**
     * The id depends only on the customer code and the app's unique id, so the same device always
     * gets the same value. This lets setupPassword recompute it to check it.
     */
    static String deviceId(User u, String uniqueId) {
        return Store.sha256("device:" + u.custCode + ":" + uniqueId).substring(0, 20);
    }

    /** The encrypted tokens that let the app finish the sign-in on the KS and trading hosts. */
    static void tokens(Map<String, Object> out, User u, String key, Req r) {
        // The KS token maps to the customer code for loginByToken, and the login token maps to the
        // user id for the trading host. The login token travels inside a JSON object that also
        // carries the LoginByKSToken address and the customer code. All three outputs are
        // encrypted with the request's key.
        String ksToken = Store.token(12);
        Store.KS_TOKENS.put(ksToken, u.custCode);
        String loginToken = Store.token(12);
        Store.LOGIN_TOKENS.put(loginToken, u.id);
        String ctrl = ContentApi.base();
        String lt = Json.write(obj("LoginURL", ctrl + "/BrokerLogin/LoginByKSToken.aspx?Param=", "Token", loginToken,
                "CustCode", u.custCode));
        out.put("ksToken", encrypt(ksToken, key));
        out.put("ksRefCode", encrypt(refCode(u), key));
        out.put("loginToken", encrypt(lt, key));
    }

    /**
     * The code is derived from the customer code alone, so loginByToken and briefList recompute it
     * instead of storing it.
     */
    static String refCode(User u) {
        return "REF" + Store.sha256("ref:" + u.custCode).substring(0, 10).toUpperCase(Locale.ROOT);
    }

    static Object signIn(Req r) {
        // The checks run in order: decryption (20004), unknown customer (20001), not activated
        // (20002), then wrong password (20001). An unknown customer and a wrong password look the
        // same to the app.
        Map<String, String> f = fields(r, "custCode", "password", "uniqueID");
        if (f == null) return code("20004");
        User u = Store.customer(f.get("custCode"));
        if (u == null) return code("20001");
        if (!u.activated) return code("20002");
        if (!f.get("password").equals(u.password)) return code("20001");
        String key = f.get("_key");
        Map<String, Object> out = code("00000");
        tokens(out, u, key, r);
        // F after an operator reset, otherwise N.
        out.put("ForceChangePwdFlag", encrypt(u.forceChange ? "F" : "N", key));
        out.put("deviceID", encrypt(deviceId(u, f.get("uniqueID")), key));
        return out;
    }

    static Object activate(Req r) {
        Map<String, String> f = fields(r, "custCode", "cardNo", "uniqueID");
        if (f == null) return code("20004");
        User u = Store.customer(f.get("custCode"));
        // Activation only checks the card and issues the device ID. activated is set later, by
        // setupPassword.
        if (u == null || !u.idCard.equals(f.get("cardNo").replaceAll("[^0-9]", ""))) return code("20003");
        Map<String, Object> out = code("00000");
        out.put("deviceID", encrypt(deviceId(u, f.get("uniqueID")), f.get("_key")));
        return out;
    }

    static boolean goodPassword(String p) {
        // The password must be 8 to 15 characters, letters and digits only, with at least one of
        // each. abc12345 passes; abcdefgh fails for lack of a digit; abc_1234 fails on the
        // underscore.
        return p.length() >= 8 && p.length() <= 15 && p.matches("[A-Za-z0-9]+") && p.matches(".*[0-9].*") && p.matches(".*[A-Za-z].*");
    }

    static Object setupPassword(Req r) {
        Map<String, String> f = fields(r, "custCode", "deviceID", "password", "confirmPassword", "uniqueID");
        if (f == null) return code("20004");
        User u = Store.customer(f.get("custCode"));
        // The device ID must equal the one activate issued for the same unique id.
        if (u == null || !deviceId(u, f.get("uniqueID")).equals(f.get("deviceID"))) return code("20003");
        // A confirmation mismatch (20006) is reported before password strength (20005).
        if (!f.get("password").equals(f.get("confirmPassword"))) return code("20006");
        if (!goodPassword(f.get("password"))) return code("20005");
        u.password = f.get("password");
        // Setting activated lets signIn accept the customer. The tokens are added so the app is
        // signed in at once.
        u.activated = true;
        u.forceChange = false;
        Map<String, Object> out = code("00000");
        tokens(out, u, f.get("_key"), r);
        return out;
    }

    static Object changePassword(Req r) {
        Map<String, String> f = fields(r, "custCode", "deviceID", "oldPassword", "newPassword", "confirmNewPassword", "uniqueID");
        if (f == null) return code("20004");
        User u = Store.customer(f.get("custCode"));
        if (u == null || !f.get("oldPassword").equals(u.password)) return code("20001");
        if (!f.get("newPassword").equals(f.get("confirmNewPassword"))) return code("20006");
        // The new password must also differ from the current one.
        if (!goodPassword(f.get("newPassword")) || f.get("newPassword").equals(u.password)) return code("20005");
        u.password = f.get("newPassword");
        u.forceChange = false;
        Map<String, Object> out = code("00000");
        // This device ID mixes in the new password's hashCode, so it differs from the one activate
        // and signIn give for the same unique id.
        out.put("deviceID", encrypt(deviceId(u, f.get("uniqueID") + ":" + u.password.hashCode()), f.get("_key")));
        return out;
    }

    static void openKsSession(Req r, String who) {
        // The session maps a 16-character token to the customer code, or to N: plus the user id
        // for members opened by registerMember.
        String t = Store.token(16);
        Store.KS_SESSIONS.put(t, who);
        r.setCookie(Store.KS_COOKIE, t);
    }

    static Object loginByToken(Req r) {
        // Both spellings are accepted here too, with requestId tried first.
        String key = key(r.has("requestId") ? r.p("requestId") : r.p("requestID"));
        if (key == null) return code("20004");
        String token = decrypt(r.p("token"), key);
        String ref = decrypt(r.p("refCode"), key);
        // A token that does not decrypt, or is unknown, leaves cust null. The reference code must
        // then equal the one recomputed for the customer, or the answer is 20007.
        String cust = token == null ? null : Store.KS_TOKENS.get(token);
        User u = Store.customer(cust);
        if (u == null || !refCode(u).equals(ref)) return code("20007");
        openKsSession(r, u.custCode);
        return code("00000");
    }

    static Object checkLoginStatus(Req r) {
        String who = Store.ksSession(r);
        if (who == null) return code("20007");
        // The cookie is set again with its current value, so it is sent back on this response too.
        r.setCookie(Store.KS_COOKIE, r.cookies.get(Store.KS_COOKIE));
        Map<String, Object> out = code("00000");
        out.put("custCode", who);
        return out;
    }

    static Object registerMember(Req r) {
        String id = r.p("avaMemberId");
        User u = null;
        try {
            // A numeric id is always looked up in Store.USERS by user id. Only text that does not
            // parse is tried as a customer code.
            u = Store.USERS.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            u = Store.customer(id);
        }
        if (u == null) return code("20007");
        // A session is opened only for custType N, and only when the request has none yet.
        if ("N".equals(r.p("custType")) && Store.ksSession(r) == null) openKsSession(r, "N:" + u.id);
        return code("00000");
    }

    static Object requestTempPassword(Req r) {
        Map<String, String> f = fields(r, "custCode", "cardNo");
        if (f == null) return code("20004");
        User u = Store.customer(f.get("custCode"));
        if (u == null || !u.idCard.equals(f.get("cardNo").replaceAll("[^0-9]", ""))) return code("20003");
        // Six digits, stored per customer code. A new request replaces the old one, and
        // loginTempPassword removes it once used.
        String pw = String.format("%06d", Store.RND.nextInt(1000000));
        Store.TEMP_PASSWORDS.put(u.custCode, pw);
        ContentApi.privateMessage(u, "Temporary password", "Your temporary password for the backup site is " + pw + ".");
        Map<String, Object> out = code("00000");
        String e = u.email;
        // The mask keeps the first two characters, adds ***, then keeps everything from the @ on.
        // Addresses of three characters or fewer are returned whole.
        out.put("data", obj("maskedEmail", e.length() > 3 ? e.substring(0, 2) + "***" + e.substring(e.indexOf('@')) : e));
        return out;
    }

    static Object loginTempPassword(Req r) {
        Map<String, String> f = fields(r, "custCode", "password");
        if (f == null) return code("20004");
        User u = Store.customer(f.get("custCode"));
        // A customer with no pending temporary password gets 20001, as a wrong one does.
        String pw = u == null ? null : Store.TEMP_PASSWORDS.get(u.custCode);
        if (pw == null || !pw.equals(f.get("password"))) return code("20001");
        // Removing the password makes it single use. The reply carries only the encrypted login
        // token, under data.
        Store.TEMP_PASSWORDS.remove(u.custCode);
        openKsSession(r, u.custCode);
        Map<String, Object> t = new LinkedHashMap<>();
        tokens(t, u, f.get("_key"), r);
        Map<String, Object> out = code("00000");
        out.put("data", obj("token", t.get("loginToken")));
        return out;
    }

    // ---- customer data (needs the KS session) ----

    static User ksCustomer(Req r) {
        String who = Store.ksSession(r);
        return who == null ? null : Store.customer(who);
    }

    /**
     * Column 10 of each of the customer's rows holds entries separated by |, each written as
     * number:type. For example 1234567:Cash|1234568:Credit Balance gives two arrays, with the
     * account number first and the type name second.
     */
    static List<String[]> accounts(User u) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String[] f : Data.csv("customers.csv")) {
            if (!f[0].equals(u.custCode)) continue;
            for (String a : f[10].split("\\|")) out.add(a.split(":"));
        }
        return out;
    }

    /**
     * Holdings rows are read as account, stock, volume and average cost. Rows with an unknown
     * stock are skipped. Cost and market value are summed per account, and each stock's unrealized
     * P/L is volume times (last - average).
     */
    static Object portfolio(Req r) throws Exception {
        User u = ksCustomer(r);
        if (u == null) return code("20007");
        List<Object> accs = new ArrayList<>();
        List<String[]> holdings = Data.csv("holdings.csv");
        for (String[] a : accounts(u)) {
            List<Object> stocks = new ArrayList<>();
            double cost = 0, market = 0;
            for (String[] h : holdings) {
                if (!h[0].equals(a[0])) continue;
                Data.Stock s = Data.stock(h[1]);
                if (s == null) continue;
                double vol = Double.parseDouble(h[2]), avg = Double.parseDouble(h[3]), last = Data.price(s);
                cost += vol * avg;
                market += vol * last;
                stocks.add(obj("symbol", s.name, "flag", "", "active", true, "availableVolume", vol, "actualVolume", vol,
                        "averageCost", avg, "amount", vol * avg, "realizedPL", 0.0, "lastPrice", last,
                        "unrealizedPL", vol * (last - avg), "flags", List.of()));
            }
            List<Object> hist = new ArrayList<>();
            // Six monthly entries, oldest first. The unrealized P/L is scaled by (6 - m) / 6, so a
            // current gain of 600 gives 100, 200, 300, 400, 500 and 600.
            for (int m = 5; m >= 0; m--) {
                hist.add(obj("month", LocalDate.now().minusMonths(m).format(DateTimeFormatter.ofPattern("MM/yyyy")),
                        "realizedPL", 0.0, "unrealizedPL", m == 0 ? market - cost : (market - cost) * (6 - m) / 6.0));
            }
            // An account counts as credit when its type name contains "credit". Credit accounts
            // get a fixed 500000 limit, an available line of limit minus cost and excess equity of
            // half the market value. Cash balance is 100000 minus a tenth of cost: a cost of
            // 200000 gives a line of 300000 and cash of 80000.
            boolean credit = a[1].toLowerCase().contains("credit");
            accs.add(obj("account", a[0], "type", credit ? "B" : "C", "typeName", a[1], "activeFlag", "Y",
                    "realizedPL", 0.0, "creditLimit", credit ? 500000.0 : 0.0, "lineAvailable", credit ? 500000.0 - cost : 0.0,
                    "excessEquity", credit ? market * 0.5 : 0.0, "cashBalance", 100000.0 - cost / 10, "plHistorys", hist, "stocks", stocks));
        }
        Map<String, Object> out = code("00000");
        out.put("data", obj("customer", obj("custCode", u.custCode, "name", u.fullName(), "accounts", accs,
                "lastUpdateDateFormatted", Data.now("dd/MM HH:mm:ss"))));
        return out;
    }

    /** The kinds of report: the same for everyone (the app asks without its KS session). */
    static Object reportCategories(Req r) {
        return obj("success", true, "responseCode", "00000", "data", List.of(
                obj("Title", "Daily trade confirmation", "ProductCode", "CONF"),
                obj("Title", "Monthly statement", "ProductCode", "STMT")));
    }

    static Object reportList(Req r) throws Exception {
        User u = ksCustomer(r);
        if (u == null) return obj("success", false, "responseCode", "20007");
        String code = r.p("ProductCode");
        // Only CONF and STMT are known; any other code gives 20008.
        if (!code.equals("CONF") && !code.equals("STMT")) return obj("success", false, "responseCode", "20008");
        List<Object> files = new ArrayList<>();
        for (String[] a : accounts(u)) {
            for (int k = 0; k < 3; k++) {
                // Three files per account. For CONF they are dated one, two and three days back;
                // for STMT, the first day of each of the previous three months. The fileId is
                // code-account-date, which reportPdf checks.
                LocalDate d = code.equals("CONF") ? LocalDate.now().minusDays(k + 1) : LocalDate.now().minusMonths(k + 1).withDayOfMonth(1);
                String id = code + "-" + a[0] + "-" + d;
                files.add(obj("fileId", id, "fileTitle", (code.equals("CONF") ? "Trade confirmation " : "Statement ") + d,
                        "fileType", "pdf", "subjectName", a[1] + " " + a[0], "cycleDateTime", d + " 18:00",
                        "custCode", a[0], "pdfApiKey", encrypt("key-" + u.custCode, REPORT_KEY)));
            }
        }
        return obj("success", true, "responseCode", "00000", "data", files);
    }

    /** The report file itself: the apiKey of the list names the customer, who must own the account. */
    static Object reportPdf(Req r) throws Exception {
        String file = r.p("fileId"), acc = r.p("accountNo"), apiKey = r.p("apiKey");
        // reportPdf expects the key in its decrypted form, key- followed by the customer code. Any
        // other form leaves u null and the file unknown.
        User u = apiKey.startsWith("key-") ? Store.customer(apiKey.substring(4)) : null;
        boolean owns = false;
        // The account must belong to that customer, and the file id must name the account between
        // dashes.
        if (u != null) for (String[] a : accounts(u)) owns |= a[0].equals(acc);
        if (!owns || !file.contains("-" + acc + "-")) return obj("IsSuccess", false, "Message", "Unknown file " + file);
        String pdf = Base64.getEncoder().encodeToString(Pdf.make("Report " + file, "Account " + acc + " of " + u.fullName(),
                "Generated " + Data.timeText(), "This document was made by the server stand-in."));
        return obj("IsSuccess", true, "Data", pdf);
    }

    static Object accountTypes(Req r) {
        // A KS session is required even though the list is fixed. excludeAll=true drops the All
        // accounts entry, id 0.
        if (ksCustomer(r) == null) return code("20007");
        List<Object> types = new ArrayList<>();
        if (!"true".equalsIgnoreCase(r.p("excludeAll"))) types.add(obj("id", 0, "name", "All accounts"));
        types.add(obj("id", 1, "name", "Cash"));
        types.add(obj("id", 2, "name", "Credit Balance"));
        Map<String, Object> out = code("00000");
        out.put("data", types);
        return out;
    }

    static Object mail(Req r) {
        User u = ksCustomer(r);
        if (u == null) return code("20007");
        String to = r.p("email").isEmpty() ? u.email : r.p("email");
        // The report name comes from the path: /TFEX/ means derivatives, ByStock means by stock,
        // anything else is plain profit and loss. Only a private message is recorded.
        String report = r.path.contains("/TFEX/") ? "derivatives performance" : r.path.contains("ByStock") ? "profit and loss by stock" : "profit and loss";
        ContentApi.privateMessage(u, "Your " + report + " report", "The " + report + " report from " + r.p("startDate") + " to "
                + r.p("endDate") + " you asked for on " + Data.timeText() + " has been sent to " + to + ".");
        return code("00000");
    }

    static Object stockList(Req r) throws Exception {
        User u = ksCustomer(r);
        if (u == null) return code("20007");
        List<Object> list = new ArrayList<>();
        List<String> accs = new ArrayList<>();
        for (String[] a : accounts(u)) accs.add(a[0]);
        // One entry per holdings row, so a stock held in two accounts is listed twice.
        for (String[] h : Data.csv("holdings.csv")) {
            if (accs.contains(h[0])) list.add(obj("shareCode", h[1]));
        }
        Map<String, Object> out = code("00000");
        out.put("data", obj("userStockVoList", list));
        return out;
    }

    static Object benefits(Req r) throws Exception {
        User u = ksCustomer(r);
        if (u == null) return code("20007");
        Map<String, List<Object>> byMonth = new LinkedHashMap<>();
        List<String> accs = new ArrayList<>();
        for (String[] a : accounts(u)) accs.add(a[0]);
        int k = 0;
        for (String[] h : Data.csv("holdings.csv")) {
            Data.Stock s = Data.stock(h[1]);
            // Only held stocks with a positive dividend count. k is read before it is incremented,
            // so X-dates fall 10, 27, 44 and so on days ahead, while the entry's sequence starts
            // at 1. The amount is volume times half the dividend: 1000 shares at 1.20 gives
            // 600.00.
            if (!accs.contains(h[0]) || s == null || s.dividend <= 0) continue;
            LocalDate x = LocalDate.now().plusDays(10 + 17L * k++);
            String month = x.format(DateTimeFormatter.ofPattern("yyyy-MM"));
            double amount = Double.parseDouble(h[2]) * s.dividend / 2;
            byMonth.computeIfAbsent(month, m -> new ArrayList<>()).add(obj("Day", x.getDayOfMonth(), "SeqAnnounce", k,
                    "DayOfWeekName", x.getDayOfWeek().toString().substring(0, 3), "XDate", x.toString(), "Seq", String.valueOf(k),
                    "ShareCode", s.name, "SignType", "XD", "Values", Data.commas(amount), "Unit", "THB",
                    "Desc", "Interim dividend " + Data.fmt(s.dividend / 2) + " a share", "IsHistorical", false,
                    "OriginalCAType", "CA", "NewsAnnounceDate", LocalDate.now().toString()));
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byMonth.entrySet()) {
            // Months keep the order of their first entry, and each yyyy-MM key is shown as a full
            // month name and year.
            groups.add(obj("MonthYear", e.getKey(), "MonthYearFormatted",
                    LocalDate.parse(e.getKey() + "-01").format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), "MyBenefits", e.getValue()));
        }
        Map<String, Object> out = code("00000");
        out.put("data", obj("MyBenefitGroups", groups, "LastUpdateDateFormatted", Data.now("dd/MM/yyyy HH:mm")));
        return out;
    }

    static Object benefitDetail(Req r) {
        User u = ksCustomer(r);
        if (u == null) return code("20007");
        Data.Stock s = Data.stock(r.p("shareCode"));
        if (s == null) return code("20008");
        // An empty xDate means today. The payment date is 14 days after the X-date, and
        // isHistorical is true only for dates before today.
        LocalDate x = r.p("xDate").isEmpty() ? LocalDate.now() : LocalDate.parse(r.p("xDate"));
        Map<String, Object> out = code("00000");
        out.put("data", obj("myBenefitDetailVo", obj("xDate", x.toString(), "shareCode", s.name, "signType", r.p("signType"),
                "companyNameThai", s.fullName, "dayOfWeekName", x.getDayOfWeek().toString().substring(0, 3),
                "monthShortName", x.getMonth().toString().substring(0, 3), "yearShortName", String.valueOf(x.getYear()),
                "day", x.getDayOfMonth(), "isHistorical", x.isBefore(LocalDate.now()),
                "subMyBenefitDetailVoList", List.of(obj("refType", "D", "label", "Dividend a share (THB)", "values", Data.fmt(s.dividend / 2)),
                        obj("refType", "D", "label", "Payment date", "values", x.plusDays(14).toString()),
                        obj("refType", "8", "label", "Cash account", "values", u.name)))));
        return out;
    }

    /** Short briefs of the market's stocks; with a customer's reference code, of the stocks in that customer's accounts. */
    static Object briefList(Req r) throws Exception {
        List<String> held = new ArrayList<>();
        // The stocks gathered are those held by the customer whose reference code matches. When
        // the parameter is present but matches nobody, nothing is gathered and the list comes out
        // empty. Without the parameter, every stock of type S with positive earnings is listed.
        for (User u : Store.CUSTOMERS.values()) {
            if (!refCode(u).equals(r.p("ksssCustRefCode"))) continue;
            for (String[] a : accounts(u)) for (String[] h : Data.csv("holdings.csv")) if (h[0].equals(a[0])) held.add(h[1]);
        }
        List<Object> list = new ArrayList<>();
        for (Data.Stock s : Data.STOCKS.values()) {
            if (!"S".equals(s.securityType) || s.eps <= 0 || (r.has("ksssCustRefCode") && !held.contains(s.name))) continue;
            // Fair value is eps times (12 + id mod 6), rounded to the tick of eps times 14. For
            // example, eps 2 and id 8 give 2 × 14 = 28, tick 0.25, so 28.00. The rating is BUY
            // above 105% of last, SELL below 95%, otherwise HOLD; against a last price of 25, 28
            // is above 26.25, so BUY.
            double fair = Data.round(s.eps * (12 + s.id % 6), Data.tick(s.eps * 14, false));
            double last = Data.price(s);
            list.add(obj("stockCode", s.name, "updateDate", Data.now("dd/MM/yyyy"),
                    "rating", fair > last * 1.05 ? "BUY" : fair < last * 0.95 ? "SELL" : "HOLD", "fairPrice", fair,
                    "contents", List.of(obj("seq", "1", "content", s.fullName + " trades at " + Data.fmt(last) + "."),
                            obj("seq", "2", "content", "Fair value " + Data.fmt(fair) + " from " + Data.fmt(s.eps) + " earnings a share."),
                            obj("seq", "3", "content", "Sector: " + (s.sector.isEmpty() ? s.market : s.sector) + "."))));
        }
        return obj("success", true, "data", obj("shortbriefList", list));
    }

    static Object briefFile(Req r) {
        // Data.stock accepts either a stock's name or its numeric id.
        Data.Stock s = Data.stock(r.p("stockCode"));
        if (s == null) return obj("success", false, "message", "Unknown stock " + r.p("stockCode"));
        String pdf = Base64.getEncoder().encodeToString(Pdf.make("Short brief: " + s.name, s.fullName,
                "Last price " + Data.fmt(Data.price(s)), "Earnings a share " + Data.fmt(s.eps)));
        return obj("success", true, "data", obj("filename", s.name + ".pdf", "data", pdf));
    }

    /**
     * The profit/loss pages the app shows in a WebView: the customer's holdings in the accounts of
     * the chosen type (0 all, 1 cash, 2 credit balance) and stock, with the page's calls into the
     * app (window.Android): a stock opens its own report, a by-stock page without a stock asks the
     * app for its stock picker, and a detail page hands the app the address to mail it to.
     */
    static Object winLossPage(Req r) throws Exception {
        // The content type is set first, so the sign-in prompt is sent as HTML too.
        r.contentType = "text/html; charset=utf-8";
        User u = ksCustomer(r);
        if (u == null) return "<html><body><p>Please sign in with your broker account.</p></body></html>";
        // The page name is the last path segment without .aspx; for example WinLossDetail.aspx
        // gives WinLossDetail, whose name adds the e-mail controls.
        String page = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".aspx", "");
        String only = r.p("shareCode"), type = r.p("accountType");
        // byStock depends on whether shareCode is present, not on its value. Present but empty
        // returns only the picker button.
        boolean byStock = r.params.containsKey("shareCode"), detail = page.contains("Detail");
        StringBuilder b = new StringBuilder("<html><body><h3>" + page + " " + r.p("startDate") + " - " + r.p("endDate") + "</h3>");
        if (byStock && only.isEmpty()) {
            return b.append("<button onclick=\"Android.openSearchStockForWinlossSummary()\">Choose a stock</button></body></html>").toString();
        }
        if (detail) {
            b.append("<script>Android.initDefaultEmail('").append(u.email).append("')</script>")
                    .append("<button onclick=\"Android.openEmailDialog('").append(u.email).append("')\">E-mail this report</button>");
        }
        b.append("<table border=1><tr><th>Stock</th><th>Volume</th><th>Cost</th><th>Last</th><th>P/L</th></tr>");
        List<String> accs = new ArrayList<>();
        for (String[] a : accounts(u)) {
            boolean credit = a[1].toLowerCase(Locale.ROOT).contains("credit");
            // An empty type or 0 keeps all accounts, 1 keeps non-credit accounts and 2 keeps
            // credit ones. Any other value keeps none and gives an empty table.
            if (type.isEmpty() || type.equals("0") || type.equals(credit ? "2" : "1")) accs.add(a[0]);
        }
        for (String[] h : Data.csv("holdings.csv")) {
            Data.Stock s = Data.stock(h[1]);
            if (!accs.contains(h[0]) || s == null || (!only.isEmpty() && !only.equalsIgnoreCase(s.name))) continue;
            double vol = Double.parseDouble(h[2]), avg = Double.parseDouble(h[3]), last = Data.price(s);
            // On by-stock pages a stock links to its full-screen chart by id. On summary pages it
            // links to its by-stock report by name.
            String name = byStock ? "<a href=\"javascript:Android.openChartFullScreen(" + s.id + ")\">" + s.name + "</a>"
                    : "<a href=\"javascript:Android.openWinlossSummaryByStock('" + s.name + "')\">" + s.name + "</a>";
            b.append("<tr><td>").append(name).append("</td><td>").append((long) vol).append("</td><td>").append(Data.fmt(avg))
                    .append("</td><td>").append(Data.fmt(last)).append("</td><td>").append(Data.commas(vol * (last - avg))).append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }
}
