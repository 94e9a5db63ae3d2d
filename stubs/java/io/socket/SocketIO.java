// Stand-in for the socket.io client library (not served by any registry), written from the
// app's callers (ctrl.Socket, ctrl.BidOfferSocket, CoreActivity, BaseFragment). It speaks a plain
// protocol with the server stand-in (stubs/server, Stream.java): connect() sends GET <url> on a
// background thread; an answer of 200 is reported as onConnect, then each line of the answer is
// one event {"name": <event>, "args": [...]}: "message" goes to onMessage, any other name to
// on(name, ack, args). The end of the stream is reported as onDisconnect, failures as onError.
package io.socket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SocketIO {
    private static final IOAcknowledge NO_ACK = new IOAcknowledge() {
    };

    private volatile boolean connected;
    private volatile boolean closed;
    private volatile HttpURLConnection connection;
    private URL url;
    private IOCallback callback;

    public SocketIO() {
    }

    public void connect(String address, IOCallback callback) throws MalformedURLException {
        this.url = new URL(address);
        this.callback = callback;
        Thread reader = new Thread(this::run, "socket " + address);
        reader.setDaemon(true);
        reader.start();
    }

    private void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            connection = c;
            c.setConnectTimeout(10000);
            c.setRequestProperty("Accept", "application/x-ndjson");
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("stream " + url + " answered " + c.getResponseCode());
            }
            if (closed) return;
            connected = true;
            callback.onConnect();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while (!closed && (line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) deliver(line);
                }
            }
            end();
        } catch (Exception e) {
            if (!closed) {
                callback.onError(new SocketIOException(String.valueOf(e.getMessage()), e));
                end();
            }
        }
    }

    private void deliver(String line) throws Exception {
        JSONObject event = new JSONObject(line);
        String name = event.optString("name", "message");
        JSONArray list = event.optJSONArray("args");
        Object[] args = new Object[list == null ? 0 : list.length()];
        for (int k = 0; k < args.length; k++) args[k] = list.get(k);
        if (name.equals("message")) {
            if (args.length > 0 && args[0] instanceof JSONObject) callback.onMessage((JSONObject) args[0], NO_ACK);
            else callback.onMessage(args.length > 0 ? String.valueOf(args[0]) : "", NO_ACK);
        } else {
            callback.on(name, NO_ACK, args);
        }
    }

    private synchronized void end() {
        if (connected) {
            connected = false;
            callback.onDisconnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        closed = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        end();
    }

    @Override
    public String toString() {
        return "SocketIO[" + url + (connected ? ", connected" : "") + "]";
    }
}
