/*
 * Forwards each socket lifecycle event for one client connection to the inherited callback, if one
 * is set. It keeps the inherited connected flag in step: true on connect, false on error or close.
 */
package com.galneto.newbenelife.socket;

import com.pelmelio.tools.LKLog;

import java.net.Socket;

/**
 * 客服端SOCKET
 */
public class ClientSocket extends SessionSocket {

    public ClientSocket(Socket socket) {
        super(socket);
    }

    @Override
    public void beforeConnected(Socket socket) {

    }

    @Override
    public void beforeThreadStarted(Thread thread, Socket socket) {

    }

    @Override
    public void onDataArrived(byte[] data, Socket socket, Thread thread) {
        // A callback may not be set; every forwarding method here checks it, so events with no
        // listener are dropped rather than raising an error.
        if (socketCallback != null) {
            socketCallback.onDataArrived(data,socketOpreator,thread);
        }
    }

    @Override
    public void onError(Exception e, Socket socket, Thread thread) {
        LKLog.i("Client", "onError");
        // The flag is cleared before the callback runs, so anything the callback does already sees
        // the connection as down.
        isConnected = false;
        if (socketCallback != null) {
            socketCallback.onError(e,socketOpreator,thread);
        }

    }

    @Override
    public void onClose(Socket socket, Thread thread) {
        // 丢失客户端
        LKLog.i("Client", "onClose");
        isConnected = false;
        if (socketCallback != null) {
            socketCallback.onClose(socketOpreator,thread);
        }

    }

    @Override
    public void onConnected(Socket socket, Thread thread) {
        LKLog.i("Client", "onConnected->"+socketCallback);
        isConnected = true;
        if (socketCallback != null) {
            socketCallback.onConnected(socketOpreator,thread);
        }
    }

}
