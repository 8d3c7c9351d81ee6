/*
 * Singleton that owns one ISocketOperator and connects it to a fixed IP endpoint. A
 * SocketCallbackImpl is built only when the instance is first created with a context.
 * connectSocket needs four things: no current connection, the canSocketConnect flag set, a
 * non-empty old-style app id from MainApplication, and a stored context. It connects inline off
 * the main thread and through a new thread on it. String and byte sends both go to the operator
 * and turn an IOException into false. The machine-related methods are empty, and their send
 * methods return false.
 */
package com.galneto.newbenelife.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.socket.communication.SocketCallbackImpl;
import com.galneto.newbenelife.socket.communication.SocketOperator2;
import com.galneto.newbenelife.socket.interfaces.IAppMachineManager;
import com.galneto.newbenelife.socket.interfaces.IAppManager;
import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;
import com.galneto.newbenelife.tools.AppTools;
import com.pelmelio.tools.LKLog;

import java.io.IOException;

public class SocketManager extends BaseSocket implements IAppManager, IAppMachineManager {

    /**
     * Volatile, so the double-checked creation in getInstance never exposes a half-built object.
     */
    private static volatile SocketManager instance;

    private ISocketOperator mSocket;

    private ISocketCallback mSocketCallback;

    private Context mContext;

    /**
     * False until setCanSocketConnect(true), which blocks connectSocket until then.
     */
    private boolean canSocketConnect;

    private SocketManager(Context context) {
        this.mSocket = new SocketOperator2();
        // The callback field is still null here, so only the context is stored; the callback
        // receives the context through its constructor.
        setContext(context);

        if (context != null) {
            this.mSocketCallback = new SocketCallbackImpl(context);
            setSocketCallback(this.mSocketCallback);
        }
    }

    /**
     * Later calls ignore their context argument once the instance exists; setContext replaces it
     * instead.
     */
    public static SocketManager getInstance(Context context) {
        if (instance == null)
            synchronized (SocketManager.class) {
                if (instance == null)
                    instance = new SocketManager(context);
            }
        return instance;
    }

    public void  closeMSocket() {
        this.mSocket.exit();
    }

    /**
     * Creates a context-less, callback-less instance if none exists yet.
     */
    public static SocketManager getInstance() {
        return getInstance(null);
    }

    /**
     * @return socket是否可以连接
     */
    public boolean isCanSocketConnect() {
        return canSocketConnect;
    }

    /**
     * @param canSocketConnect socket是否可以连接
     */
    public void setCanSocketConnect(boolean canSocketConnect) {
        this.canSocketConnect = canSocketConnect;
    }

    /**
     * Null is ignored; a non-null callback is also passed to the operator so it receives socket
     * events.
     */
    public void setSocketCallback(ISocketCallback socketCallback) {
        if (socketCallback != null) {
            this.mSocketCallback = socketCallback;
            this.mSocket.setCallback(this.mSocketCallback);
        }
    }

    /**
     * Null is ignored; otherwise the context also goes to the current callback.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.mContext = context;
            if (this.mSocketCallback != null) this.mSocketCallback.setContext(context);
        }
    }

    private void threadStartConnect(final ISocketOperator socket, final String ip, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                socket.start(ip, port);
            }
        }).start();
    }

    public void connectSocket() {
        // Throws if mContext is still null or if the application is not a MainApplication.
        String appId = ((MainApplication) mContext.getApplicationContext()).getAppIdOld();

        // If any condition fails, for example the id is empty, no connection is attempted and
        // nothing is reported.
        if (!this.isConnected() && this.canSocketConnect && !AppTools.isEmpty(appId)) {
            // Network calls are not allowed on Android's main thread. Off it, including threads
            // with no Looper, the start runs inline.
            if (Looper.myLooper() != Looper.getMainLooper()) this.mSocket.start("203.0.113.10", 8000);
            else {
                threadStartConnect(this.mSocket, "203.0.113.10", 8000);
            }
        }
    }

    public void colseSocket() {

    }

    public boolean isConnected() {
        LKLog.e("IP socket isconnected ==> "+(this.mSocket != null && this.mSocket.isConnected()));
        return this.mSocket != null && this.mSocket.isConnected();
    }

    @Override
    public boolean sendMessage(String json) {
        // false is returned both when the operator refuses the send and when it throws
        // IOException.
        boolean sendflag = false;
        try {
            System.out.println("发送的String消息=="+json);
            sendflag = this.mSocket.sendMessage(json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendflag;
    }

    @Override
    public boolean sendMessage(byte[] data) {
        boolean sendflag = false;
        try {
            System.out.println("发送的bytes消息=="+new String(data));
            sendflag = this.mSocket.sendMessage(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendflag;
    }

    @Override
    public boolean isNetworkConnected() {
        // Without a context, this returns false.
        if (this.mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
        return false;
    }

    @Override
    public void exit() {
        this.mSocket.exit();
    }

    @Override
    public void exitMachine() {

    }

    @Override
    public boolean sendMachineMessage(String json) {
        return false;
    }

    @Override
    public boolean sendMachineMessage(byte[] data) {
        return false;
    }
}
