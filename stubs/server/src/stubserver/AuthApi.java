// Server stand-in for the broker's servers (see Main.java): start, registration, sign-in and
// session endpoints of the trading API (guest accounts, free-trial and store members, the token
// sign-in that follows a broker sign-in), app version, terms, message table and profile.
package stubserver;

import stubserver.Store.Kind;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Json.obj;
import static stubserver.Main.route;

public final class AuthApi {

    static Map<String, Object> app() {
        return Data.json("app.json");
    }

    /**
     * Customers are loaded before any route is bound. A route call with several paths sends each
     * of them to the same handler, so the broker and private sign-in pages both reach login.
     */
    static void register() throws Exception {
        Store.loadCustomers();
        route(AuthApi::register2, "/auth/register2");
        route(AuthApi::login, "/Authen/login.aspx", "/BrokerLogin/Settrade.aspx");
        route(AuthApi::demoAccount, "/BrokerRegister/SCBSDemo.aspx");
        route(AuthApi::loginStatus, "/Authen/GetLoginStatus.aspx", "/authen/testGetLoginStatus.aspx");
        route(AuthApi::logout, "/Auth/logout", "/authen/logout.aspx");
        route(AuthApi::appVersion, "/Authen/ApplicationVersion.aspx");
        route(AuthApi::release, "/_stub/release");
        // The agreement text is taken from app() on every request, so both agreement paths give
        // whatever the settings hold at that moment.
        route(r -> obj("success", true, "message", app().get("agreement")), "/message/agreement", "/message/agreementbybroker");
        route(AuthApi::setAgreement, "/member/agreement");
        route(AuthApi::prelogin, "/Brokerlogin/prelogin1.aspx");
        route(AuthApi::messages, "/Extension/Broker/KS/getResponseCodeMessage.aspx");
        route(AuthApi::trialLogin, "/BrokerLogin/KSLoginAndVerifyV2.aspx");
        route(AuthApi::trialRegister, "/BrokerRegister/KSAndVerifyV2.aspx");
        route(AuthApi::verifyMobile, "/Authen/KSVerifyMobileV2.aspx");
        route(AuthApi::trialForgot, "/Authen/KSForgotPasswordV2.aspx");
        route(AuthApi::trialExpire, "/Extension/Broker/KS/checkExpireMessage.aspx");
        route(AuthApi::tokenLogin, "/BrokerLogin/LoginByKSToken.aspx");
        // The questionnaire is the app.json entry passed through unchanged; the app's answers to
        // it come back through investorType.
        route(r -> app().get("questions"), "/Extension/Broker/KS/Questionaire.aspx");
        route(AuthApi::investorType, "/member/UpdateInvestorType");
        route(AuthApi::memberRegister, "/member/register");
        route(AuthApi::memberForgot, "/member/forgot", "/Authen/ForgotPassword.aspx");
        route(AuthApi::changePassword, "/member/changepassword");
        route(AuthApi::changeUsername, "/member/changeusername");
        route(AuthApi::changeMobile, "/member/changemobile");
        route(AuthApi::languages, "/language/list");
        route(AuthApi::setLanguage, "/language/change");
        route(AuthApi::myProfile, "/Extension/Broker/KS/GetMessageMyProfile.aspx");
        route(r -> obj("success", true, "Data", obj("message", "You can sign in later from the More menu.")),
                "/Extension/Broker/KS/GetMessageLoginLater.aspx");
        route(r -> obj("success", true), "/Extension/Broker/KS/ClearBrokerVerifyMappingEvent.aspx");
        route(AuthApi::closeEvent, "/event/cancel.aspx");
        route(AuthApi::publishEvent, "/_stub/event");
        // This is the page that the ShowURL in loginData's EventPage points to. It is fixed HTML,
        // the same for every member whatever member parameter is given.
        route(r -> "<html><body><h3>News from your broker</h3><p>Open an account to keep realtime prices after your trial.</p></body></html>",
                "/event/show.aspx");
    }

    // ---- the login answer ----

    static boolean paid(User u) {
        return false; // the stand-in grants no paid right to anybody
    }

    /** The answer of a successful sign-in, as LoginDataModel and LoginHelper read it. */
    static Map<String, Object> loginData(User u) {
        // app() is read once here, so every field below comes from the same settings map.
        Map<String, Object> app = app();
        String expire = Data.now("yyyy-MM-dd");
        Map<String, Object> virtual = new LinkedHashMap<>();
        @SuppressWarnings("unchecked")
        List<Object> names = (List<Object>) app.get("rights");
        for (Object n : names) {
            // every right of the plans is expired: daysExpire 0, ended today
            virtual.put((String) n, obj("daysExpire", 0, "Expire", expire, "RelateFrom", "Package"));
        }
        // RightList holds the same three names that are set to isDenied below, each with IsAllow
        // false, so the list and the flat fields agree.
        List<Object> rightList = new ArrayList<>();
        for (String n : new String[]{"Realtime", "ScanGold", "ScanSilver"}) {
            rightList.add(obj("Name", n, "daysExpire", 0, "Expire", expire, "IsAllow", false));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Id", u.id);
        d.put("UId", u.uid);
        // Name falls back to the user name when fullName() is empty, for example for an account
        // registered with no names.
        d.put("Name", u.fullName().isEmpty() ? u.username : u.fullName());
        // Only guests show GENERAL; every other kind of account shows MEMBER.
        d.put("Display", u.kind == Kind.GUEST ? "GENERAL" : "MEMBER");
        d.put("Username", u.username);
        d.put("BrokerName", "KS");
        // The maintenance flag is the inverse of app.json's active. Only a literal true gives 0
        // and an empty message; a missing or false value gives 1 and passes on activeMessage.
        d.put("IsSystemMTN", Boolean.TRUE.equals(app.get("active")) ? 0 : 1);
        d.put("SystemMTNMsg", Boolean.TRUE.equals(app.get("active")) ? "" : app.get("activeMessage"));
        // {name} is replaced by the same name used for Name. A missing welcome entry becomes the
        // text null through String.valueOf.
        d.put("WelcomeMessage", String.valueOf(app.get("welcome")).replace("{name}", u.fullName().isEmpty() ? u.username : u.fullName()));
        d.put("ExpireMessage", u.kind == Kind.TRIAL ? "Your free trial has ended." : "");
        d.put("Mobile", u.mobile);
        d.put("Email", u.email);
        d.put("CurrentVersion", app.get("version"));
        d.put("ForceVersion", app.get("forceVersion"));
        d.put("IsAgreement", u.agreement);
        // The four access fields are isDenied for every user, whatever the account kind.
        d.put("Realtime", "isDenied");
        d.put("ScanSilver", "isDenied");
        d.put("ScanGold", "isDenied");
        d.put("Alert", "isDenied");
        d.put("RightList", rightList);
        d.put("InvesterTypeID", u.investorType);
        d.put("FacebookId", "");
        d.put("LanguageID", u.languageId);
        d.put("RightGroup", u.rightGroup);
        // IsShow is true only while an event is published and this member's id is not in the
        // closed set. The member id in both URLs is not read by closeEvent, which takes the member
        // from the session instead.
        d.put("EventPage", obj("IsShow", eventOn && !EVENT_CLOSED.contains(u.id), "ShowURL", "/event/show.aspx?member=" + u.id,
                "CancelURL", "/event/cancel.aspx?member=" + u.id, "IsShowCloseOneDay", true));
        d.put("VirtualRight", virtual);
        d.put("PWSE", Store.pwse(u));
        String last = u.lastLogin.isEmpty() ? Data.timeText() : u.lastLogin;
        return obj("success", true, "message", "", "lastLogin", last, "lastLoginAll", last,
                "loginCount", u.loginCount, "data", d);
    }

    /** Counts the sign-in, opens a session and gives the login answer. */
    static Map<String, Object> signIn(Req r, User u) {
        u.loginCount++;
        // loginCount is raised before the answer is built, so the answer includes this sign-in.
        // lastLogin is set only afterwards, so the answer shows the previous sign-in time, or the
        // current time on a first sign-in.
        Map<String, Object> out = loginData(u);
        u.lastLogin = Data.timeText();
        // uid and deviceToken are replaced only by non-empty request values, so a sign-in without
        // them keeps the stored ones.
        if (!r.p("uid").isEmpty()) u.uid = r.p("uid");
        if (!r.p("deviceToken").isEmpty()) u.deviceToken = r.p("deviceToken");
        Store.openSession(r, u);
        return out;
    }

    /**
     * Failure answers carry loginStatus, a status word such as WrongUser, WrongPassword or
     * NotLogin, next to the readable message.
     */
    static Map<String, Object> fail(String status, String message) {
        return obj("success", false, "loginStatus", status, "message", message);
    }

    // ---- endpoints ----

    static Object register2(Req r) {
        // A guest's user name is built from its numeric id (id 7 gives guest7), and its password
        // is six characters from Store.token. Both go back in the answer, and login accepts that
        // pair.
        User u = Store.newUser(Kind.GUEST);
        String uid = r.p("uid");
        u.uid = uid;
        u.username = "guest" + u.id;
        u.password = Store.token(6);
        u.name = "Guest " + u.id;
        return obj("success", true, "username", u.username, "password", u.password, "message", "");
    }

    /** Guests, store members and free-trial members sign in with a user name and password. */
    static Object login(Req r) {
        String name = r.p("username");
        // The name is tried as a user name first and then as an e-mail address, so an account can
        // be reached by either.
        User u = Store.findByName(name);
        if (u == null) u = Store.findByEmail(name);
        if (u == null) return fail("WrongUser", "There is no account " + name + ".");
        String pw = r.p("password");
        // Either the stored password or Store.pwse of the user is accepted; that is the same value
        // loginData sends as PWSE.
        if (!pw.equals(u.password) && !pw.equals(Store.pwse(u))) {
            return fail("WrongPassword", "The password is wrong.");
        }
        return signIn(r, u);
    }

    static Object loginStatus(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        return loginData(u);
    }

    static Object logout(Req r) {
        User u = Store.user(r);
        // Clearing the token needs both a session and a deviceToken parameter. The parameter's
        // value is not compared with the stored token.
        if (u != null && r.has("deviceToken")) u.deviceToken = "";
        // closeSession runs even when no user was found, and the answer is success in every case.
        Store.closeSession(r);
        return obj("success", true, "message", "Signed out.");
    }

    /** The broker's event page: shown after sign-in while one is published, until the member closes it. */
    static volatile boolean eventOn;
    /**
     * This holds the ids of members who closed the current event page. A concurrent set lets
     * handlers add to it and clear it without locking.
     */
    static final Set<Integer> EVENT_CLOSED = ConcurrentHashMap.newKeySet();

    /** Operator call, not the app's: publishes (show=true) or withdraws the event page. */
    static Object publishEvent(Req r) {
        // Any show value other than the exact text true withdraws the page. Publishing and
        // withdrawing both empty the closed set, so a newly published event is shown again to
        // members who closed the last one.
        eventOn = "true".equals(r.p("show"));
        EVENT_CLOSED.clear();
        return obj("success", true, "show", eventOn);
    }

    static Object closeEvent(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        // A member stays in the set until the next publishEvent call clears it.
        EVENT_CLOSED.add(u.id);
        return obj("success", true);
    }

    static Object appVersion(Req r) {
        Map<String, Object> app = app();
        boolean active = Boolean.TRUE.equals(app.get("active"));
        if (!r.p("brokerName").isEmpty() && !"KS".equalsIgnoreCase(r.p("brokerName"))) {
            return obj("success", false, "loginStatus", "UnknownBroker", "message", "Unknown broker " + r.p("brokerName"));
        }
        return obj("success", true, "active", active, "activeMessage", app.get("activeMessage"),
                "version", app.get("version"), "forceVersion", app.get("forceVersion"),
                "platform", r.p("platform"));
    }

    /** Operator call, not the app's: publishes a release as the store would (version, forceVersion). */
    static Object release(Req r) {
        Map<String, Object> app = app();
        // A missing parameter keeps the current value, which r.d gets as its fallback. That value
        // must be a JSON number in app.json, or the cast to Number throws. The map returned by
        // app() is written in place.
        app.put("version", r.d("version", ((Number) app.get("version")).doubleValue()));
        app.put("forceVersion", r.d("forceVersion", ((Number) app.get("forceVersion")).doubleValue()));
        return obj("success", true, "version", app.get("version"), "forceVersion", app.get("forceVersion"));
    }

    static Object setAgreement(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        u.agreement = true;
        return obj("success", true, "message", "");
    }

    static Object prelogin(Req r) {
        String site = String.valueOf(app().get("site"));
        // Only the presence of this parameter matters, not its value. All URLs are then built as
        // https on the request's host, or on a fixed example host when the host is empty.
        if (r.params.containsKey("SCBS")) {
            String base = "https://" + (r.host.isEmpty() ? "api.trading-api.example" : r.host);
            return obj("success", true, "LoginURL", base + "/BrokerLogin/Settrade.aspx",
                    "VerifyURL", base + "/BrokerLogin/Verify.aspx", "SignUpURL", base + "/BrokerRegister/SignUp.aspx",
                    "RequestPassword", base + "/Authen/ForgotPassword.aspx", "PrivateLogin", base + "/Authen/login.aspx",
                    "ChangePassword", base + "/member/changepassword");
        }
        // Otherwise the one LoginURL is the site entry of app.json as text; a missing entry gives
        // null.
        return obj("success", true, "LoginURL", site);
    }

    static Object messages(Req r) {
        // The table is copied before it is changed, so removing _about and adding the caller's IP
        // leave the loaded messages.json map untouched.
        Map<String, Object> m = new LinkedHashMap<>(Data.<Map<String, Object>>json("messages.json"));
        m.remove("_about");
        m.put("IP", r.clientIp());
        return m;
    }

    // ---- free trial (non-customers) ----

    static Object trialLogin(Req r) {
        // The free-trial sign-in sends the e-mail address as username, and only TRIAL accounts are
        // accepted.
        String email = r.p("username");
        User u = Store.findByEmail(email);
        if (u == null || u.kind != Kind.TRIAL) {
            return obj("success", false, "message", "There is no free-trial account for " + email + ".");
        }
        // With encrypt=1 the password field must equal Store.pwse of the user. Any other encrypt
        // value compares the field with the stored password.
        boolean ok = "1".equals(r.p("encrypt")) ? r.p("password").equals(Store.pwse(u)) : r.p("password").equals(u.password);
        if (!ok) return obj("success", false, "message", "The e-mail or password is wrong.");
        // LoginOption is JSON object text. Its uid, when present, replaces the stored one before
        // signIn, which replaces it again if the request also has a non-empty uid parameter.
        Map<String, Object> opt = Json.parseObject(r.p("LoginOption"));
        if (opt.get("uid") != null) u.uid = String.valueOf(opt.get("uid"));
        return signIn(r, u);
    }

    static Object verifyMobile(Req r) {
        // Non-digits are dropped before the checks, so 081-234-5678 becomes 0812345678 and passes.
        String m = r.p("mobile").replaceAll("[^0-9]", "");
        if (m.length() != 10 || !m.startsWith("0")) {
            return obj("success", false, "message", "The mobile number must have 10 digits and start with 0.");
        }
        // Only free-trial accounts are compared, so a member with the same number does not block
        // registration.
        for (User u : Store.USERS.values()) {
            if (u.kind == Kind.TRIAL && m.equals(u.mobile)) {
                return obj("success", false, "message", "This mobile number is already registered.");
            }
        }
        return obj("success", true, "message", "");
    }

    static Object trialRegister(Req r) {
        String email = r.p("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("success", false, "message", "The e-mail address is not valid.");
        // The address is checked against accounts of every kind, not only free-trial ones.
        if (Store.findByEmail(email) != null) return obj("success", false, "message", email + " is already registered.");
        // Free-trial passwords need 6 characters, while memberRegister asks for 4.
        if (r.p("password").length() < 6) return obj("success", false, "message", "The password is too short.");
        // Every check runs before Store.newUser, so a refused request creates no account.
        User u = Store.newUser(Kind.TRIAL);
        u.username = email;
        u.email = email;
        u.password = r.p("password");
        u.name = r.p("name");
        u.lastName = r.p("lastname");
        u.mobile = r.p("mobile").replaceAll("[^0-9]", "");
        u.agreement = true;
        ContentApi.welcome(u);
        return obj("success", true, "message", "Your free trial is registered. Sign in with " + email
                + " and the password " + u.password + ", which has also been sent to your e-mail.");
    }

    static Object trialForgot(Req r) {
        User u = Store.findByEmail(r.p("email"));
        if (u == null || u.kind != Kind.TRIAL) {
            return obj("success", false, "message", "There is no free-trial account for " + r.p("email") + ".");
        }
        ContentApi.privateMessage(u, "Your sign-in details", "Your password is " + u.password + ".");
        return obj("success", true, "message", "Your password has been sent to " + u.email + ".");
    }

    /** Whether the free trial of the signed-in member has ended (10000) or not (00000). */
    static Object trialExpire(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        // trialDays may be fractional: 0.5 puts the end 43200000 ms (12 hours) after u.created. A
        // missing trialDays throws. The expiry date is formatted in the server's default time
        // zone.
        double days = ((Number) app().get("trialDays")).doubleValue();
        long end = u.created + (long) (days * 86400000L);
        boolean expired = System.currentTimeMillis() >= end;
        return obj("success", true, "responseCode", expired ? "10000" : "00000",
                "expireDate", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(end)));
    }

    // ---- token sign-in after the broker sign-in ----

    static Object tokenLogin(Req r) {
        // Param is JSON object text. Its Token is removed from Store.LOGIN_TOKENS as it is looked
        // up, so each token signs in at most once.
        Map<String, Object> p = Json.parseObject(r.p("Param"));
        Object token = p.get("Token");
        Integer id = token == null ? null : Store.LOGIN_TOKENS.remove(String.valueOf(token));
        // A token whose user id is no longer in Store.USERS also fails with NotLogin.
        User u = id == null ? null : Store.USERS.get(id);
        if (u == null) return fail("NotLogin", "The sign-in token is not valid any more.");
        if (p.get("UniqueID") != null) u.uid = String.valueOf(p.get("UniqueID"));
        if (p.get("DeviceToken") != null) u.deviceToken = String.valueOf(p.get("DeviceToken"));
        return signIn(r, u);
    }

    // ---- member profile ----

    static Object investorType(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        // An empty questionaire parameter is read as an empty list, which is refused below as
        // unanswered.
        Object q = Json.parse(r.p("questionaire").isEmpty() ? "[]" : r.p("questionaire"));
        int type = 0;
        if (q instanceof List && !((List<?>) q).isEmpty()) {
            List<?> l = (List<?>) q;
            String first = String.valueOf(l.get(0));
            // A single element holding a comma list is read as one-hot: the type is one plus the
            // position of the last 1, so "0,1,0" gives 2.
            if (l.size() == 1 && first.contains(",")) {
                String[] oneHot = first.split(",");
                for (int k = 0; k < oneHot.length; k++) if ("1".equals(oneHot[k].trim())) type = k + 1;
            } else {
                // Otherwise each answer is parsed as a number and truncated to int before summing.
                // For [1,2,3] the sum is 6 and the average 2.0, which is below 2.34 and gives type
                // 2. Averages under 1.67 give 1, and 2.34 or more gives 3. A non-numeric answer
                // throws.
                int sum = 0;
                for (Object o : l) sum += (int) Double.parseDouble(String.valueOf(o));
                double avg = sum / (double) l.size();
                type = avg < 1.67 ? 1 : avg < 2.34 ? 2 : 3;
            }
        }
        // type stays 0 only for an empty list or a one-hot text with no 1; any averaged list gives
        // at least 1.
        if (type == 0) return obj("success", false, "message", "Please answer every question.");
        u.investorType = type;
        @SuppressWarnings("unchecked")
        List<Object> names = (List<Object>) app().get("investorTypes");
        // investorTypes is indexed by the type, with index 0 not reached here. A one-hot text
        // longer than the list makes names.get throw.
        return obj("success", true, "message", "", "data", obj("InvesterTypeID", type, "InvesterType", names.get(type)));
    }

    static Object memberRegister(Req r) {
        String name = r.p("username");
        // A member name needs 4 characters and must not match any existing user name. e-mail is
        // filled in from the name only when the name contains @.
        if (name.length() < 4) return obj("success", false, "message", "The user name must have at least 4 characters.");
        if (Store.findByName(name) != null) return obj("success", false, "message", name + " is already taken.");
        if (r.p("password").length() < 4) return obj("success", false, "message", "The password must have at least 4 characters.");
        User u = Store.newUser(Kind.MEMBER);
        u.username = name;
        u.email = name.contains("@") ? name : "";
        u.password = r.p("password");
        u.name = r.p("firstname");
        u.mobile = r.p("mobile");
        u.agreement = true;
        ContentApi.welcome(u);
        return obj("success", true, "message", "Registration complete.");
    }

    /** A demo account of the older flavour: the password goes to the new account's inbox. */
    static Object demoAccount(Req r) {
        // The name is trimmed before its checks, unlike in memberRegister. When no password is
        // given, Store.token(4) makes one.
        String name = r.p("username").trim();
        if (name.length() < 4) return obj("success", false, "message", "Please enter your e-mail or user name.");
        if (Store.findByName(name) != null) return obj("success", false, "message", name + " is already registered.");
        User u = Store.newUser(Kind.MEMBER);
        u.username = name;
        // The email parameter wins whenever it is present. Otherwise the name is used as the
        // address when it contains @.
        u.email = r.has("email") ? r.p("email") : name.contains("@") ? name : "";
        u.name = r.p("firstname");
        u.password = r.p("password").isEmpty() ? Store.token(4) : r.p("password");
        ContentApi.privateMessage(u, "Your demo account", "Your password is " + u.password + ".");
        return obj("success", true, "message", "Your demo account is ready. Its password has been sent to you.");
    }

    static Object memberForgot(Req r) {
        // The key is the first of keyword, email and username that the request has. It is looked
        // up as a user name, then as an e-mail address, and guests are refused.
        String key = r.has("keyword") ? r.p("keyword") : r.has("email") ? r.p("email") : r.p("username");
        User u = Store.findByName(key);
        if (u == null) u = Store.findByEmail(key);
        if (u == null || u.kind == Kind.GUEST) return obj("success", false, "message", "There is no account " + key + ".");
        ContentApi.privateMessage(u, "Your sign-in details", "Your password is " + u.password + ".");
        return obj("success", true, "message", "Your password has been sent.");
    }

    static Object changePassword(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        // Camel-case and lower-case parameter names are both accepted. The old password is checked
        // before the new one's length, so a wrong old password is reported first.
        String old = r.has("oldPassword") ? r.p("oldPassword") : r.p("oldpassword");
        String nw = r.has("newPassword") ? r.p("newPassword") : r.p("newpassword");
        if (!old.equals(u.password)) return obj("success", false, "message", "The current password is wrong.");
        if (nw.length() < 4) return obj("success", false, "message", "The new password is too short.");
        u.password = nw;
        return obj("success", true, "message", "Your password has been changed.");
    }

    static Object changeUsername(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String nw = r.has("newUsername") ? r.p("newUsername") : r.p("username");
        if (nw.length() < 4) return obj("success", false, "message", "The user name is too short.");
        // The lookup includes this user, so sending the current name is refused as taken.
        if (Store.findByName(nw) != null) return obj("success", false, "message", nw + " is already taken.");
        u.username = nw;
        return obj("success", true, "message", "Your user name has been changed.");
    }

    static Object changeMobile(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String m = r.p("mobile").replaceAll("[^0-9]", "");
        // Unlike verifyMobile, no leading 0 is required here, only 10 digits once the non-digits
        // are dropped.
        if (m.length() != 10) return obj("success", false, "message", "The mobile number must have 10 digits.");
        u.mobile = m;
        return obj("success", true, "message", "Your mobile number has been changed.");
    }

    static Object languages(Req r) {
        User u = Store.user(r);
        // Without a session, English (id 1) is marked as selected.
        int cur = u == null ? 1 : u.languageId;
        return obj("success", true, "items", List.of(
                obj("Id", 1, "Name", "English", "IsSelect", cur == 1),
                obj("Id", 2, "Name", "Thai", "IsSelect", cur == 2)));
    }

    static Object setLanguage(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        // Only ids 1 and 2, the two languages listed by languages, are accepted. A missing
        // languageID falls back to 0 and is refused.
        int id = r.i("languageID", 0);
        if (id != 1 && id != 2) return obj("success", false, "message", "Unknown language " + r.p("languageID"));
        u.languageId = id;
        return obj("success", true, "message", "");
    }

    static Object myProfile(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        @SuppressWarnings("unchecked")
        List<Object> names = (List<Object>) app().get("investorTypes");
        // An investorType of 0, or one at or past the end of investorTypes, shows Not assessed
        // instead of throwing.
        String type = u.investorType > 0 && u.investorType < names.size() ? (String) names.get(u.investorType) : "Not assessed";
        // Title is the account tier the profile shows ("Free Trial" adds the rights' expiry); Message is an HTML fragment
        String tier = u.kind == Kind.CUSTOMER ? "Customer" : u.kind == Kind.TRIAL ? "Free Trial" : u.kind == Kind.GUEST ? "Guest" : "Member";
        // Name here is fullName() without the user-name fallback that loginData uses, so it can be
        // empty.
        return obj("success", true, "Data", obj("Title", tier, "Message", "Name: " + u.fullName() + "<br>User: " + u.username
                        + "<br>Plan: " + tier + "<br>Realtime prices: not included",
                "InvesterType", obj("Id", u.investorType, "Title", type, "Description", type)));
    }
}
