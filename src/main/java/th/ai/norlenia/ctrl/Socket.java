/*
 * Opens socket.io connections whose URL ends in a token and relays their events to a
 * SocketCallBack. Each success callback from the socket library is posted to the Handler given at
 * construction, so setSocketState and setData run on that handler's thread. The static socketList
 * and owner are shared by every instance, and closeAllSocket disconnects and empties that list.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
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

public class Socket implements IOCallback{

	/**
	 * Static, so the most recent three-argument constructor call sets it for all instances.
	 */
	private static Context owner;
	private List<SocketIO> io ;
	public static List<SocketIO> socketList = new ArrayList<SocketIO>();
	public static List<String> socketKeys = new ArrayList<String>();
	private SocketCallBack callback;
	private Handler handler;

	public Socket(Handler _handler, SocketCallBack _callback){
		handler = _handler;
		callback = _callback;
		io = new ArrayList<SocketIO>();
	}

	public Socket(Handler _handler, SocketCallBack _callback, Context _owner){
		owner = _owner;
		handler = _handler;
		callback = _callback;
		io = new ArrayList<SocketIO>();
	}

	public static void closeAllSocket(){
		for(SocketIO s : socketList){
			if(s != null){
				if(s.isConnected()){
					Helper.log(Log.DEBUG, "closeAllSocket", s.toString());
					s.disconnect();
				}
			}
		}
		socketList.clear();
	}

	/**
	 * Does nothing when the given context is the stored owner; any other context disconnects and
	 * clears the whole shared list.
	 */
	public void closeAllSocketByOwner(Context context){
		if(context.equals(owner)){
		}else{
			for(SocketIO s : socketList){
				if(s != null){
					if(s.isConnected()){
						Helper.log(Log.DEBUG, "closeAllSocket", s.toString());
						s.disconnect();
					}
				}
			}
			socketList.clear();
		}
	}
	
	/**
	 * Registers this object as the connection's IOCallback and adds the socket to this instance's
	 * io list; on a malformed URL the trace is printed and an unconnected socket is still
	 * returned.
	 */
	public synchronized SocketIO setSocket(String token){
		SocketIO socket = new SocketIO();
		try {
			Helper.log(Log.VERBOSE, "connect" , "http://socket.example:443/stream/"+token);
			socket.connect("http://socket.example:443/stream/"+token, this);
			io.add(socket);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return socket;
	}




	@Override
	public void onDisconnect() {
		handler.post( new Runnable() {

			@Override
			public void run() {

				callback.setSocketState(false);

			}

		});
	}

	@Override
	public void onConnect() {
		handler.post( new Runnable() {

			@Override
			public void run() {

				callback.setSocketState(true);
				

			}

		});
		Helper.log(0, "onConnect", "onConnect");
	}

	@Override
	public void onMessage(String String, IOAcknowledge ack) {
		Helper.log(0, "onMessage String", String);
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		Helper.log(0, "onMessage JSONObject", json.toString());
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {

		Helper.log(0, "on" , "Event : "+event+", "+(args.length > 0 ? String.valueOf(args[0]) : ""));

		if(event.equals("senddata")){
			try{
				// An empty args array or a payload that isn't a JSON object lands in the catch
				// below.
				JSONObject _data = new JSONObject(args[0].toString());
				final JSONObject data = _data;


				handler.post( new Runnable() {

					@Override
					public void run() {
						callback.setSocketState(true);
						callback.setData(data);

					}

				});

			}catch(Exception e){
				Helper.log(Log.INFO, "Exception", e.getMessage());
				// Runs directly on the thread that delivered the event, not through handler.
				callback.setSocketState(false);
			}
		}else if(event.equals("user:leave")){


		}
	}


	@Override
	public void onError(SocketIOException e) {
		e.printStackTrace();
		Helper.log( Log.INFO, "onError", e.getMessage());
	}
}
