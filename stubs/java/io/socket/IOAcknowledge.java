// Stand-in for the socket.io client library (not served by any registry), written from the
// app's callers: the acknowledgement handle passed with each event. The app never acknowledges,
// so it has no members. Protocol: see SocketIO.
package io.socket;

public interface IOAcknowledge {
}
