/*
 * Receives Socket's connection state and parsed senddata payloads through its handler.
 */
package th.ai.norlenia.ctrl;

import org.json.JSONObject;

public interface SocketCallBack {

	void setSocketState(boolean state);
	void setData(JSONObject data);

}
