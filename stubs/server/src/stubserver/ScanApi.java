// Server stand-in for the broker's servers (see Main.java): the stock scanner: scan groups and
// templates (data/scan.json and each user's own), and scans run over the instruments of
// data/stocks.csv with the prices of the moment. The plan check of templates and criteria is the
// app's own (ScanForm and its upgrade dialogs); the stand-in repeats none of it.
package stubserver;

import stubserver.Data.Stock;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.Json.obj;
import static stubserver.Main.route;

public final class ScanApi {
    static final AtomicInteger TEMPLATE_IDS = new AtomicInteger(1000);

    static void register() {
        route(ScanApi::groups, "/Scan/GetScanGroupJSON.aspx");
        route(ScanApi::templates, "/Scan/GetTemplateJSON.aspx");
        route(ScanApi::save, "/Scan/saveTemplate.aspx");
        route(ScanApi::delete, "/Scan/deleteTemplate.aspx");
        route(r -> {
            Map<String, Object> ui = new LinkedHashMap<>(ScanApi.<Map<String, Object>>scan("ui"));
            ui.put("success", true);
            return ui;
        }, "/Scan/GetScanUIJSON.aspx");
        route(ScanApi::go, "/Scan/ScanGo.aspx");
        Main.prefix("/scan/CriteriaPic/", r -> {
            r.contentType = "image/svg+xml";
            return "<svg xmlns='http://www.w3.org/2000/svg' width='48' height='48'><rect width='48' height='48' fill='#1e88e5'/></svg>";
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T scan(String key) {
        return (T) Data.<Map<String, Object>>json("scan.json").get(key);
    }

    static List<Map<String, Object>> all(User u) {
        List<Map<String, Object>> l = new ArrayList<>(ScanApi.<List<Map<String, Object>>>scan("templates"));
        if (u != null) l.addAll(u.templates);
        return l;
    }

    static String templateName(User u, String id) {
        for (Map<String, Object> t : all(u)) if (String.valueOf(t.get("TemplateID")).equals(id)) return String.valueOf(t.get("TemplateName"));
        return "Template " + id;
    }

    static Map<String, Object> find(User u, String id) {
        for (Map<String, Object> t : all(u)) if (String.valueOf(t.get("TemplateID")).equals(id.replace(".0", ""))) return t;
        return null;
    }

    static Map<String, Object> row(User u, Map<String, Object> t) {
        boolean mine = u != null && u.templates.contains(t);
        return obj("TemplateID", t.get("TemplateID"), "ShowTypeID", "1", "OwnerType", mine ? 1 : 2,
                "TemplateName", t.get("TemplateName"), "Broker", "KS", "BrokerIcon", "", "OwnerName", mine ? u.username : "KS",
                "Created", t.getOrDefault("Created", "2025-01-01"), "Updated", t.getOrDefault("Updated", "2025-01-01"),
                "MinRight", t.getOrDefault("MinRight", "Free"), "Description", t.get("Description"),
                "OwnerTypeText", mine ? "isMySelf" : "isBroker", "ShowTypeText", "Public", "GroupId", t.get("GroupId"),
                "IsAllowAlert", true);
    }

    static Object groups(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> g : ScanApi.<List<Map<String, Object>>>scan("groups")) {
            int n = 0;
            for (Map<String, Object> t : all(u)) if (String.valueOf(t.get("GroupId")).equals(g.get("ID"))) n++;
            Map<String, Object> c = new LinkedHashMap<>(g);
            c.put("Count", n);
            c.put("EmptyClientID", "");
            data.add(c);
        }
        return obj("success", true, "Data", data);
    }

    static Object templates(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String id = r.has("templateid") ? r.p("templateid") : r.p("templateId");
        if (!id.isEmpty()) {
            Map<String, Object> t = find(u, id);
            if (t == null) return obj("success", false, "message", "No template " + id);
            Map<String, Object> out = row(u, t);
            out.put("success", true);
            out.put("ScanCode", Json.write(t.get("ScanCode")));
            out.put("RawCode", Json.write(t.getOrDefault("RawCode", List.of())));
            out.put("Title", t.get("TemplateName"));
            out.put("CriLoc", "");
            out.put("templateID", String.valueOf(t.get("TemplateID")));
            return out;
        }
        String group = r.p("GroupId");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : all(u)) if (group.isEmpty() || String.valueOf(t.get("GroupId")).equals(group)) list.add(row(u, t));
        return obj("success", true, "DataList", list);
    }

    static Object save(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        Map<String, Object> p = Json.parseObject(r.p("param"));
        Object id = p.containsKey("TemplateID") ? p.get("TemplateID") : p.get("templateID");
        if (id != null && p.containsKey("TemplateName") && !p.containsKey("ScanCode")) {
            Map<String, Object> t = find(u, String.valueOf(id));
            if (t == null || !u.templates.contains(t)) return obj("success", false, "Message", "You can rename only your own scans.");
            t.put("TemplateName", p.get("TemplateName"));
            return obj("success", true, "Message", "Renamed.");
        }
        Map<String, Object> code = Json.parseObject(String.valueOf(p.getOrDefault("ScanCode", "{}")));
        Map<String, Object> t = id == null ? new LinkedHashMap<>() : find(u, String.valueOf(id));
        if (t == null || (id != null && !u.templates.contains(t))) return obj("success", false, "Message", "You can overwrite only your own scans.");
        if (id == null) {
            t.put("TemplateID", TEMPLATE_IDS.incrementAndGet());
            t.put("GroupId", "1");
            t.put("TemplateName", p.getOrDefault("templateName", "My scan"));
            u.templates.add(t);
        }
        t.put("ScanCode", code);
        t.put("Description", p.getOrDefault("Description", ""));
        t.put("MinRight", "Free");
        return obj("success", true, "Message", "Saved.", "TemplateID", t.get("TemplateID"));
    }

    static Object delete(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        String id = r.p("templateId");
        Map<String, Object> t = find(u, id);
        if (t == null || !u.templates.remove(t)) return obj("success", false, "message", "You can delete only your own scans.");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : u.templates) list.add(row(u, x));
        return obj("success", true, "DataList", list);
    }

    /** The value of a scan criterion for a stock, now; period is the SMAGap average's length. */
    static double field(Stock s, String f, int period) {
        double last = Data.price(s);
        double[] t = Data.today(s);
        switch (f) {
            case "Last": return last;
            case "PChange": return (last - s.prevClose()) * 100 / s.prevClose();
            case "Volume": return t[4];
            case "Value": return t[5];
            case "PE": return s.eps > 0 ? last / s.eps : -1;
            case "PBV": return s.book > 0 ? last / s.book : -1;
            case "Yield": return s.dividend * 100 / last;
            case "RSI14": {
                List<Object> rsi = MarketApi.rsi(MarketApi.bars(s, "D", 0), 14);
                return rsi.isEmpty() ? 50 : ((Number) rsi.get(rsi.size() - 1)).doubleValue();
            }
            case "SMAGap": return (last - MarketApi.sma(s, period)) * 100 / MarketApi.sma(s, period);
            default: throw new IllegalArgumentException("Unknown scan criterion " + f);
        }
    }

    /** The criteria of a scan code as (criterion name, its fields): UniqueField by key, DuplicateField by "Cri". */
    @SuppressWarnings("unchecked")
    static List<Map.Entry<String, Map<String, Object>>> criteria(Map<String, Object> code) {
        List<Map.Entry<String, Map<String, Object>>> l = new ArrayList<>();
        Object uniq = code.getOrDefault("UniqueField", Map.of()), dup = code.getOrDefault("DuplicateField", List.of());
        for (Map.Entry<String, Object> e : ((Map<String, Object>) uniq).entrySet()) l.add(Map.entry(e.getKey(), (Map<String, Object>) e.getValue()));
        for (Object d : (List<Object>) dup) l.add(Map.entry(String.valueOf(((Map<String, Object>) d).get("Cri")), (Map<String, Object>) d));
        return l;
    }

    /** Whether a stock meets one criterion: a blank bound or stock list leaves it unbounded. */
    static boolean meets(Stock s, String cri, Map<String, Object> f) {
        if (cri.equals("Stocks")) {
            String list = String.valueOf(f.getOrDefault("Symbols", "")).replace(" ", "").toUpperCase();
            return list.isEmpty() || List.of(list.split(",")).contains(s.name.toUpperCase());
        }
        String min = String.valueOf(f.getOrDefault("Min", "")).replace(",", ""), max = String.valueOf(f.getOrDefault("Max", "")).replace(",", "");
        double v = field(s, cri, Integer.parseInt(String.valueOf(f.getOrDefault("Period", "5")).replace(".0", "")));
        return (min.isEmpty() || v >= Double.parseDouble(min)) && (max.isEmpty() || v <= Double.parseDouble(max));
    }

    @SuppressWarnings("unchecked")
    static Object go(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        Map<String, Object> code = Json.parseObject(r.p("param"));
        String tid = r.p("templateId");
        if (code.isEmpty() && !tid.isEmpty()) {
            Map<String, Object> t = find(u, tid);
            if (t == null) return obj("success", false, "Message", "No template " + tid, "message", "No template " + tid);
            code = (Map<String, Object>) t.get("ScanCode");
        }
        List<Object> ids = new ArrayList<>(), names = new ArrayList<>(), last = new ArrayList<>(), prior = new ArrayList<>(),
                chg = new ArrayList<>(), vol = new ArrayList<>();
        try {
            List<Map.Entry<String, Map<String, Object>>> cris = criteria(code);
            for (Stock s : Data.STOCKS.values()) {
                if (!"S".equals(s.securityType)) continue;
                boolean ok = true;
                for (Map.Entry<String, Map<String, Object>> c : cris) ok &= meets(s, c.getKey(), c.getValue());
                if (!ok) continue;
                ids.add(s.id);
                names.add(s.name);
                last.add(Data.fmt(Data.price(s)));
                prior.add(Data.fmt(s.prevClose()));
                chg.add(Data.fmt(field(s, "PChange", 0)));
                vol.add(String.valueOf((long) field(s, "Volume", 0)));
            }
        } catch (IllegalArgumentException | ClassCastException | NullPointerException e) {
            return obj("success", false, "Message", "The scan code is not valid: " + e.getMessage(), "message", "The scan code is not valid.");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("SecurityNumber", ids);
        data.put("SecuritySymbol", names);
        data.put("LastSalePrice", last);
        data.put("PriorClosePrice", prior);
        data.put("PercentChange", chg);
        data.put("TotalVolume", vol);
        return obj("success", true, "Success", true, "Count", String.valueOf(ids.size()), "Data", data, "ChartParamList", obj(),
                "ChartPeriod", "D", "ChartParamByStockServer", List.of(), "ChartParamByStockClient", List.of());
    }
}
