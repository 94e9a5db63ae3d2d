// Stand-in for the socket.io client library (not served by any registry), written from the
// app's callers: the error a SocketIO reports through IOCallback.onError.
package io.socket;

public class SocketIOException extends Exception {
    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
