// Server stand-in for the broker's servers (see Main.java): one incoming request, with its
// query, form, JSON or multipart fields, its cookies, and what the answer sets.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final HttpExchange ex;
    public final String method;
    public final String path;
    public final String host;
    public final String rawQuery;
    public final String body;
    /** Query, form and top-level JSON fields, case-sensitive, first value wins. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public Map<String, Object> json = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public final List<String> setCookies = new ArrayList<>();
    public int status = 200;
    public String contentType = "application/json; charset=utf-8";

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
        this.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        parseForm(rawQuery);
        this.body = readBody(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        String trimmed = body.trim();
        if (ct.contains("multipart/form-data")) {
            parseMultipart(ct);
        } else if (ct.contains("json") || trimmed.startsWith("{")) {
            json = Json.parseObject(trimmed);
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object v = e.getValue();
                params.putIfAbsent(e.getKey(), v instanceof Map || v instanceof List ? Json.write(v) : String.valueOf(v));
            }
        } else {
            parseForm(body);
        }
        for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        // A cookie can also come as a header named after it (the snapshot client sends them so).
        for (String name : new String[]{Store.KS_COOKIE, Store.SESSION_COOKIE}) {
            String v = ex.getRequestHeaders().getFirst(name);
            if (v != null && !cookies.containsKey(name)) cookies.put(name, v);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(dec(k), dec(v));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Text fields of a multipart body; file parts keep only their size. */
    private void parseMultipart(String ct) {
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").substring(b + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) params.putIfAbsent(m.group(1), "file:" + value.length());
            else params.putIfAbsent(m.group(1), value);
        }
    }

    public String p(String k) {
        String v = params.get(k);
        if (v == null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(k)) return e.getValue();
            }
            return "";
        }
        return v;
    }

    public int i(String k, int def) {
        try {
            return (int) Double.parseDouble(p(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double d(String k, double def) {
        try {
            return Double.parseDouble(p(k).trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean has(String k) {
        return !p(k).isEmpty();
    }

    public void setCookie(String name, String value) {
        setCookies.add(name + "=" + value + "; path=/; HttpOnly");
    }

    public String clientIp() {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }
}
