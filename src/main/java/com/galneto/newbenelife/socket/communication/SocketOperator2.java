/*
 * Opens and drives one TCP session for the socket layer. start connects with a six-second timeout,
 * wraps the socket in a ClientSocket that gets this operator and the callback, and starts it. Any
 * failure goes to the callback's onError instead of being thrown. sendMessage and isConnected go
 * through that session, and exit shuts it down. setCallback has to come before start, since the
 * callback is handed to the session only there.
 */
package com.galneto.newbenelife.socket.communication;

import android.util.Log;

import com.galneto.newbenelife.socket.ClientSocket;
import com.galneto.newbenelife.socket.SessionSocket;
import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;
import com.pelmelio.tools.LKLog;
import com.pelmelio.webInterface.HostSetting;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketOperator2 implements ISocketOperator {
	private ISocketCallback callback;
	private SessionSocket clientSocket = null;
	private char type;

	public SocketOperator2() {

	}

	public SocketOperator2(char type) {
		this.type = type;
	}

	@Override
	public void setCallback(ISocketCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean sendMessage(byte[] bMsg) throws IOException {
		String text = new String(bMsg);
		// The text must have at least nine characters, or charAt throws
		// StringIndexOutOfBoundsException. Messages whose ninth character is 'H' are kept out of
		// the log.
		char c= text.charAt(8);
		if (c!='H'){
			Log.i("ISocketOperator","type="+c+" len "+bMsg.length+" ,bytes = "+text);
		}

		boolean sent = false;
		// Without a connected session the message is dropped and false is returned instead of an
		// exception.
		if (clientSocket != null && clientSocket.isConnected()) {
			clientSocket.sendMessage(bMsg);
			sent = true;
		}
		Log.i("ISocketOperator","send flag = "+sent);
		return sent;
	}

	/**
	 * One start at a time; a start that finds the session connected, as an earlier start left it,
	 * keeps it.
	 */
	@Override
	public synchronized void start(String ipaddress, int port) {
		LKLog.i("SocketOperator","start ip "+ipaddress+",port = "+port);
		if (isConnected()) return;
		try {
			Socket client = new Socket();
			// The host goes through HostSetting.host before it is resolved, and connect waits up
			// to 6000 ms.
			client.connect(new InetSocketAddress(HostSetting.host(ipaddress), port),6000);
			clientSocket = new ClientSocket(client);
			clientSocket.setSocketCallback(callback);
			clientSocket.setSocketOpreator(this);
			clientSocket.start();
		} catch(UnknownHostException e){
			LKLog.e("SocketException UnknownHostException = "+e.getMessage());
			if (callback != null){
				callback.onError(e, this, Thread.currentThread());
			}
		} catch(SocketTimeoutException e){
			LKLog.e("SocketException SocketTimeoutException = "+e.getMessage());
			if (callback != null){
				callback.onError(e, this, Thread.currentThread());
			}
		} catch (IOException e) {
			LKLog.e("SocketException IOException = "+e.getMessage());
			if (callback != null){
				callback.onError(e, this, Thread.currentThread());
			}
		}catch (Exception e) {
			LKLog.i("SocketException Exception = "+e.getMessage());
			if (callback != null){
				callback.onError(e, this, Thread.currentThread());
			}
		} finally{
			LKLog.i("finally");
		}
	}

	@Override
	public boolean isConnected() {
		if (clientSocket == null) {
			return false;
		} else {
			return clientSocket.isConnected();
		}
	}

	@Override
	public char getSocketType() {
		return 'M' == type ? 'M' : 'S';
	}

	@Override
	public void exit() {
		if (clientSocket != null) {
			// Only a connected session is shut down and closed. clientSocket stays assigned, so
			// isConnected afterwards reflects that session's own state.
			if (clientSocket.isConnected()) {
				try {
					clientSocket.getSocket().shutdownInput();
					clientSocket.getSocket().shutdownOutput();
				} catch (IOException e) {
					e.printStackTrace();
				}
				clientSocket.close();
			}
		}
	}

}
