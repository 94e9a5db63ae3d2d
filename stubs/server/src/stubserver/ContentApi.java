// Server stand-in for the broker's servers (see Main.java): news and research, inbox, questions
// to the broker, manuals, the store (which sells nothing: every payment is declined), the
// trading-app hand-off and the chat bot's endpoints, computed from data/news.json,
// data/inbox.json, data/store.json, the prices of the moment and each user's stored state.
package stubserver;

import stubserver.Data.Stock;
import stubserver.Store.Kind;
import stubserver.Store.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.Json.obj;
import static stubserver.Main.route;

public final class ContentApi {
    static final AtomicInteger MSG_IDS = new AtomicInteger(1000);
    static final AtomicInteger CONTACT_IDS = new AtomicInteger(300);
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The date form of questions and replies (contact2, reply2). */
    static final DateTimeFormatter QTS = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    static void register() {
        route(ContentApi::sourceTypes, "/news/NewsSourceTypeList");
        route(ContentApi::newsList, "/news/NewsBySourceList", "/news/NewsByAccessKey", "/news/NewsByNewsSourceIdsOrStockId",
                "/news/NewsByStockList2", "/news/fnsyrusBreakingNews");
        route(ContentApi::newsDetail, "/news/NewsDetail");
        route(ContentApi::sourcesByType, "/news/NewsSourceByTypeList");
        route(ContentApi::mapSources, "/news/MappingNewsSource");
        route(ContentApi::dailyPicks, "/news/KSDailyPicks2");
        route(ContentApi::tradingAlerts, "/news/KSTradingAlert");
        route(ContentApi::landingPage, "/news/KSLandingPage");
        route(ContentApi::pdfToken, "/extension/broker/ks/3des.aspx");
        route(ContentApi::renderPdf, "/Extension/Broker/KS/RenderPDF.aspx", "/Service/RenderPDF.aspx");
        Main.prefix("/files/", r -> pdf(r, "Company document " + r.path.substring(7)));
        Main.prefix("/research/", ContentApi::renderPdf);
        route(r -> pdf(r, "User manual"), "/manual/manual.pdf");
        route(r -> "<html><body><h3>Getting started</h3><p>Search a stock, add it to a favourite list and open it for its chart and news.</p></body></html>",
                "/manual/start.html");
        Main.HOSTS.put("graph.facebook.com", ContentApi::facebookPage);
        route(ContentApi::unread, "/inbox/ReadUnReadNumber.aspx");
        route(ContentApi::inboxList, "/inbox/KS/read.aspx", "/inbox/read.aspx", "/inbox/scbs/read.aspx", "/inbox/ReadGroupMessage.aspx");
        route(ContentApi::inboxDetail, "/inbox/ReadDetail.aspx", "/inbox/ReadFullDetail.aspx");
        route(ContentApi::markRead, "/Inbox/UpdatePrivateMessageToRead.aspx");
        route(ContentApi::inboxDelete, "/Inbox/Delete.aspx");
        route(ContentApi::inboxFavorite, "/Inbox/UpdateFavorite.aspx");
        route(ContentApi::interest, "/inbox/Interest.aspx");
        Main.prefix("/Inbox/images/icon/", ContentApi::inboxIcon);
        route(ContentApi::advisor, "/extension/broker/scbs/advisor.aspx");
        route(r -> obj("success", true, "body", List.of()), "/inbox/ReadFullForceView.aspx");
        route(ContentApi::contactAdd, "/contact2/add");
        route(ContentApi::contactList, "/contact2/list2");
        route(ContentApi::replyList, "/reply2/list");
        route(ContentApi::replyAdd, "/reply2/add");
        route(ContentApi::replyCount, "/reply2/count");
        route(ContentApi::manuals, "/Extension/Broker/KS/ManualListJson.aspx");
        route(ContentApi::packages, "/product/loadPruductByEmail");
        route(ContentApi::expressCheckout, "/expressCheckOut/SetExpressCheckout");
        route(ContentApi::checkoutPage, "/expressCheckOut/page");
        Main.prefix("/store/", ContentApi::packageImage);
        // no transaction is ever reserved, so a confirmation names none the stand-in knows
        route(r -> {
            r.status = 400;
            return obj("success", false, "message", "Unknown transaction " + r.p("transactionId") + ". Nothing was charged.");
        }, "/linePay/confirmPayment");
        route(r -> declined(), "/linePay/reservePayment",
                "/creditcard/checkOut", "/creditcard/addCard", "/creditcard/updateCard", "/creditcard/deleteCard");
        route(r -> obj("success", true, "data", List.of()), "/creditcard/getCustomerDetailByEmail");
        route(ContentApi::settradeSchema, "/Extension/Broker/Common/GetSettradeSchema.aspx");
        route(ContentApi::ssoUsers, "/Extension/Broker/Common/GetSettradeUsername.aspx");
        route(ContentApi::ssoDefault, "/Extension/Broker/Common/GetDefaultSettradeUsername.aspx");
        route(ContentApi::ssoMap, "/Extension/Broker/Common/MapSettradeUsername.aspx");
        route(ContentApi::ssoUnmap, "/Extension/Broker/Common/UnMapSettradeUsername.aspx");
        route(r -> obj("Success", false, "Message", "This partner service is not available."), "/Extension/Broker/Common/GetJittaURLScheme.aspx");
        route(ContentApi::chatLogin, "/extension/public/login.aspx");
        route(ContentApi::chatGreeting, "/extension/broker/ks/getgreetingmessage.aspx");
        route(ContentApi::chatHowto, "/extension/broker/ks/gethowtokeyword.aspx");
        route(ContentApi::chatStock, "/extension/public/getstockdetail.aspx", "/extension/public/getchart.aspx");
        route(ContentApi::chatNews, "/extension/public/getnewsbystock.aspx");
        route(ContentApi::chatResearch, "/extension/public/getstockresearch.aspx");
        route(ContentApi::chatCalendar, "/extension/public/getcalendarbystock.aspx");
        route(ContentApi::chatTop, "/extension/public/getstocktopgainerloser.aspx");
    }

    static Map<String, Object> news() {
        return Data.json("news.json");
    }

    static String base() {
        return String.valueOf(AuthApi.app().get("ctrlBase"));
    }

    static Map<String, Object> store() {
        return Data.json("store.json");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        return (List<Map<String, Object>>) m.get(k);
    }

    static Map<String, Object> source(String id) {
        for (Map<String, Object> s : list(news(), "sources")) if (s.get("NewsSourceID").equals(id)) return s;
        return Map.of();
    }

    static String date(Map<String, Object> n) {
        long ago = ((Number) n.get("DaysAgo")).longValue();
        int id = Integer.parseInt(String.valueOf(n.get("Id")));
        LocalDateTime t = ago == 0 ? LocalDateTime.now().minusMinutes(5 + id % 90) : LocalDateTime.now().minusDays(ago).withHour(8 + id % 9).withMinute((id * 7) % 60);
        return t.withSecond(0).format(TS);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> newsRow(Map<String, Object> n) {
        Map<String, Object> src = source(String.valueOf(n.get("Source")));
        String type = String.valueOf(n.getOrDefault("Type", "NEWS"));
        return obj("Id", n.get("Id"), "Topic", n.get("Topic"), "CreatedDate", date(n), "NewsSourceType", src.get("Type"),
                "NewsSourceName", src.get("NewsSourceName"), "AccessKey", src.get("AccessKey"), "Type", type,
                "DetailIsNull", false, "Attach", type.equals("PDF") ? base() + "/research/" + n.get("Id") + ".pdf?token=" : "",
                "StockList", n.get("Stocks"));
    }

    static Object sourceTypes(Req r) {
        return obj("success", true, "items", news().get("types"));
    }

    /** One list endpoint for every news filter the app sends. */
    @SuppressWarnings("unchecked")
    static Object newsList(Req r) {
        String type = r.has("newssourcetype") ? r.p("newssourcetype") : r.p("newsSourceType");
        String exclude = r.p("excludenewssourcetype");
        String key = r.p("accesskey");
        String ids = r.has("newsSourseIds") ? r.p("newsSourseIds") : r.p("newSourceIds");
        Stock stock = Data.stock(r.has("stockId") ? r.p("stockId") : r.has("stockid") ? r.p("stockid") : r.p("symbol"));
        User u = Store.user(r);
        boolean useMapping = u != null && !u.newsSources.isEmpty() && !"1".equals(r.p("nomap")) && !"true".equals(r.p("nomap"));
        int start = Math.max(0, r.i("start", 0)), limit = r.i("limit", 20) <= 0 ? 20 : r.i("limit", 20);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : list(news(), "items")) {
            Map<String, Object> src = source(String.valueOf(n.get("Source")));
            String st = String.valueOf(src.get("Type"));
            if (!type.isEmpty() && !type.equalsIgnoreCase("all") && !type.equalsIgnoreCase(st)) continue;
            if (!exclude.isEmpty() && exclude.equalsIgnoreCase(st)) continue;
            if (!key.isEmpty() && !key.equalsIgnoreCase(String.valueOf(src.get("AccessKey")))) continue;
            if (!ids.isEmpty() && !("," + ids + ",").contains("," + n.get("Source") + ",")) continue;
            if (stock != null && !((List<Object>) n.get("Stocks")).contains(stock.name)) continue;
            if (useMapping && ids.isEmpty() && key.isEmpty() && !u.newsSources.contains(Integer.parseInt(String.valueOf(n.get("Source"))))) continue;
            rows.add(newsRow(n));
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("CreatedDate"))).reversed());
        List<Map<String, Object>> page = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        return obj("success", true, "items", page, "total", rows.size());
    }

    static Object newsDetail(Req r) {
        String id = r.p("id");
        for (Map<String, Object> n : list(news(), "items")) {
            if (!String.valueOf(n.get("Id")).equals(id)) continue;
            Map<String, Object> item = newsRow(n);
            item.put("id", n.get("Id"));
            item.put("Detail", n.get("Detail"));
            item.put("IsAttach", "PDF".equals(item.get("Type")));
            return obj("success", true, "item", item);
        }
        return obj("success", false, "message", "No news " + id);
    }

    static Object sourcesByType(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String type = r.p("newssourcetype");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> s : list(news(), "sources")) {
            if (!type.isEmpty() && !type.equalsIgnoreCase(String.valueOf(s.get("Type")))) continue;
            int id = Integer.parseInt(String.valueOf(s.get("NewsSourceID")));
            boolean member = u.newsSources.isEmpty() || u.newsSources.contains(id);
            items.add(obj("NewsSourceID", s.get("NewsSourceID"), "NewsSourceName", s.get("NewsSourceName"),
                    "AccessKey", s.get("AccessKey"), "IsMember", String.valueOf(member)));
        }
        return obj("success", "true", "items", items);
    }

    static Object mapSources(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String type = r.p("newssourcetype");
        for (Map<String, Object> s : list(news(), "sources")) {
            int id = Integer.parseInt(String.valueOf(s.get("NewsSourceID")));
            if (u.newsSources.isEmpty()) u.newsSources.add(id);
            if (type.isEmpty() || type.equalsIgnoreCase("all") || type.equalsIgnoreCase(String.valueOf(s.get("Type")))) u.newsSources.remove(id);
        }
        for (String id : r.p("newsSourceIds").split(",")) {
            if (!id.isBlank()) u.newsSources.add(Integer.parseInt(id.trim()));
        }
        return obj("success", "true", "message", "Saved.");
    }

    /** Hot stocks of the research landing page: each stock of the daily picks, with the newest research paper on it. */
    @SuppressWarnings("unchecked")
    static Object dailyPicks(Req r) {
        List<Object> picks = new ArrayList<>();
        for (Map<String, Object> n : list(news(), "items")) {
            if (!"4".equals(n.get("Source"))) continue;
            for (Object sym : (List<Object>) n.get("Stocks")) {
                Stock s = Data.stock(String.valueOf(sym));
                if (s == null) continue;
                String pdf = "";
                for (Map<String, Object> p : list(news(), "items")) {
                    if ("PDF".equals(p.get("Type")) && ((List<Object>) p.get("Stocks")).contains(s.name)) pdf = String.valueOf(newsRow(p).get("Attach"));
                }
                picks.add(obj("StockId", s.id, "Symbol", s.name, "Title", n.get("Topic"), "Pdf", pdf));
            }
        }
        return obj("success", true, "Data", picks);
    }

    /** Trading alerts of the research landing page: the broker's research items, newest first. */
    static Object tradingAlerts(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : list(news(), "items")) {
            if ("3".equals(n.get("Source"))) rows.add(obj("NewsId", String.valueOf(n.get("Id")), "Title", n.get("Topic"), "Date", date(n)));
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("Date"))).reversed());
        return obj("success", true, "Data", rows);
    }

    /** The research landing page: a topic per research source (by access key) and today's three videos. */
    static Object landingPage(Req r) {
        List<Object> topics = new ArrayList<>();
        for (Map<String, Object> s : list(news(), "sources")) {
            if ("KIP".equals(s.get("Type"))) topics.add(obj("Key", s.get("AccessKey"), "Title", s.get("NewsSourceName")));
        }
        String day = Data.now("yyyyMMdd");
        List<Object> videos = new ArrayList<>();
        for (String period : new String[]{"morning", "afternoon", "evening"}) {
            videos.add(obj("Id", day + "-" + period, "Period", period,
                    "Title", Character.toUpperCase(period.charAt(0)) + period.substring(1) + " brief " + Data.now("dd/MM")));
        }
        return obj("success", true, "Data", obj("Topics", topics, "Videos", videos));
    }

    static Object pdfToken(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        return obj("success", true, "token", Store.sha256("pdf:" + u.id + ":" + LocalDate.now()).substring(0, 32));
    }

    static Object pdf(Req r, String title) {
        r.contentType = "application/pdf";
        return Pdf.make(title, "Made by the server stand-in on " + Data.timeText());
    }

    static Object renderPdf(Req r) {
        User u = Store.user(r);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("token=([0-9a-f]+)").matcher(r.p("url") + "&" + r.rawQuery);
        String token = m.find() ? m.group(1) : "";
        boolean ok = u != null || (!token.isEmpty() && Store.USERS.values().stream()
                .anyMatch(x -> Store.sha256("pdf:" + x.id + ":" + LocalDate.now()).startsWith(token)));
        if (!ok) {
            r.status = 403;
            return obj("success", false, "message", "The PDF token is not valid.");
        }
        return pdf(r, "Research paper " + r.p("url"));
    }

    /**
     * Any path gives a made-up page here, with no access token checked: the name is the path
     * without its leading slash, the id comes from that name's hash and the category is always
     * News. Facebook's Graph API instead looks up the real object and answers with an error when
     * no valid access token is sent.
     */
    static Object facebookPage(Req r) {
        String name = r.path.substring(1);
        return obj("id", String.valueOf(Math.abs(name.hashCode())), "name", name, "category", "News");
    }

    // ---- inbox ----

    public static void privateMessage(User u, String title, String text) {
        u.privateMsgs.add(0, obj("Id", MSG_IDS.incrementAndGet(), "Type", 1, "Sent", LocalDateTime.now().format(TS),
                "Title", title, "ShortDesc", text, "Html", "<p>" + text + "</p>", "Group", "", "Actions", List.of()));
    }

    public static void welcome(User u) {
        privateMessage(u, "Welcome", "Welcome, " + (u.fullName().isEmpty() ? u.username : u.fullName()) + ". Your messages from the broker appear here.");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> messages(User u) {
        List<Map<String, Object>> all = new ArrayList<>(u.privateMsgs);
        for (Map<String, Object> m : (List<Map<String, Object>>) Data.<Map<String, Object>>json("inbox.json").get("messages")) {
            Map<String, Object> c = new LinkedHashMap<>(m);
            long ago = ((Number) m.get("DaysAgo")).longValue();
            c.put("Sent", LocalDateTime.now().minusDays(ago).minusMinutes(((Number) m.get("Id")).intValue()).withSecond(0).format(TS));
            all.add(c);
        }
        all.removeIf(m -> u.deletedMsgs.contains(((Number) m.get("Id")).intValue()));
        all.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("Sent"))).reversed());
        return all;
    }

    static Map<String, Object> header(User u, Map<String, Object> m) {
        int id = ((Number) m.get("Id")).intValue();
        return obj("PrivateMessageId", id, "MessageTypeId", ((Number) m.get("Type")).intValue(), "MessageDesc", m.get("ShortDesc"),
                "SenderTypeId", 1, "GroupingWording", m.get("Group"), "IsPinToTop", false, "IsForceRead", false,
                "IsFavorite", u.favMsgs.contains(id), "IsRead", u.readMsgs.contains(id), "IsAllowDelete", true,
                "Title", m.get("Title"), "ShortDesc", m.get("ShortDesc"), "MediaURL", "", "LeadGraphicURL", "",
                "BadgeNo", 0, "SentDateTime", m.get("Sent"), "ExpireDateTime", "");
    }

    static int unreadCount(User u) {
        int n = 0;
        for (Map<String, Object> m : messages(u)) if (!u.readMsgs.contains(((Number) m.get("Id")).intValue())) n++;
        return n;
    }

    static Object unread(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        return obj("success", true, "unRead", unreadCount(u));
    }

    /**
     * Inbox pages: filterId (0-4 one type, 100 notification tab: real voice and alerts, 101 inbox tab: the rest,
     * none = all), keyword, lastDateTime. The main list (KS/read) shows a group as one row, its latest message.
     */
    static Object inboxList(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int filter = r.has("filterId") ? r.i("filterId", 10) : 10;
        String keyword = r.p("keyword").toLowerCase();
        boolean group = r.path.toLowerCase().contains("readgroupmessage");
        boolean collapse = r.path.toLowerCase().contains("/ks/");
        String last = r.p("lastDateTime");
        List<Object> body = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        for (Map<String, Object> m : messages(u)) {
            int type = ((Number) m.get("Type")).intValue();
            if (filter >= 0 && filter <= 4 && type != filter) continue;
            if (filter == 101 && (type == 2 || type == 4)) continue;
            if (filter == 100 && type != 2 && type != 4) continue;
            if (group && !String.valueOf(m.get("Group")).equalsIgnoreCase(keyword)) continue;
            if (!group && !keyword.isEmpty() && !(m.get("Title") + " " + m.get("ShortDesc") + " " + m.get("Group")).toLowerCase().contains(keyword)) continue;
            if (!last.isEmpty() && !last.equals("0") && String.valueOf(m.get("Sent")).compareTo(last) >= 0) continue;
            String g = String.valueOf(m.get("Group"));
            if (collapse && !g.isEmpty() && groups.contains(g)) continue;
            groups.add(g);
            body.add(header(u, m));
            if (body.size() == 20) break;
        }
        return obj("success", true, "unRead", unreadCount(u), "body", body, "message", "");
    }

    static Object inboxDetail(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int id = r.i("id", -1);
        for (Map<String, Object> m : messages(u)) {
            if (((Number) m.get("Id")).intValue() != id) continue;
            u.readMsgs.add(id);
            Map<String, Object> body = obj("HTMLContent", m.get("Html"), "Actions", m.get("Actions"), "Header", header(u, m));
            return obj("success", true, "Header", header(u, m), "body", body, "message", "");
        }
        return obj("success", false, "message", "No message " + r.p("id"));
    }

    static Object markRead(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        boolean read = !(r.has("isRead") && "false".equalsIgnoreCase(r.p("isRead")));
        for (int id : msgIds(u, r)) {
            if (read) u.readMsgs.add(id);
            else u.readMsgs.remove(id);
        }
        return obj("success", true, "unRead", unreadCount(u));
    }

    static Object inboxDelete(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        u.deletedMsgs.addAll(msgIds(u, r));
        return obj("success", true, "unRead", unreadCount(u));
    }

    /** The messages a request names: "id" (one or more, comma separated) or "keyword" (a whole group). */
    static List<Integer> msgIds(User u, Req r) {
        List<Integer> ids = new ArrayList<>();
        for (String id : r.p("id").split(",")) {
            if (id.trim().matches("\\d+")) ids.add(Integer.parseInt(id.trim()));
        }
        String keyword = r.p("keyword");
        if (!keyword.isEmpty()) {
            for (Map<String, Object> m : messages(u)) if (keyword.equalsIgnoreCase(String.valueOf(m.get("Group")))) ids.add(((Number) m.get("Id")).intValue());
        }
        return ids;
    }

    /** The icon of a message's button: a plain disc, its colour from the icon's name. */
    static Object inboxIcon(Req r) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.6f, 0.7f));
        g.fillOval(4, 4, 40, 40);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        r.contentType = "image/png";
        return out.toByteArray();
    }

    /** A message's "POST to URL" button: notes the member's interest and confirms it in the inbox. */
    static Object interest(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String what = r.p("ActionValue").trim();
        if (what.isEmpty()) return obj("success", false, "message", "Nothing was chosen.");
        privateMessage(u, "Thank you", "We have noted your interest (" + what + "). Our staff will contact you.");
        return obj("success", true, "message", "Thank you.");
    }

    static Object inboxFavorite(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int id = r.i("id", -1);
        if ("true".equalsIgnoreCase(r.p("value")) || "1".equals(r.p("value"))) u.favMsgs.add(id);
        else u.favMsgs.remove(id);
        return obj("success", true);
    }

    // ---- the advisor chat: one conversation per member ----

    static final Map<Integer, List<Map<String, Object>>> ADVISOR = new ConcurrentHashMap<>();
    static final Map<Integer, boolean[]> ADVISOR_NOTI = new ConcurrentHashMap<>();
    static final AtomicInteger ADVISOR_IDS = new AtomicInteger();

    static Map<String, Object> advisorMsg(String by, String type, String text, Stock s) {
        LocalDateTime now = LocalDateTime.now();
        return obj("Id", ADVISOR_IDS.incrementAndGet(), "CreateBy", by, "msgType", type, "TopicNews", "", "messageDetail", text,
                "SecurityNumber", s == null ? "" : String.valueOf(s.id), "SecuritySymbol", s == null ? "" : s.name,
                "keywords", s == null ? List.of() : List.of(s.name), "IsAttachFile", false, "AttachFile", "",
                "StringDate", now.format(DateTimeFormatter.ofPattern("d MMM yyyy")), "CreateDate", now.format(TS));
    }

    /** The advisor's answer: the price of the first stock the question names, else how to ask. */
    static Map<String, Object> advisorAnswer(String question) {
        for (String w : question.toUpperCase().split("[^A-Z0-9&-]+")) {
            Stock s = Data.BY_NAME.get(w);
            if (s == null) continue;
            Map<String, Object> q = Data.quote(s);
            return advisorMsg("SCBS", "stockdetail", s.name + " is at " + q.get("Last") + ", change " + q.get("Change")
                    + " (" + q.get("PChange") + "%).", s);
        }
        return advisorMsg("SCBS", "text", "I do not know that stock. Name a stock by its symbol, for example "
                + Data.stock(1).name + ".", null);
    }

    static Map<String, Object> advisorPage(List<Map<String, Object>> chat, List<Map<String, Object>> page) {
        return obj("Success", true, "LoginStatus", "Success", "Message", "", "Data", obj("Language", "EN",
                "MinAdvisorMessageId", page.isEmpty() ? "" : String.valueOf(page.get(0).get("Id")),
                "MaxAdvisorMessageId", String.valueOf(chat.get(chat.size() - 1).get("Id")),
                "MinInboxMessageDateTime", "", "MaxInboxMessageDateTime", "", "listData", page));
    }

    /** action: getnoti, notify/sound (value 1 or 0), template, loads (max, MinAdvisorMessageId), loadsmore, ask (msg). */
    static Object advisor(Req r) {
        User u = Store.user(r);
        if (u == null) return obj("Success", false, "LoginStatus", "NotLogin", "Message", "Your session has ended. Please sign in again.");
        List<Map<String, Object>> chat = ADVISOR.computeIfAbsent(u.id, k -> new ArrayList<>(List.of(advisorMsg("SCBS", "text",
                "Hello " + u.username + ", I am your advisor. Ask me about a stock by its symbol.", null))));
        boolean[] noti = ADVISOR_NOTI.computeIfAbsent(u.id, k -> new boolean[]{true, true});
        synchronized (chat) {
            switch (r.p("action")) {
                case "notify":
                case "sound":
                    noti["notify".equals(r.p("action")) ? 0 : 1] = r.i("value", 1) == 1;
                    // fall through: answer with the settings
                case "getnoti":
                    return obj("Success", true, "LoginStatus", "Success", "Data", obj("Notification", noti[0], "NotificationSound", noti[1]));
                case "template":
                    String name = Data.stock(1).name;
                    return obj("Success", true, "LoginStatus", "Success", "Data", List.of(name + " price", "How is " + name + " today?", "Chart " + name));
                case "ask":
                    String msg = r.p("msg").trim();
                    if (msg.isEmpty()) return obj("Success", false, "LoginStatus", "Success", "Message", "Please type a question.");
                    Map<String, Object> q = advisorMsg("user", "text", msg, null);
                    Map<String, Object> a = advisorAnswer(msg);
                    chat.add(q);
                    chat.add(a);
                    return advisorPage(chat, List.of(q, a));
                case "loads":
                case "loadsmore":
                    int max = Math.max(1, r.i("max", 6));
                    int before = "loads".equals(r.p("action")) ? r.i("MinAdvisorMessageId", 0) : 0;
                    int after = "loadsmore".equals(r.p("action")) ? r.i("MaxAdvisorMessageId", 0) : 0;
                    List<Map<String, Object>> page = new ArrayList<>();
                    for (Map<String, Object> m : chat) {
                        int id = (Integer) m.get("Id");
                        if ((before <= 0 || id < before) && id > after) page.add(m);
                    }
                    return advisorPage(chat, page.subList(Math.max(0, page.size() - max), page.size()));
                default:
                    return obj("Success", false, "LoginStatus", "Success", "Message", "Unknown action " + r.p("action") + ".");
            }
        }
    }

    // ---- questions to the broker ----

    static Object contactAdd(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String msg = r.p("message").trim();
        if (msg.isEmpty()) return obj("success", false, "message", "Please write your question.");
        int id = CONTACT_IDS.incrementAndGet();
        // the thread holds the answers; the app shows the question itself above them
        List<Map<String, Object>> replies = new ArrayList<>();
        replies.add(obj("Id", String.valueOf(id * 10 + 1), "CreatedDate", LocalDateTime.now().format(QTS), "IsRead", "false",
                "Message", "Thank you. Our staff will answer within one working day.", "UserType", "staff"));
        u.questions.add(0, obj("Id", id, "CreatedDate", LocalDateTime.now().format(QTS), "Message", msg,
                "ReportType", r.p("reportType").isEmpty() ? "question" : r.p("reportType"), "Name", r.p("name"),
                "Email", r.p("email"), "Phone", r.p("phone"), "Replies", replies));
        return obj("success", true, "message", "Your message has been sent.", "items", contactRows(u));
    }

    static List<Object> contactRows(User u) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> q : u.questions) {
            rows.add(obj("Id", q.get("Id"), "CreatedDate", q.get("CreatedDate"), "Message", q.get("Message"), "ReportType", q.get("ReportType")));
        }
        return rows;
    }

    static Object contactList(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        return obj("success", true, "items", contactRows(u));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> replies(User u, int contactId) {
        for (Map<String, Object> q : u.questions) {
            if (((Number) q.get("Id")).intValue() == contactId) return (List<Map<String, Object>>) q.get("Replies");
        }
        return null;
    }

    static Object replyList(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        List<Map<String, Object>> l = replies(u, r.i("contactid", -1));
        if (l == null) return obj("success", false, "message", "No question " + r.p("contactid"));
        List<Object> out = new ArrayList<>(l);
        for (Map<String, Object> m : l) m.put("IsRead", "true");
        return obj("success", true, "items", out);
    }

    static Object replyAdd(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        List<Map<String, Object>> l = replies(u, r.i("contactid", -1));
        if (l == null) return obj("success", false, "message", "No question " + r.p("contactid"));
        if (r.p("message").isBlank()) return obj("success", false, "message", "Please write your message.");
        l.add(obj("Id", String.valueOf(CONTACT_IDS.incrementAndGet() * 10), "CreatedDate", LocalDateTime.now().format(QTS),
                "IsRead", "true", "Message", r.p("message"), "UserType", r.p("usertype").isEmpty() ? "me" : r.p("usertype")));
        return obj("success", true, "items", new ArrayList<Object>(l));
    }

    static Object replyCount(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int n = 0;
        for (Map<String, Object> q : u.questions) {
            for (Object o : (List<?>) q.get("Replies")) if ("false".equals(((Map<?, ?>) o).get("IsRead"))) n++;
        }
        return obj("success", true, "count", n);
    }

    // ---- store (unpaid) ----

    static Object manuals(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list(store(), "manuals")) {
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.put("link", base() + m.get("link"));
            out.add(c);
        }
        return obj("success", true, "data", out);
    }

    static Object packages(Req r) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> p : list(store(), "packages")) {
            Map<String, Object> c = new LinkedHashMap<>(p);
            c.put("showPro", true);
            // a package that the data file marks as not on sale; messagePro tells why
            c.put("enablePro", !Boolean.FALSE.equals(p.get("onSale")));
            c.put("infoImagePro", base() + p.get("infoImagePro"));
            // no dateLeft: nobody holds a package (it gives the days left of one held)
            c.put("username", r.p("email"));
            data.add(c);
        }
        return obj("success", true, "data", data);
    }

    /** The package's information image: its name and description on a plain panel. */
    static Object packageImage(Req r) throws Exception {
        for (Map<String, Object> p : list(store(), "packages")) {
            if (!r.path.equalsIgnoreCase(String.valueOf(p.get("infoImagePro")))) continue;
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(480, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x1e3a5f));
            g.fillRect(0, 0, 480, 240);
            g.setColor(java.awt.Color.WHITE);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 36));
            g.drawString(String.valueOf(p.get("packageName")), 24, 90);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 20));
            g.drawString(String.valueOf(p.get("description")), 24, 150);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            r.contentType = "image/png";
            return out.toByteArray();
        }
        r.status = 404;
        return obj("success", false, "message", "No such image " + r.path);
    }

    /**
     * PayPal's express checkout: the page where the buyer would pay. The stand-in takes no
     * payment, so the page says that nothing was charged and never reaches a "success" page.
     */
    static Object expressCheckout(Req r) {
        if (r.p("email").isEmpty() || r.p("packageName").isEmpty()) return obj("success", false, "message", "No package or account was given.");
        String q = "package=" + java.net.URLEncoder.encode(r.p("packageName"), java.nio.charset.StandardCharsets.UTF_8)
                + "&duration=" + r.p("duration") + "&price=" + r.p("price");
        return obj("success", true, "url", "http://" + r.host + "/expressCheckOut/page?" + q);
    }

    static Object checkoutPage(Req r) {
        return "<html><body><h3>" + r.p("package") + ", " + r.p("duration") + " days, $" + r.p("price") + "</h3>"
                + "<p>Payments are not available here. The payment was not completed and nothing was charged.</p></body></html>";
    }

    static Map<String, Object> declined() {
        return obj("success", false, "message", "Payments are not available. Nothing was charged.",
                "data", obj("paymentUrl", obj("app", "", "web", "")));
    }

    // ---- trading-app hand-off ----

    static Object settradeSchema(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        // 701 sends the app back to the feed tab; any other code opens the username mapping (SSOSetting).
        if (u.kind != Kind.CUSTOMER) {
            return obj("Success", false, "Data", obj("error", obj("code", 701, "message", "Trading is for the broker's customers. Open an account to trade.")));
        }
        if (u.settradeUser.isEmpty()) {
            return obj("Success", false, "Data", obj("error", obj("code", 702, "message", "Please map your trading username first.")));
        }
        String data = Json.write(obj("storeUri", "market://details?id=com.example.ks.cybertrade", "package", "com.example.ks.cybertrade",
                "params", Json.write(List.of(obj("name", "username", "value", u.settradeUser), obj("name", "broker", "value", "KS")))));
        return obj("Success", true, "Data", obj("data", data));
    }

    /** The trading usernames a customer may map: one a broker account; none for others. */
    static List<String> ssoNames(User u) throws Exception {
        List<String> names = new ArrayList<>();
        if (u.kind == Kind.CUSTOMER) for (String[] a : KsApi.accounts(u)) names.add("ks" + a[0]);
        return names;
    }

    static Object ssoUsers(Req r) throws Exception {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        List<Object> l = new ArrayList<>();
        for (String n : ssoNames(u)) l.add(obj("username", n, "is_default", n.equals(u.settradeUser)));
        return obj("Success", true, "Data", l);
    }

    /** The username mapped now; empty when none is. */
    static Object ssoDefault(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        return obj("Success", true, "Data", u.settradeUser);
    }

    static Object ssoMap(Req r) throws Exception {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String name = r.p("settrade_username").trim();
        if (!ssoNames(u).contains(name)) return obj("Success", false, "Message", "The username " + name + " is not one of yours.");
        u.settradeUser = name;
        return obj("Success", true, "Message", "Mapped " + name + ".");
    }

    static Object ssoUnmap(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        u.settradeUser = "";
        return obj("Success", true, "Message", "Unmapped.");
    }

    // ---- chat bot ----

    static Map<String, Object> chat(Object data) {
        return obj("ErrCode", 0, "Success", true, "message", "", "LoginStatus", "LoginIsUpToDate", "Data", data,
                "TimeUsage", obj("Text", "0 ms", "TotalMilliseconds", 0));
    }

    static Object chatLogin(Req r) {
        User u = Store.user(r);
        if (u == null) return obj("ErrCode", 1, "Success", false, "message", "Please sign in.", "LoginStatus", "NotLogin");
        return chat(obj("Message", "Signed in as " + u.username, "Title", "Ask KS"));
    }

    static Object chatGreeting(Req r) {
        User u = Store.user(r);
        String name = u == null ? "" : " " + (u.fullName().isEmpty() ? u.username : u.fullName());
        return chat(obj("Title", "Ask KS", "Message", "Hello" + name + ". Type a symbol such as ALPHA, or ask for top gainers.",
                "Keywords", List.of("top gainer", "top loser", "ALPHA", "BRAVO")));
    }

    static Object chatHowto(Req r) {
        return obj("ErrCode", 0, "Success", true, "message", "", "LoginStatus", "LoginIsUpToDate", "Data", List.of(
                obj("Key", "How to read a chart", "Value", List.of(obj("Img", "/manual/chart.png", "Url", "/manual/start.html"))),
                obj("Key", "How to set an alert", "Value", List.of(obj("Img", "/manual/alert.png", "Url", "/manual/start.html")))));
    }

    static Map<String, Object> chatQuote(Stock s) {
        double[] t = Data.today(s);
        return obj("Symbol", s.name, "SecurityNumber", (long) s.id, "SecurityType", s.securityType, "StockGroupID", (long) s.group,
                "Price", t[3], "PriceChange", Math.round((t[3] - s.prevClose()) * 100) / 100.0,
                "PercentChange", Math.round((t[3] - s.prevClose()) * 10000 / s.prevClose()) / 100.0, "PriorClosePrice", s.prevClose(),
                "Volume", (long) t[4], "Value", (long) t[5], "UpdateDate", Data.timeText(), "DateString", Data.timeText());
    }

    static Stock chatStockOf(Req r) {
        return Data.stock(r.p("symbol"));
    }

    static Object chatStock(Req r) {
        Stock s = chatStockOf(r);
        if (s == null) return obj("ErrCode", 2, "Success", false, "message", "I do not know " + r.p("symbol") + ".", "LoginStatus", "LoginIsUpToDate");
        return chat(chatQuote(s));
    }

    @SuppressWarnings("unchecked")
    static Object chatNews(Req r) {
        Stock s = chatStockOf(r);
        if (s == null) return obj("ErrCode", 2, "Success", false, "message", "I do not know " + r.p("symbol") + ".");
        Map<String, Object> d = chatQuote(s);
        for (Map<String, Object> n : list(news(), "items")) {
            if (!((List<Object>) n.get("Stocks")).contains(s.name)) continue;
            d.put("NewsID", Long.parseLong(String.valueOf(n.get("Id"))));
            d.put("NewsSource", Long.parseLong(String.valueOf(n.get("Source"))));
            d.put("NewsHeader", n.get("Topic"));
            d.put("NewsDetail", n.get("Detail"));
            d.put("NewsDate", date(n));
            d.put("BoolNewsStock", true);
            break;
        }
        return chat(d);
    }

    @SuppressWarnings("unchecked")
    static Object chatResearch(Req r) {
        Stock s = chatStockOf(r);
        if (s == null) return obj("ErrCode", 2, "Success", false, "message", "I do not know " + r.p("symbol") + ".");
        List<Object> res = new ArrayList<>();
        for (Map<String, Object> n : list(news(), "items")) {
            if (!"3".equals(n.get("Source")) || !((List<Object>) n.get("Stocks")).contains(s.name)) continue;
            res.add(obj("ResearchID", Long.parseLong(String.valueOf(n.get("Id"))), "ResearchTopic", n.get("Topic"),
                    "ResearchDetail", n.get("Detail"), "ResearchSymbol", s.name, "SecurityNumber", (long) s.id,
                    "PublishedDate", date(n), "PublishedDateString", date(n), "IsAttach", false, "Attach", "", "AttachType", "",
                    "BoolNewsStock", true));
        }
        Map<String, Object> d = chatQuote(s);
        d.put("Research", res);
        return chat(d);
    }

    static Object chatCalendar(Req r) {
        Stock s = chatStockOf(r);
        if (s == null) return obj("ErrCode", 2, "Success", false, "message", "I do not know " + r.p("symbol") + ".");
        List<Object> ev = new ArrayList<>();
        if (s.dividend > 0) {
            String d = LocalDate.now().plusDays(12).toString();
            ev.add(obj("CorporateActionType", "XD", "EffectiveDate", d, "EffectiveDateString", d,
                    "DetailItems", List.of(), "BoolNewsStock", true));
        }
        Map<String, Object> d = chatQuote(s);
        d.put("EventypeList", ev);
        return chat(d);
    }

    static Object chatTop(Req r) {
        List<Stock> st = new ArrayList<>();
        for (Stock s : Data.STOCKS.values()) if ("S".equals(s.securityType)) st.add(s);
        st.sort(Comparator.comparingDouble(s -> -(Data.price(s) / s.prevClose())));
        List<Object> up = new ArrayList<>(), down = new ArrayList<>();
        for (int k = 0; k < Math.min(5, st.size()); k++) {
            up.add(chatQuote(st.get(k)));
            down.add(chatQuote(st.get(st.size() - 1 - k)));
        }
        return chat(obj("TopGainer", up, "TopLoser", down, "UpdateDate", Data.timeText(), "DateString", Data.timeText()));
    }
}
