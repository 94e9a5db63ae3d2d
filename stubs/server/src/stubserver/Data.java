// Server stand-in for the broker's servers (see Main.java): the data files it ships
// (stubs/server/data) and the prices it computes from them. Today's price of an instrument moves
// around its last close in the history file as a smooth function of the time of day, so every
// call and every stream tick gives the price of that moment.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Data {

    public static final class Stock {
        public int id;
        public String name, fullName, securityType, sector, market, listed, underlying;
        public int group;
        public double shares, eps, book, dividend;
        public final List<double[]> days = new ArrayList<>(); // date(yyyyMMdd), o, h, l, c, v

        public boolean isIndex() { return "I".equals(securityType); }
        public double prevClose() { return days.isEmpty() ? 1 : days.get(days.size() - 1)[4]; }
    }

    public static final Map<Integer, Stock> STOCKS = new LinkedHashMap<>();
    public static final Map<String, Stock> BY_NAME = new LinkedHashMap<>();
    static Path dir;
    static final Map<String, Object> FILES = new LinkedHashMap<>();

    static void load(Path d) throws IOException {
        dir = d;
        for (String[] f : csv("stocks.csv")) {
            Stock s = new Stock();
            s.id = Integer.parseInt(f[0]);
            s.name = f[1];
            s.fullName = f[2];
            s.group = Integer.parseInt(f[3]);
            s.securityType = f[4];
            s.sector = f[5];
            s.market = f[6];
            s.listed = f[7];
            s.shares = Double.parseDouble(f[8]);
            s.eps = Double.parseDouble(f[9]);
            s.book = Double.parseDouble(f[10]);
            s.dividend = Double.parseDouble(f[11]);
            s.underlying = f.length > 12 ? f[12] : "";
            STOCKS.put(s.id, s);
            BY_NAME.put(s.name.toUpperCase(), s);
        }
        for (String[] f : csv("history.csv")) {
            Stock s = STOCKS.get(Integer.parseInt(f[0]));
            if (s == null) continue;
            double[] row = new double[7];
            for (int k = 1; k < 7; k++) row[k - 1] = Double.parseDouble(f[k]);
            s.days.add(row);
        }
        // The rows of the history file stand for the trading days up to yesterday, whatever their dates.
        for (Stock s : STOCKS.values()) {
            java.time.LocalDate day = java.time.LocalDate.now();
            for (int k = s.days.size() - 1; k >= 0; k--) {
                do {
                    day = day.minusDays(1);
                } while (day.getDayOfWeek().getValue() > 5);
                s.days.get(k)[0] = Double.parseDouble(day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            }
        }
    }

    /** Rows of a CSV data file, comment lines (#) left out. */
    static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            rows.add(line.split(",", -1));
        }
        return rows;
    }

    /** A JSON data file, read once. */
    @SuppressWarnings("unchecked")
    static synchronized <T> T json(String name) {
        return (T) FILES.computeIfAbsent(name, n -> {
            try {
                return Json.parse(Files.readString(dir.resolve(n), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Stock stock(int id) { return STOCKS.get(id); }

    public static Stock stock(String idOrName) {
        if (idOrName == null) return null;
        String t = idOrName.trim();
        Stock s = BY_NAME.get(t.toUpperCase());
        if (s != null) return s;
        try {
            return STOCKS.get(Integer.parseInt(t));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- prices of the moment ----

    static double tick(double p, boolean index) {
        if (index) return 0.01;
        if (p < 2) return 0.01;
        if (p < 5) return 0.02;
        if (p < 10) return 0.05;
        if (p < 25) return 0.1;
        if (p < 100) return 0.25;
        if (p < 200) return 0.5;
        if (p < 400) return 1;
        return 2;
    }

    static double round(double p, double t) {
        return Math.round(Math.round(p / t) * t * 100) / 100.0;
    }

    /** Minutes since midnight, with seconds as a fraction. */
    static double minuteOfDay(LocalTime t) {
        return t.toSecondOfDay() / 60.0;
    }

    /** The price of s at minute m of today. */
    public static double priceAt(Stock s, double m) {
        double phase = (s.id * 37L % 97) / 97.0 * 2 * Math.PI;
        double amp = s.isIndex() ? 0.006 : 0.018;
        double f = 0.6 * Math.sin(2 * Math.PI * m / 97 + phase) + 0.4 * Math.sin(2 * Math.PI * m / 23 + 2 * phase)
                + 0.15 * Math.sin(2 * Math.PI * m / 3 + 3 * phase);
        double p = s.prevClose() * (1 + amp * f);
        return round(p, tick(p, s.isIndex()));
    }

    public static double price(Stock s) {
        return priceAt(s, minuteOfDay(LocalTime.now()));
    }

    /** Open, high, low, last, volume, value of today up to now. */
    public static double[] today(Stock s) {
        double now = minuteOfDay(LocalTime.now());
        double open = priceAt(s, 0), hi = open, lo = open;
        for (double m = 0; m < now; m += 5) {
            double p = priceAt(s, m);
            hi = Math.max(hi, p);
            lo = Math.min(lo, p);
        }
        double last = priceAt(s, now);
        hi = Math.max(hi, last);
        lo = Math.min(lo, last);
        double avgVol = 0;
        for (double[] d : s.days) avgVol += d[5];
        avgVol = s.days.isEmpty() ? 0 : avgVol / s.days.size();
        double vol = Math.floor(avgVol * (0.05 + 0.95 * now / 1440) / 100) * 100;
        double value = s.isIndex() ? vol : vol * (open + last) / 2;
        return new double[]{open, hi, lo, last, vol, value};
    }

    public static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    public static String commas(double v) {
        return String.format(Locale.US, "%,.2f", v);
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String timeText() {
        return now("dd/MM/yyyy HH:mm:ss");
    }

    /** Close of the trading day n days before the last one in the history (0 = last). */
    public static double closeBack(Stock s, int n) {
        if (s.days.isEmpty()) return 0;
        return s.days.get(Math.max(0, s.days.size() - 1 - n))[4];
    }

    /** The quote fields that the app's stock models read, all as text the way the app parses them. */
    public static Map<String, Object> quote(Stock s) {
        double[] t = today(s);
        double prev = s.prevClose();
        double last = t[3];
        double chg = last - prev;
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("Id", s.id);
        q.put("StockId", s.id);
        q.put("Name", s.name);
        q.put("FullName", s.fullName);
        q.put("SecurityType", s.securityType);
        q.put("StockGroupID", s.group);
        q.put("Last", fmt(last));
        q.put("LastSalePrice", fmt(last));
        q.put("LastClosePrice", fmt(prev));
        q.put("Change", fmt(chg));
        q.put("PChange", fmt(chg * 100 / prev));
        q.put("Open", fmt(t[0]));
        q.put("High", fmt(t[1]));
        q.put("Low", fmt(t[2]));
        q.put("Volume", String.format(Locale.US, "%.0f", t[4]));
        q.put("Value", String.format(Locale.US, "%.0f", t[5] / 1000));
        q.put("Time", timeText());
        q.put("LastTime", timeText());
        q.put("MarketStatus", "Open");
        q.put("AllFlag", "");
        double eps = s.eps;
        q.put("PE", eps > 0 ? fmt(last / eps) : "-");
        q.put("PBV", s.book > 0 ? fmt(last / s.book) : "-");
        q.put("Yield", s.dividend > 0 ? fmt(s.dividend * 100 / last) : "-");
        q.put("Eps_Baht", eps > 0 ? fmt(eps) : "-");
        q.put("MarketCap", s.shares > 0 ? String.format(Locale.US, "%.0f", s.shares * 1e6 * last) : "-");
        q.put("DE", s.book > 0 ? fmt(1.2 + (s.id % 7) / 10.0) : "-");
        q.put("Roe", s.book > 0 ? fmt(eps * 100 / s.book) : "-");
        q.put("Roa", s.book > 0 ? fmt(eps * 40 / s.book) : "-");
        double w = closeBack(s, 5), mo = closeBack(s, 21), y = closeBack(s, s.days.size() - 1);
        q.put("WLastSalePrice", fmt(w));
        q.put("MLastSalePrice", fmt(mo));
        q.put("YLastSalePrice", fmt(y));
        q.put("WeekChange", fmt((last - w) * 100 / w));
        q.put("MonthChange", fmt((last - mo) * 100 / mo));
        q.put("YearChange", fmt((last - y) * 100 / y));
        q.put("VoiceText", s.name);
        q.put("VoiceTextSuffix", "");
        return q;
    }

    /** One tick of the price stream in the form the app's socket code reads. */
    public static Map<String, Object> tick(Stock s) {
        double[] t = today(s);
        return Json.obj("id", s.name, "pr", t[3], "cl", s.prevClose(), "vo", t[4],
                "va", String.format(Locale.US, "%.0f", t[5] / 1000), "hi", t[1], "lo", t[2], "op", t[0],
                "dt", timeText());
    }

    /** Five bid and five offer levels around the price of the moment: price text -> volume. */
    public static Map<String, Object> book(Stock s, boolean bid) {
        double p = price(s);
        double t = tick(p, s.isIndex());
        Map<String, Object> m = new LinkedHashMap<>();
        long sec = LocalDateTime.now().toLocalTime().toSecondOfDay();
        for (int k = 0; k < 5; k++) {
            double lvl = round(bid ? p - t * k : p + t * (k + 1), t);
            long vol = 1000L * (5 + ((s.id * 31 + k * 17 + sec / 5 + (bid ? 3 : 7)) % 40));
            m.put(fmt(lvl), vol);
        }
        return m;
    }
}
