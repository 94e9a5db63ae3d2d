// Server stand-in for the broker's servers (see Main.java): stock master list, quotes and stock
// pages, market lists, charts, favourites and alerts, computed from data/stocks.csv,
// data/history.csv, the prices of the moment and each user's stored favourites and alerts.
package stubserver;

import stubserver.Data.Stock;
import stubserver.Store.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Json.obj;
import static stubserver.Main.route;

/**
 * Registers the market-data, chart, favourite and alert endpoints in Main's route table and
 * answers each one from Data's stock rows and daily history, from the prices Data gives for the
 * moment, and from the User that Store finds for the request. Quotes come from Data.quote, and row
 * adds the fields the list endpoints return. The analysis pages (recommend, targetPrice,
 * performance, forecast, flags) derive their figures by fixed formulas over those rows and draw on
 * no outside research; for example, the target price is eps times 12 to 17, chosen by the stock id
 * modulo 6. Charts build OHLC bars from the daily rows, or minute bars from Data.priceAt up to the
 * current time, then add RSI, an EMA-based MACD and NVDR series computed from those bars, with
 * NVDR as fixed shares of volume. Favourites are six lists per user, each capped at 40 stocks, and
 * alerts are kept per stock id in the user's maps, which setAlert merges into and stopAlert
 * removes from.
 */
public final class MarketApi {

    static void register() {
        route(MarketApi::find, "/stock/find");
        route(MarketApi::lastStockAdd, "/Extension/apps/CheckLastStockAdd.aspx");
        route(r -> item(r, MarketApi::detail), "/stock/detail", "/stock/last");
        route(r -> item(r, s -> obj("Id", s.id, "Name", s.name, "BusinessDescriptionEN", s.fullName + " is listed on the "
                + s.market + " market" + (s.sector.isEmpty() ? "" : " in the " + s.sector + " sector") + ". It has "
                + Data.commas(s.shares) + " million shares.", "BusinessDescriptionTH", s.fullName)), "/stock/company");
        route(MarketApi::recommend, "/stock/recommend");
        route(MarketApi::targetPrice, "/stock/targetPrice");
        route(MarketApi::bidOffer, "/stock/bidoffer");
        route(MarketApi::performance, "/stock/PricePerformance");
        route(MarketApi::forecast, "/stock/forecast");
        route(MarketApi::companyFiles, "/stock/companyfile");
        route(MarketApi::flags, "/stock/flaglist");
        route(MarketApi::summary, "/Infographic/setSummaryParams.aspx");
        route(r -> list(r, s -> s.group != 2 && "I".equals(s.securityType)), "/stock/globallist");
        route(r -> list(r, s -> s.group == 2), "/stock/sectorlist");
        route(MarketApi::bySector, "/stock/stockList");
        route(MarketApi::securityTypes, "/Extension/Apps/SecurityTypeList.aspx");
        Main.prefix("/most/", MarketApi::most);
        route(MarketApi::chart, "/chartv2/getDataJson.aspx", "/chart/chartv2/getDataJson.aspx", "/ChartV2/getDataJsonCompare.aspx",
                "/chart/ChartV2/getDataJsonCompare.aspx", "/ChartV2/GetDataJSONIndy.aspx");
        route(MarketApi::quickDay, "/ChartV2/GetDataJSONQuickDay.aspx", "/chart/ChartV2/GetDataJSONQuickDay.aspx");
        route(r -> obj("Default", List.of("#1e88e5", "#43a047", "#e53935", "#fb8c00", "#8e24aa", "#00897b", "#6d4c41", "#546e7a"),
                "Pattern", r.p("Pattern")), "/chartv2/getChartColorPattern.aspx", "/chart/chartv2/getChartColorPattern.aspx");
        route(MarketApi::indicatorChart, "/stock/indicatorchart");
        Main.prefix("/resource/webview/", MarketApi::webChart);
        route(MarketApi::favoriteList, "/favorite/list");
        route(MarketApi::favoriteChange, "/favorite/change");
        route(MarketApi::watchList, "/watchfavorite/list");
        route(MarketApi::watchAdd, "/watchfavorite/add");
        route(MarketApi::watchAddWithAlert, "/watchfavorite/addWithAlert");
        route(MarketApi::watchDelete, "/watchfavorite/delete");
        route(MarketApi::alertStatus, "/watchfavorite/alertStatus");
        route(MarketApi::memberPort, "/member/getportfolio");
        route(MarketApi::listAlert, "/Alert/ListAlert.aspx");
        route(MarketApi::setAlert, "/Alert/SetAlert.aspx");
        route(MarketApi::stopAlert, "/Alert/StopAlert.aspx", "/Alert/StopStockAlert.aspx");
    }

    interface Quote {
        Map<String, Object> of(Stock s);
    }

    interface Filter {
        boolean keep(Stock s);
    }

    static Stock stockOf(Req r) {
        for (String k : new String[]{"id", "stockId", "StockId", "StockID", "stockid", "stock_id", "symbol", "Stock"}) {
            if (r.has(k)) return Data.stock(r.p(k));
        }
        return null;
    }

    static Object item(Req r, Quote q) {
        Stock s = stockOf(r);
        if (s == null) return obj("success", false, "message", "Unknown stock " + r.p("id"));
        return obj("success", true, "item", q.of(s));
    }

    static Map<String, Object> detail(Stock s) {
        Map<String, Object> q = Data.quote(s);
        long prior = s.days.isEmpty() ? 0 : (long) s.days.get(s.days.size() - 1)[5];
        q.put("PriorCloseVolume", prior);
        q.put("SectorName", s.sector);
        q.put("Market", s.market);
        return q;
    }

    /** A quote with the extra fields the market lists read. */
    static Map<String, Object> row(Stock s) {
        Map<String, Object> q = Data.quote(s);
        q.put("BenefitFlag", s.dividend > 0 ? "XD" : "");
        q.put("PPrice", q.get("Last"));
        q.put("SeqDate", Data.now("yyyyMMdd"));
        q.put("SettradeTime", Data.now("HH:mm:ss"));
        int members = 0;
        for (Stock o : Data.STOCKS.values()) if (s.group == 2 && s.sector.equals(o.sector) && o.group != 2) members++;
        q.put("SectorNumber", s.group == 2 ? s.id : 0);
        q.put("SecurityNumber", s.group == 2 ? members : s.id);
        return q;
    }

    static Object find(Req r) {
        List<Object> items = new ArrayList<>();
        for (Stock s : Data.STOCKS.values()) {
            items.add(obj("Id", s.id, "Name", s.name, "FullName", s.fullName, "StockGroupID", s.group, "SecurityType", s.securityType));
        }
        return obj("success", true, "items", items);
    }

    /** The newest listing date, as the number the app compares with its stored one. */
    static Object lastStockAdd(Req r) {
        double ref = 0;
        for (Stock s : Data.STOCKS.values()) ref = Math.max(ref, Double.parseDouble(s.listed));
        return obj("success", true, "Data", obj("Ref", ref, "Count", Data.STOCKS.size()));
    }

    static Object list(Req r, Filter f) {
        List<Object> items = new ArrayList<>();
        for (Stock s : Data.STOCKS.values()) if (f.keep(s)) items.add(row(s));
        return obj("success", true, "items", items);
    }

    static Object bySector(Req r) {
        int sector = r.i("sectorNumber", -1);
        Stock sec = Data.stock(sector);
        if (sec == null || sec.group != 2) return obj("success", false, "message", "Unknown sector " + r.p("sectorNumber"));
        return list(r, s -> s.group != 2 && "S".equals(s.securityType) && sec.sector.equals(s.sector));
    }

    static Object securityTypes(Req r) {
        return obj("success", true, "items", List.of(
                obj("Symbol", "S", "Description", "Common stocks", "IsDefault", true),
                obj("Symbol", "V", "Description", "Derivative warrants", "IsDefault", false),
                obj("Symbol", "F", "Description", "Foreign shares", "IsDefault", false)));
    }

    /** /most/value, volume, gainer, loser and the derivative-warrant lists /most/dw11*. */
    static Object most(Req r) {
        String type = r.path.substring(r.path.toLowerCase().indexOf("/most/") + 6).replace("/", "").toLowerCase();
        boolean dw = type.startsWith("dw11");
        if (dw) type = type.substring(4);
        List<String> kinds = new ArrayList<>();
        for (String k : (r.has("securityTypes") ? r.p("securityTypes") : "S").split(",")) kinds.add(k.trim());
        List<Stock> pick = new ArrayList<>();
        for (Stock s : Data.STOCKS.values()) {
            if (dw ? "V".equals(s.securityType) : kinds.contains(s.securityType) && !s.isIndex()) pick.add(s);
        }
        Comparator<Stock> c;
        switch (type) {
            case "volume": c = Comparator.comparingDouble(s -> -Data.today(s)[4]); break;
            case "gainer": c = Comparator.comparingDouble(s -> -(Data.price(s) / s.prevClose())); break;
            case "loser": c = Comparator.comparingDouble(s -> Data.price(s) / s.prevClose()); break;
            case "value": c = Comparator.comparingDouble(s -> -Data.today(s)[5]); break;
            default: return obj("success", false, "message", "Unknown list " + type);
        }
        pick.sort(c);
        List<Object> items = new ArrayList<>();
        for (Stock s : pick) items.add(row(s));
        return obj("success", true, "items", items);
    }

    // ---- stock pages ----

    static double sma(Stock s, int n) {
        double sum = 0;
        int k = 0;
        for (int i = s.days.size() - 1; i >= 0 && k < n; i--, k++) sum += s.days.get(i)[4];
        return k == 0 ? 0 : sum / k;
    }

    static Object recommend(Req r) {
        Stock s = stockOf(r);
        if (s == null) return obj("success", false, "message", "Unknown stock");
        double last = Data.price(s), e5 = sma(s, 5), e10 = sma(s, 10), e25 = sma(s, 25);
        List<Object> keys = List.of("EMA5", "EMA10", "EMA25", "Trend");
        List<Object> vals = List.of(Data.fmt(e5) + (last > e5 ? " Buy" : " Sell"), Data.fmt(e10) + (last > e10 ? " Buy" : " Sell"),
                Data.fmt(e25) + (last > e25 ? " Buy" : " Sell"), e5 > e25 ? "Uptrend" : "Downtrend");
        return obj("success", true, "items", List.of(keys, vals));
    }

    static Object targetPrice(Req r) {
        Stock s = stockOf(r);
        if (s == null || !"S".equals(s.securityType) || s.eps <= 0) {
            return obj("success", false, "message", "This stock is not covered.");
        }
        double target = Data.round(s.eps * (12 + s.id % 6), Data.tick(s.eps * 14, false));
        double up = (target - Data.price(s)) * 100 / Data.price(s);
        return obj("success", true, "item", obj("SectorWeight", up > 5 ? "Overweight" : up < -5 ? "Underweight" : "Neutral",
                "Recommend", up > 10 ? "Buy" : up < -5 ? "Sell" : "Neutral", "TargetPrice", Data.fmt(target),
                "Upside", Data.fmt(up) + "%", "CONRating", up > 0 ? "Outperform" : "Underperform"));
    }

    static Object bidOffer(Req r) {
        Stock s = stockOf(r);
        if (s == null) return obj("success", false, "message", "Unknown stock");
        Map<String, Object> item = Data.quote(s);
        item.put("Bid", Data.book(s, true));
        item.put("Offer", Data.book(s, false));
        return obj("success", true, "item", item);
    }

    static String pct(double now, double then) {
        return then == 0 ? "-" : Data.fmt((now - then) * 100 / then);
    }

    static Object performance(Req r) {
        Stock s = stockOf(r);
        if (s == null) return obj("success", false, "message", "Unknown stock");
        double last = Data.price(s);
        Stock set = Data.stock(1024);
        Stock sec = null;
        for (Stock o : Data.STOCKS.values()) if (o.group == 2 && o.sector.equals(s.sector)) sec = o;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("Name", s.name);
        item.put("SectorName", s.sector.isEmpty() ? s.market : s.sector);
        int[] back = {21, 29, 29};
        String[] lab = {"1M", "3M", "1Y"};
        for (int k = 0; k < 3; k++) {
            double abs = (last - Data.closeBack(s, back[k])) * 100 / Data.closeBack(s, back[k]);
            double setChg = (Data.price(set) - Data.closeBack(set, back[k])) * 100 / Data.closeBack(set, back[k]);
            double secChg = sec == null ? setChg : (Data.price(sec) - Data.closeBack(sec, back[k])) * 100 / Data.closeBack(sec, back[k]);
            item.put("Absolute" + lab[k], Data.fmt(abs));
            item.put("RelativeToSet" + lab[k], Data.fmt(abs - setChg));
            item.put("RelativeToSector" + lab[k], Data.fmt(abs - secChg));
        }
        return obj("success", true, "item", item);
    }

    static Object forecast(Req r) {
        Stock s = stockOf(r);
        if (s == null || s.eps <= 0) return obj("success", true, "items", List.of());
        int y = LocalDate.now().getYear();
        List<Object> head = List.of("Stock", "Year", "EPS", "P/E", "Dividend", "Yield");
        List<Object> cols = new ArrayList<>();
        cols.add(head);
        double last = Data.price(s);
        for (int k = -1; k <= 1; k++) {
            double eps = s.eps * (1 + 0.08 * (k + 1));
            double div = s.dividend * (1 + 0.05 * (k + 1));
            cols.add(List.of(s.name, String.valueOf(y + k), Data.fmt(eps), Data.fmt(last / eps), Data.fmt(div), Data.fmt(div * 100 / last)));
        }
        return obj("success", true, "items", cols);
    }

    static Object companyFiles(Req r) {
        Stock s = stockOf(r);
        if (s == null) return obj("success", false, "message", "Unknown stock");
        // groups of files, each with its own list, as StockDocumentList reads them
        List<Object> annual = new ArrayList<>(), statements = new ArrayList<>();
        String base = ContentApi.base();
        for (int y = 0; y < 3; y++) {
            int year = LocalDate.now().getYear() - 1 - y;
            annual.add(obj("text", "Annual report " + year, "link", base + "/files/" + s.name + "-" + year + ".pdf", "date", year + "-03-31"));
            statements.add(obj("text", "Financial statements " + year, "link", base + "/files/" + s.name + "-FS-" + year + ".pdf", "date", year + "-02-28"));
        }
        List<Object> items = List.of(obj("text", "Annual reports", "items", annual), obj("text", "Financial statements", "items", statements));
        return obj("success", true, "stockId", s.id, "items", items, "message", "");
    }

    static Object flags(Req r) {
        Stock s = stockOf(r);
        r.contentType = "application/json; charset=utf-8";
        if (s == null) return obj("success", false, "message", "Unknown stock");
        List<Object> items = new ArrayList<>();
        LocalDate d = LocalDate.now();
        if (s.dividend > 0) {
            items.add(obj("FlagDate", d.plusDays(12).toString(), "Flag", "XD",
                    "Description", Json.write(obj("items", List.of(obj("text", "Dividend", "value", Data.fmt(s.dividend / 2) + " THB a share"))))));
        }
        items.add(obj("FlagDate", d.plusDays(30).toString(), "Flag", "FS",
                "Description", Json.write(obj("items", List.of(obj("text", "Quarterly results", "value", "Expected"))))));
        return obj("success", true, "stockId", s.id, "stockName", s.name, "stockFullName", s.fullName, "items", items);
    }

    /** The templates of the SET summary page (its "type") and the sectors it can show (selectSectors' code). */
    static Object summary(Req r) {
        Stock set = Data.stock(1024);
        List<Object> sectors = new ArrayList<>();
        for (Stock s : Data.STOCKS.values()) {
            if (s.group == 2) sectors.add(obj("text", s.fullName + " (" + pct(Data.price(s), s.prevClose()) + ")", "value", s.name));
        }
        return obj("success", true, "items", List.of(obj("text", "SET " + Data.fmt(Data.price(set)) + " (" + pct(Data.price(set), set.prevClose()) + ")", "value", "market"),
                obj("text", "Sectors", "value", "sector"), obj("text", "Investor types", "value", "investor")),
                "sectors", sectors);
    }

    // ---- charts ----

    static long epoch(double yyyymmdd) {
        LocalDate d = LocalDate.parse(String.valueOf((long) yyyymmdd), DateTimeFormatter.BASIC_ISO_DATE);
        return d.atTime(16, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Rows of [time ms, open, high, low, close, volume] for a period: D, W, M, or intraday (1M, 1H, 2H, 5M ...). */
    static List<double[]> bars(Stock s, String period, int max) {
        List<double[]> out = new ArrayList<>();
        String p = period == null ? "D" : period.toUpperCase(Locale.ROOT);
        // the names the app's charts send: day, week, month, hour, 2hour, 1min, 15min
        p = Map.of("DAY", "D", "WEEK", "W", "MONTH", "M", "HOUR", "1H", "2HOUR", "2H").getOrDefault(p, p.replace("MIN", "M"));
        if (p.equals("D") || p.equals("W") || p.equals("M")) {
            int step = p.equals("D") ? 1 : p.equals("W") ? 5 : 21;
            for (int i = 0; i < s.days.size(); i += step) {
                double o = s.days.get(i)[1], h = 0, l = Double.MAX_VALUE, c = 0, v = 0;
                int j;
                for (j = i; j < Math.min(i + step, s.days.size()); j++) {
                    double[] d = s.days.get(j);
                    h = Math.max(h, d[2]);
                    l = Math.min(l, d[3]);
                    c = d[4];
                    v += d[5];
                }
                out.add(new double[]{epoch(s.days.get(j - 1)[0]), o, h, l, c, v});
            }
            double[] t = Data.today(s);
            out.add(new double[]{System.currentTimeMillis(), t[0], t[1], t[2], t[3], t[4]});
        } else {
            int minutes = p.endsWith("H") ? 60 * Math.max(1, parseInt(p.substring(0, p.length() - 1), 1))
                    : Math.max(1, parseInt(p.replace("M", ""), 1));
            LocalDateTime now = LocalDateTime.now();
            double nowMin = now.toLocalTime().toSecondOfDay() / 60.0;
            long midnight = now.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (double m = 0; m <= nowMin; m += minutes) {
                double o = Data.priceAt(s, m), c = Data.priceAt(s, Math.min(nowMin, m + minutes)), h = Math.max(o, c), l = Math.min(o, c);
                for (double k = m; k < m + minutes && k <= nowMin; k += Math.max(1, minutes / 5.0)) {
                    double p2 = Data.priceAt(s, k);
                    h = Math.max(h, p2);
                    l = Math.min(l, p2);
                }
                out.add(new double[]{midnight + (long) (m * 60000), o, h, l, c, 10000 + (s.id * 37 + (long) m) % 9000});
            }
        }
        if (max > 0 && out.size() > max) out = new ArrayList<>(out.subList(out.size() - max, out.size()));
        return out;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static List<Object> rsi(List<double[]> b, int n) {
        List<Object> out = new ArrayList<>();
        for (int i = n; i < b.size(); i++) {
            double up = 0, down = 0;
            for (int k = i - n + 1; k <= i; k++) {
                double d = b.get(k)[4] - b.get(k - 1)[4];
                if (d > 0) up += d; else down -= d;
            }
            out.add(down == 0 ? 100.0 : Math.round(10000 - 10000 / (1 + up / down)) / 100.0);
        }
        return out;
    }

    static List<Object> ema(List<double[]> b, int n) {
        List<Object> out = new ArrayList<>();
        double e = b.isEmpty() ? 0 : b.get(0)[4], a = 2.0 / (n + 1);
        for (double[] x : b) {
            e = a * x[4] + (1 - a) * e;
            out.add(Math.round(e * 100) / 100.0);
        }
        return out;
    }

    static Map<String, Object> chartOf(Stock s, String period, int max, Map<String, Object> wanted) {
        List<double[]> b = bars(s, period, max);
        List<Object> ohlc = new ArrayList<>(), vol = new ArrayList<>(), val = new ArrayList<>(), labels = new ArrayList<>();
        for (double[] x : b) {
            ohlc.add(List.of((double) (long) x[0], x[1], x[2], x[3], x[4]));
            vol.add(x[5]);
            val.add(Math.round(x[5] * x[4] / 1000) / 1000.0);
            labels.add(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date((long) x[0])));
        }
        List<Object> charts = new ArrayList<>();
        charts.add(obj("Panel", "OHLC", "Label", s.name, "Color", 0, "DateIndex", 0, "ChartType", 1, "Series", ohlc));
        charts.add(obj("Panel", "Volume", "Label", "Volume", "Color", 1, "DateIndex", 0, "ChartType", 2, "Series", vol));
        charts.add(obj("Panel", "Value", "Label", "Value", "Color", 1, "DateIndex", 0, "ChartType", 2, "Series", val));
        if (wanted == null || wanted.containsKey("RSI")) {
            List<Object> rsi = rsi(b, 14);
            charts.add(obj("Panel", "RSI", "Label", "RSI", "Color", 2, "DateIndex", Math.max(0, b.size() - rsi.size()), "Series", rsi));
            charts.add(obj("Panel", "RSI", "Label", "30", "Color", 3, "DateIndex", 0, "Series", List.of()));
            charts.add(obj("Panel", "RSI", "Label", "70", "Color", 3, "DateIndex", 0, "Series", List.of()));
        }
        if (wanted == null || wanted.containsKey("MACD")) {
            List<Object> e12 = ema(b, 12), e26 = ema(b, 26), macd = new ArrayList<>();
            for (int i = 0; i < e12.size(); i++) macd.add(Math.round(((Double) e12.get(i) - (Double) e26.get(i)) * 100) / 100.0);
            charts.add(obj("Panel", "MACD", "Label", "MACD", "Color", 4, "DateIndex", 0, "Series", macd));
        }
        if (wanted == null || wanted.containsKey("NVDR")) {
            List<Object> buy = new ArrayList<>(), sell = new ArrayList<>();
            for (double[] x : b) {
                buy.add(Math.round(x[5] * 0.12));
                sell.add(Math.round(x[5] * (0.08 + (x[4] > x[1] ? 0 : 0.06))));
            }
            charts.add(obj("Panel", "NVDR", "Label", "NVDR Buy", "Color", 1, "DateIndex", 0, "Series", buy));
            charts.add(obj("Panel", "NVDR", "Label", "NVDR Sell", "Color", 2, "DateIndex", 0, "Series", sell));
        }
        return obj("Stock", s.name, "Period", period, "XAxisLabels", labels, "ChartList", charts);
    }

    /** param: a JSON list of {Stock, Period, ChartList, MaxRecord}, as the chart clients send it. */
    @SuppressWarnings("unchecked")
    static Object chart(Req r) {
        String param = r.has("param") ? r.p("param") : "[]";
        Object p;
        try {
            p = Json.parse(param);
        } catch (RuntimeException e) {
            return obj("success", false, "message", "Bad chart parameters");
        }
        List<Object> list = p instanceof List ? (List<Object>) p : List.of(p);
        List<Object> out = new ArrayList<>();
        for (Object o : list) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> m = (Map<String, Object>) o;
            Stock s = Data.stock(String.valueOf(m.get("Stock")));
            if (s == null) continue;
            int max = m.get("MaxRecord") instanceof Number ? ((Number) m.get("MaxRecord")).intValue() : 0;
            Map<String, Object> wanted = m.get("ChartList") instanceof Map ? (Map<String, Object>) m.get("ChartList") : null;
            out.add(chartOf(s, String.valueOf(m.getOrDefault("Period", "D")), max, wanted));
        }
        if (out.isEmpty()) return obj("success", false, "message", "No chart data", "StockList", List.of());
        return obj("success", true, "StockList", out);
    }

    static Object quickDay(Req r) {
        Stock s = Data.stock(r.p("Stock"));
        if (s == null) return obj("success", false, "StockList", List.of());
        return obj("success", true, "StockList", List.of(chartOf(s, "5M", 0, Map.of())));
    }

    /** Small charts of the portfolio detail: close and RSI series with fundamentals, per symbol. */
    static Object indicatorChart(Req r) {
        List<Object> items = new ArrayList<>();
        for (String sym : r.p("symbols").split(",")) {
            Stock s = Data.stock(sym.trim());
            if (s == null) continue;
            List<double[]> b = bars(s, "D", 0);
            List<Object> close = new ArrayList<>();
            double min = Double.MAX_VALUE, max = 0;
            for (double[] x : b) {
                close.add(x[4]);
                min = Math.min(min, x[3]);
                max = Math.max(max, x[2]);
            }
            Map<String, Object> q = Data.quote(s);
            items.add(obj("stock", s.name, "chartList", List.of(
                    obj("label", "Price", "type", "line", "description", "Close of the last " + b.size() + " days", "min", min, "max", max, "series", close),
                    obj("label", "RSI", "type", "line", "description", "14-day RSI", "min", 0.0, "max", 100.0, "series", rsi(b, 14))),
                    "labelFundamentalList", List.of("P/E " + q.get("PE"), "P/BV " + q.get("PBV"), "Yield " + q.get("Yield") + "%")));
        }
        return obj("success", true, "items", items);
    }

    /** The chart pages the app opens in WebViews (bid/offer history, financial charts). */
    static Object webChart(Req r) {
        r.contentType = "text/html; charset=utf-8";
        Stock s = Data.stock(r.p("id"));
        // the page named by the path, e.g. /resource/webview/KS/financial-ratio.html: its title, and by year (Y) or quarter (Q)
        String page = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "").replace('-', ' ');
        StringBuilder b = new StringBuilder("<html><body><h3>" + (s == null ? "Unknown stock" : s.name + " " + s.fullName) + "</h3>");
        b.append("<h4>").append(page).append(r.has("type") ? ("Q".equals(r.p("type")) ? " (quarterly)" : " (yearly)") : "").append("</h4>");
        if (s != null && (page.startsWith("financial ratio") || page.startsWith("key statistics"))) {
            b.append("<table border=1>");
            Map<String, Object> q = Data.quote(s);
            for (String k : new String[]{"PE", "PBV", "Yield", "Eps_Baht", "Roe", "Roa", "DE", "MarketCap"}) {
                b.append("<tr><td>").append(k).append("</td><td>").append(q.get(k)).append("</td></tr>");
            }
            b.append("</table>");
        } else if (s != null) {
            b.append("<table border=1><tr><th>Date</th><th>Close</th><th>Volume</th></tr>");
            for (double[] x : bars(s, "D", 10)) {
                b.append("<tr><td>").append(new java.text.SimpleDateFormat("dd/MM").format(new java.util.Date((long) x[0])))
                        .append("</td><td>").append(Data.fmt(x[4])).append("</td><td>").append((long) x[5]).append("</td></tr>");
            }
            b.append("</table>");
        }
        return b.append("</body></html>").toString();
    }

    // ---- favourites ----

    static int favNo(Req r, String key) {
        int n = r.i(key, 1);
        return n < 1 || n > 6 ? -1 : n;
    }

    static Object favoriteList(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        List<Object> items = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            items.add(obj("Id", u.id * 10 + k + 1, "FavoriteId", k + 1, "FavoriteName", u.favNames[k], "Count", u.favs.get(k).size()));
        }
        return obj("success", true, "items", items);
    }

    static Object favoriteChange(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int k = r.i("id", 0) - u.id * 10 - 1;
        String name = r.p("name").trim();
        if (k < 0 || k > 5) return obj("success", false, "message", "Unknown favourite list " + r.p("id"));
        if (k == 5) return obj("success", false, "message", "The Alert Favorite list cannot be renamed.");
        if (name.isEmpty() || name.length() > 30) return obj("success", false, "message", "The name must have 1 to 30 characters.");
        u.favNames[k] = name;
        return obj("success", true, "message", "Update completed", "items", ((Map<?, ?>) favoriteList(r)).get("items"));
    }

    static Object watchList(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int n = favNo(r, "favorite");
        if (n < 0) return obj("success", false, "message", "Unknown favourite list " + r.p("favorite"));
        List<Object> items = new ArrayList<>();
        for (int[] w : u.favs.get(n - 1)) {
            Stock s = Data.stock(w[1]);
            if (s == null) continue;
            Map<String, Object> q = row(s);
            q.put("Id", w[0]);
            q.put("WatchId", w[0]);
            q.put("StockId", s.id);
            items.add(q);
        }
        return obj("success", true, "favorite", n, "favoriteName", u.favNames[n - 1], "items", items);
    }

    /** Adds a stock to list n; gives the message to show. */
    static String add(User u, int n, Stock s) {
        for (int[] w : u.favs.get(n - 1)) if (w[1] == s.id) return s.name + " is already in " + u.favNames[n - 1] + ".";
        if (u.favs.get(n - 1).size() >= 40) return u.favNames[n - 1] + " is full.";
        u.favs.get(n - 1).add(new int[]{Store.WATCH_IDS.incrementAndGet(), s.id});
        return null;
    }

    static Object watchAdd(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int n = favNo(r, "favorite");
        Stock s = stockOf(r);
        if (n < 0 || s == null) return obj("success", false, "message", "Unknown list or stock.");
        String err = add(u, n, s);
        return obj("success", err == null, "message", err == null ? s.name + " added to " + u.favNames[n - 1] + "." : err,
                "items", ((Map<?, ?>) favoriteList(r)).get("items"));
    }

    static Object watchAddWithAlert(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int n = favNo(r, "favoriteArr");
        Stock s = stockOf(r);
        if (n < 0 || s == null) return obj("success", false, "message", "Unknown list or stock.");
        String err = add(u, n, s);
        Map<String, Object> a = u.alerts.computeIfAbsent(s.id, k -> new LinkedHashMap<>());
        for (String k : new String[]{"isPrice", "isNews", "isFlag", "isDocument"}) a.put(k, "true".equalsIgnoreCase(r.p(k)));
        Map<String, Object> one = obj("success", err == null, "message", err == null ? s.name + " added" : err);
        return obj("success", true, "items", List.of(one));
    }

    static Object watchDelete(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int id = r.i("id", -1);
        for (List<int[]> l : u.favs) {
            if (l.removeIf(w -> w[0] == id)) return obj("success", true, "message", "Removed.");
        }
        return obj("success", false, "message", "That stock is not in your favourites.");
    }

    static Object alertStatus(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        Stock s = stockOf(r);
        if (s == null) return obj("success", false, "message", "Unknown stock");
        Map<String, Object> a = u.alerts.getOrDefault(s.id, Map.of());
        return obj("success", true, "isPrice", Boolean.TRUE.equals(a.get("isPrice")), "isNews", Boolean.TRUE.equals(a.get("isNews")),
                "isFlag", Boolean.TRUE.equals(a.get("isFlag")), "isDocument", Boolean.TRUE.equals(a.get("isDocument")));
    }

    /** Holdings of a customer's accounts as member portfolios; empty for other members. */
    static Object memberPort(Req r) throws Exception {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        Map<String, Object> items = new LinkedHashMap<>();
        if (u.kind == Store.Kind.CUSTOMER) {
            for (String[] a : KsApi.accounts(u)) {
                List<Object> rows = new ArrayList<>();
                for (String[] h : Data.csv("holdings.csv")) {
                    Stock s = Data.stock(h[1]);
                    if (!h[0].equals(a[0]) || s == null) continue;
                    double vol = Double.parseDouble(h[2]), avg = Double.parseDouble(h[3]), last = Data.price(s);
                    Map<String, Object> q = row(s);
                    q.put("BuyVolume", String.valueOf((long) vol));
                    q.put("BuyAvPrice", Data.fmt(avg));
                    q.put("ProfitLoss", Data.fmt(vol * (last - avg)));
                    q.put("Value", Data.fmt(vol * last));
                    q.put("Volume", String.valueOf((long) vol));
                    rows.add(q);
                }
                items.put(a[0] + " " + a[1], rows);
            }
        }
        return obj("success", true, "items", items);
    }

    // ---- alerts ----

    @SuppressWarnings("unchecked")
    static List<Object> listOf(Map<String, Object> a, String k) {
        return (List<Object>) a.computeIfAbsent(k, x -> new ArrayList<>());
    }

    static Map<String, Object> flagsOf(Map<String, Object> a) {
        @SuppressWarnings("unchecked")
        Map<String, Object> f = (Map<String, Object>) a.computeIfAbsent("FlagsAlert", x -> new LinkedHashMap<>());
        for (String k : new String[]{"News", "Research", "Document", "FinancialStat", "CoAction1Day", "CoAction3Day",
                "CoAction7Day", "CoAction15Day", "CoAction1Month"}) {
            f.putIfAbsent(k, false);
        }
        return f;
    }

    static Object listAlert(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        Map<String, Object> show = Json.parseObject(r.p("ShowSetting"));
        Stock only = stockOf(r);
        Map<String, Object> data = new LinkedHashMap<>();
        if (show.isEmpty() || show.containsKey("PriceAlert")) {
            for (Map.Entry<Integer, Map<String, Object>> e : u.alerts.entrySet()) {
                if (only != null && only.id != e.getKey()) continue;
                Map<String, Object> a = e.getValue();
                Map<String, Object> f = flagsOf(a);
                data.put(String.valueOf(e.getKey()), obj("PriceList", listOf(a, "PriceAlert"), "VolumeList", listOf(a, "VolumeAlert"),
                        "VolumeAlert", listOf(a, "VolumeAlert"), "News", f.get("News"), "Document", f.get("Document"),
                        "Flag", f.get("FinancialStat"), "IsAllowAlert", false));
            }
            return obj("success", true, "Data", data);
        }
        Map<String, Object> stock = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<String, Object>> e : u.alerts.entrySet()) {
            if (only != null && only.id != e.getKey()) continue;
            Map<String, Object> a = e.getValue();
            Stock s = Data.stock(e.getKey());
            stock.put(String.valueOf(e.getKey()), obj("PriceAlert", listOf(a, "PriceAlert"), "VolumeAlert", listOf(a, "VolumeAlert"),
                    "FlagsAlert", flagsOf(a), "PriorCloseVolume", s == null || s.days.isEmpty() ? 0 : (long) s.days.get(s.days.size() - 1)[5]));
        }
        Map<String, Object> misc = new LinkedHashMap<>();
        misc.put("IsEverSetThisAlert", !u.miscAlerts.isEmpty());
        for (String k : new String[]{"MarketSummaryMorning", "MarketSummaryAfterMorning", "MarketSummaryClose", "MarketStatusFromMarketing",
                "FundFlowSummary", "FundflowAccumulation", "IPO", "Strategy", "BrokerAnnouncement", "Snapshot"}) {
            misc.put(k, Boolean.TRUE.equals(u.miscAlerts.get(k)));
        }
        data.put("StockAlert", stock);
        data.put("MiscAlert", misc);
        data.put("ScanTemplateAlert", u.scanAlerts);
        Map<String, Object> favFlags = new LinkedHashMap<>();
        boolean everSet = false;
        for (int k = 1; k <= 6; k++) {
            Object f = u.flagAlerts.get("fav" + k);
            // a list's flags: all off, then what the user saved for it (only the flags of rights held are sent)
            Map<String, Object> flags = obj("News", false, "Research", false, "Document", false, "FinancialStat", false,
                    "CoAction1Day", false, "CoAction3Day", false, "CoAction7Day", false, "CoAction15Day", false,
                    "CoAction1Month", false, "Strategy", false);
            if (f instanceof Map) {
                everSet = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) f).entrySet()) if (e.getValue() instanceof Boolean) flags.put((String) e.getKey(), e.getValue());
            }
            favFlags.put(String.valueOf(k), flags);
        }
        favFlags.put("-1", obj("IsEverSetThisAlert", everSet));
        data.put("FavoritesFlagsAlert", favFlags);
        Object port = u.flagAlerts.get("port");
        Map<String, Object> portFlags = obj("News", false, "Research", false, "Document", false,
                "FinancialStat", false, "CoAction1Day", false, "CoAction3Day", false, "CoAction7Day", false,
                "CoAction15Day", false, "CoAction1Month", false, "Strategy", false);
        if (port instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) port).entrySet()) if (e.getValue() instanceof Boolean) portFlags.put((String) e.getKey(), e.getValue());
        // the portfolio's flags under "1" once the user saved some (the app keeps its own defaults until then)
        data.put("PortfolioFlagsAlert", port instanceof Map ? obj("1", portFlags) : obj());
        return obj("success", true, "Data", data);
    }

    static int stockIdIn(Map<String, Object> m) {
        for (String k : new String[]{"StockId", "StockID", "stockId", "stockID"}) {
            if (m.get(k) != null) {
                Stock s = Data.stock(String.valueOf(m.get(k)).replace(".0", ""));
                if (s != null) return s.id;
            }
        }
        return -1;
    }

    /** Price and volume alerts: entries with IsDelete are removed, the others added or replaced by level. */
    @SuppressWarnings("unchecked")
    static void mergeLevels(User u, Object list, String type, String levelKey) {
        if (!(list instanceof List)) return;
        for (Object o : (List<Object>) list) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> m = (Map<String, Object>) o;
            int id = stockIdIn(m);
            if (id < 0) continue;
            List<Object> l = listOf(u.alerts.computeIfAbsent(id, k -> new LinkedHashMap<>()), type);
            double level = m.get(levelKey) instanceof Number ? ((Number) m.get(levelKey)).doubleValue() : parse(String.valueOf(m.get(levelKey)));
            l.removeIf(x -> Math.abs(((Number) ((Map<String, Object>) x).get(levelKey)).doubleValue() - level) < 1e-9);
            if (!Boolean.TRUE.equals(m.get("IsDelete"))) {
                l.add(obj("AlertID", Store.WATCH_IDS.incrementAndGet(), "StockId", id, levelKey, level, "IsOn", !Boolean.FALSE.equals(m.get("IsOn")),
                        "IsRepeat", Boolean.TRUE.equals(m.get("IsRepeat")), "IsDelete", false, "CreateDate", Data.timeText()));
            }
        }
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Object setAlert(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        int changed = 0;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Object v;
            try {
                v = Json.parse(e.getValue());
            } catch (RuntimeException ex) {
                continue;
            }
            switch (e.getKey()) {
                case "PriceAlert": mergeLevels(u, v, "PriceAlert", "Price"); changed++; break;
                case "VolumeAlert": mergeLevels(u, v, "VolumeAlert", "Volume"); changed++; break;
                case "FlagsAlert":
                    if (v instanceof Map) {
                        int id = stockIdIn((Map<String, Object>) v);
                        if (id >= 0) {
                            Map<String, Object> f = flagsOf(u.alerts.computeIfAbsent(id, k -> new LinkedHashMap<>()));
                            for (Map.Entry<String, Object> x : ((Map<String, Object>) v).entrySet()) {
                                // the price alert chart names the financial statement flag "Flag", as its list reply does
                                if (x.getValue() instanceof Boolean) f.put("Flag".equals(x.getKey()) ? "FinancialStat" : x.getKey(), x.getValue());
                            }
                            changed++;
                        }
                    }
                    break;
                case "MiscAlert":
                    if (v instanceof Map) {
                        u.miscAlerts.putAll((Map<String, Object>) v);
                        changed++;
                    }
                    break;
                case "ScanTemplateAlert":
                    for (Object o : v instanceof List ? (List<Object>) v : List.of(v)) {
                        if (!(o instanceof Map)) continue;
                        Map<String, Object> m = (Map<String, Object>) o;
                        Object tid = m.get("TemplateID");
                        u.scanAlerts.removeIf(x -> String.valueOf(x.get("TemplateID")).equals(String.valueOf(tid)));
                        if (!Boolean.TRUE.equals(m.get("IsDelete"))) {
                            u.scanAlerts.add(obj("TemplateID", tid instanceof Number ? ((Number) tid).intValue() : parseInt(String.valueOf(tid), 0),
                                    "TemplateName", String.valueOf(m.getOrDefault("TemplateName", ScanApi.templateName(u, String.valueOf(tid)))),
                                    "IsActive", !Boolean.FALSE.equals(m.get("IsActive")), "IsDefaultTemplate", Boolean.TRUE.equals(m.get("IsDefaultTemplate"))));
                        }
                        changed++;
                    }
                    break;
                case "FavoritesFlagAlert":
                case "FavoritesFlagsAlert":
                    if (v instanceof Map) {
                        Map<String, Object> m = (Map<String, Object>) v;
                        Object fav = m.getOrDefault("FavoriteID", m.getOrDefault("favoriteID", 1));
                        u.flagAlerts.put("fav" + String.valueOf(fav).replace(".0", ""), m);
                        changed++;
                    }
                    break;
                case "PortfolioFlagAlert":
                case "PortfolioFlagsAlert":
                    if (v instanceof Map) {
                        u.flagAlerts.put("port", v);
                        changed++;
                    }
                    break;
                default:
                    break;
            }
        }
        if (changed == 0) return obj("Success", false, "success", false, "Message", "Nothing to save.", "message", "Nothing to save.");
        return obj("Success", true, "success", true, "Message", "Saved.", "message", "Saved.");
    }

    static Object stopAlert(Req r) {
        User u = Store.user(r);
        if (u == null) return Store.notLogin();
        Stock s = stockOf(r);
        if (s == null) return obj("Success", false, "success", false, "Message", "Unknown stock");
        Map<String, Object> stop = Json.parseObject(r.p("StopSetting"));
        Map<String, Object> a = u.alerts.get(s.id);
        if (a != null) {
            if (stop.isEmpty() || stop.containsKey("AllAlert") || r.p("IsDelete").equals("1")) u.alerts.remove(s.id);
            else for (String k : stop.keySet()) a.remove(k);
        }
        return obj("Success", true, "success", true, "Message", "Alerts of " + s.name + " stopped.", "message", "Alerts of " + s.name + " stopped.");
    }
}
