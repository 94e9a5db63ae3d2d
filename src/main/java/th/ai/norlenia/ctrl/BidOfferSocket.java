/*
 * Opens socket.io connections to a bid/offer stream keyed by a string and passes connection state
 * and "senddata" payloads to a SocketCallBack. Each call is posted through the given Handler, so
 * it runs on that Handler's thread. Sockets made by setSocket go into the instance list io.
 * closeAllSocket works on the static socketList shared by every instance, so it only reaches
 * sockets that other code places there.
 */
package th.ai.norlenia.ctrl;

import android.os.Handler;
import android.util.Log;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BidOfferSocket implements IOCallback {
    private SocketCallBack callback;
    private Handler handler;
    private List<SocketIO> io;
    public  static List<SocketIO> socketList = new ArrayList<SocketIO>();
    public  static List<String> socketKeys = new ArrayList<String>();

    public BidOfferSocket(Handler handler, SocketCallBack callback) {
        this.handler = handler;
        this.callback = callback;
        io = new ArrayList<SocketIO>();
    }

    public void closeAllSocket(){
        for (SocketIO socket : socketList) {
            if (socket != null && socket.isConnected()) {
                Helper.log(Log.DEBUG, "closeAllSocket",socket.toString());
                socket.disconnect();
            }
        }
        socketList.clear();
    }

    /**
     * Synchronized because io is a plain ArrayList. If the address is rejected, the error is
     * printed and the unconnected socket is still returned.
     */
    public synchronized SocketIO setSocket(String keys) {
        SocketIO socket = new SocketIO();
        try {
            Helper.log(Log.VERBOSE, "connect", "http://socket.stream-host.example:443/stream/"+keys);
            socket.connect("http://socket.stream-host.example:443/stream/BidOffer/" + keys,this);
            io.add(socket);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return socket;
    }

    public void onDisconnect() {
        handler.post(new Runnable() {
            @Override
                public void run() {
                callback.setSocketState(false);
            }
        });
    }

    @Override
    public void onConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.setSocketState(true);
            }
        });

        Helper.log(0, "onConnect", "onConnect");
    }

    @Override
    public void onMessage(String data, IOAcknowledge ack) {
        Helper.log(0, "onMessage String", data);
    }

    @Override
    public void onMessage(JSONObject json, IOAcknowledge ack) {
        Helper.log(0, "onMessage JSONObject", json.toString());
    }

    @Override
    public void on(String event, IOAcknowledge ack, Object[] args) {
        Helper.log(0, "on", "Event : " + event + ", " + (args.length > 0 ? String.valueOf(args[0]) : ""));
        // Only senddata is handled: args[0] is parsed here on the socket's thread and the parsed
        // object is then posted. A bad payload, or no args at all, lands in the catch.
        if (event.equals("senddata")) {
            try {
                final JSONObject data = new JSONObject(args[0].toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.setSocketState(true);
                        callback.setData(data);
                    }
                });
            } catch (Exception e) {
                //JSONException
                Helper.log(Log.INFO, "Exception", e.getMessage());
                // Unlike the other state updates, this one runs directly on the socket's thread,
                // not through the handler.
                callback.setSocketState(false);
            }
        } else if (event.equals("user:leave")) {
        }
    }

    @Override
    public void onError(SocketIOException socketIOException) {
        // Errors are only logged; no socket state is reported to the callback.
        socketIOException.printStackTrace();
        Helper.log(Log.INFO, "onError", socketIOException.getMessage());
    }
}
