/*
 * Owns one TCP session and reports its life through an ISocketCallback. start connects with a
 * 6-second timeout, wraps the socket in a ClientSocket, gives it the callback and this operator,
 * and starts it. Any failure is handed to the callback's onError instead of being thrown.
 * sendMessage writes only while the session is connected and returns whether it did. The callback
 * must be set before start, because it is handed to each new session when the session is created.
 */
package com.galneto.benelife.socket.communication;

import android.util.Log;

import com.galneto.benelife.socket.ClientSocket;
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


    /**
     * Can be null; start then only logs failures.
     */
    private ISocketCallback callback;

    /**
     * Null until the first successful connect, and replaced by each later start that runs while
     * disconnected.
     */
    private SessionSocket clientSocket = null;

    private char type;

    public SocketOperator2() {

    }

    public SocketOperator2(char type) {
        this.type = type;
    }

    @Override
    public void exit() {
        // shutdownInput makes a blocked read on the socket return end of stream. An IOException
        // from either shutdown is printed and close still runs. This does nothing unless the
        // session is connected.
        if (clientSocket != null && clientSocket.isConnected()) {
            try {
                clientSocket.getSocket().shutdownInput();
                clientSocket.getSocket().shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            clientSocket.close();
        }
    }

    @Override
    public char getSocketType() {
        if (type == 'M') {
            return 'M';
        } else {
            return 'S';
        }
    }

    @Override
    public boolean isConnected() {
        if (clientSocket == null) {
            return false;
        }
        return clientSocket.isConnected();
    }

    @Override
    public boolean sendMessage(byte[] buffer) throws IOException {
        String bufferStr = new String(buffer);
        // the ninth character carries the message type; heartbeats ('H') are not logged
        char str_type = bufferStr.charAt(8);
        if (str_type != 'H') {
            Log.i("ISocketOperator", "type=" + str_type + " len "
                    + buffer.length + " ,bytes = " + bufferStr);
        }
        boolean flag = false;
        if (clientSocket != null && clientSocket.isConnected()) {
            flag = true;
            clientSocket.sendMessage(buffer);
        }
        Log.i("ISocketOperator", "send flag = " + flag);
        return flag;
    }

    @Override
    public void setCallback(ISocketCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void start(String host, int port) {
        LKLog.i("SocketOperator", "start ip " + host + ",port = "
                + port);
        // One start at a time; one that finds the session connected, as an earlier start left
        // it, keeps it.
        if (isConnected()) {
            return;
        }
        try {
            // The host passes through HostSetting.host before it is resolved, and connect waits at
            // most 6000 ms.
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(HostSetting.host(host), port), 6000);
            clientSocket = new ClientSocket(socket);
            // Callback and operator are attached before start so they are in place when the
            // session begins running.
            clientSocket.setSocketCallback(callback);
            clientSocket.setSocketOpreator(this);
            clientSocket.start();
        } catch (UnknownHostException e) {
            LKLog.e("SocketException UnknownHostException = "
                    + e.getMessage());
            if (callback == null) {
                return;
            }
            callback.onError(e, this, Thread.currentThread());
        } catch (SocketTimeoutException e) {
            LKLog.e("SocketException SocketTimeoutException = "
                    + e.getMessage());
            if (callback == null) {
                return;
            }
            callback.onError(e, this, Thread.currentThread());
        } catch (IOException e) {
            LKLog.e("SocketException IOException = " + e.getMessage());
            if (callback == null) {
                return;
            }
            callback.onError(e, this, Thread.currentThread());
        } catch (Exception e) {
            LKLog.i("SocketException Exception = " + e.getMessage());
            if (callback == null) {
                return;
            }
            callback.onError(e, this, Thread.currentThread());
        } finally {
            LKLog.i("finally");
        }
    }

}
