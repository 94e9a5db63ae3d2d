// Stand-in for the socket.io client library (not served by any registry), written from the
// app's callers (ctrl.Socket, ctrl.BidOfferSocket): what a SocketIO reports to its owner.
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);
}
