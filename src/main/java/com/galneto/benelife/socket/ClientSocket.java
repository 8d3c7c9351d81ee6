/*
 * Bridges a SessionSocket's lifecycle events to an optional socketCallback: connecting sets the
 * inherited isConnected flag, errors and closing clear it, and every event, including arriving
 * data, is passed on with socketOpreator in place of the raw Socket whenever a callback is set.
 */
package com.galneto.benelife.socket;

import com.galneto.newbenelife.socket.SessionSocket;
import com.pelmelio.tools.LKLog;

import java.net.Socket;

public class ClientSocket extends SessionSocket {

	public ClientSocket(Socket socket) {
		super(socket);
	}


	@Override
	public void beforeConnected(Socket socket) {
		
	}

	@Override
	public void beforeThreadStarted(Thread th, Socket socket) {
		
	}

	@Override
	public void onClose(Socket socket, Thread th) {
		LKLog.i("Client", "onClose");
		// The flag is cleared before the callback runs, so the callback already sees the socket as
		// disconnected.
		isConnected = false;
		if (socketCallback != null) {
			socketCallback.onClose(socketOpreator, th);
		}
	}

	@Override
	public void onConnected(Socket socket, Thread th) {
		LKLog.i("Client", "onConnected->"+socketCallback);
		isConnected = true;
		if (socketCallback != null) {
			socketCallback.onConnected(socketOpreator, th);
		}
	}

	@Override
	public void onDataArrived(byte[] packArray, Socket socket, Thread th) {
		if (socketCallback != null) {
			socketCallback.onDataArrived(packArray, socketOpreator, th);
		}
	}

	@Override
	public void onError(Exception e, Socket socket, Thread th) {
		LKLog.i("Client", "onError");
		isConnected = false;
		if (socketCallback != null) {
			socketCallback.onError(e, socketOpreator, th);
		}
	}

}
