/*
 * Lazily created singleton that owns one ISocketOperator and hands it a callback and the app
 * context. connectSocket starts a connection only when the operator is not connected, connecting
 * is allowed, and the application reports a non-empty app id. Calls made on the main thread are
 * moved to a new thread; calls from other threads connect inline. Sends go to the operator, and an
 * IOException comes back as false. The machine-related interface methods do nothing, and their
 * send methods return false. A context must be set, through the first getInstance(context) or
 * through setContext, before connectSocket is called, because connectSocket dereferences mContext.
 */
package com.galneto.newbenelife.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.socket.communication.DomainSocketCallbackImpI;
import com.galneto.newbenelife.socket.communication.SocketOperator2;
import com.galneto.newbenelife.socket.interfaces.IAppMachineManager;
import com.galneto.newbenelife.socket.interfaces.IAppManager;
import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;
import com.galneto.newbenelife.tools.AppTools;
import com.pelmelio.tools.LKLog;

import java.io.IOException;

public class DomainSocketManager extends BaseSocket implements IAppManager, IAppMachineManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DomainSocketManager instance;

    private ISocketOperator mSocket;

    private ISocketCallback mSocketCallback;

    private Context mContext;

    /**
     * Defaults to false, so connectSocket does nothing until setCanSocketConnect(true) is called.
     */
    private boolean canSocketConnect;

    private DomainSocketManager(Context context) {
        // At this point mSocketCallback is still null, so setContext only stores the context; the
        // callback is built next and gets the context through its constructor.
        this.mSocket = new SocketOperator2();
        setContext(context);

        if (context != null) {
            this.mSocketCallback = new DomainSocketCallbackImpI(context);
            setSocketCallback(this.mSocketCallback);
        }
    }

    /**
     * Only the first caller's context builds the instance; contexts passed on later calls are
     * ignored here, so use setContext to replace one.
     */
    public static DomainSocketManager getInstance(Context context) {
        if (instance == null)
            synchronized (DomainSocketManager.class) {
                if (instance == null)
                    instance = new DomainSocketManager(context);
            }
        return instance;
    }

    public void  closeMSocket() {
        this.mSocket.exit();
    }

    /**
     * If no instance exists yet, this creates one with no context and no callback.
     */
    public static DomainSocketManager getInstance() {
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
     * A null argument is ignored and the previous callback stays; a non-null one is also installed
     * on the operator.
     */
    public void setSocketCallback(ISocketCallback socketCallback) {
        if (socketCallback != null) {
            this.mSocketCallback = socketCallback;
            this.mSocket.setCallback(this.mSocketCallback);
        }
    }

    /**
     * A null argument is ignored; otherwise the current callback, if any, receives the same
     * context.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.mContext = context;
            if (this.mSocketCallback != null) this.mSocketCallback.setContext(context);
        }
    }

    /**
     * Runs start on a fresh thread so the caller does not wait for it.
     */
    private void threadStartConnect(final ISocketOperator socket, final String ip, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                socket.start(ip, port);
            }
        }).start();
    }

    public void connectSocket() {

        // The application context must be a MainApplication, or the cast throws
        // ClassCastException.
        String appId = ((MainApplication) mContext.getApplicationContext()).getAppId();

        // All three conditions must hold. For example, if the operator is already connected, the
        // call returns without doing anything.
        if (!this.isConnected() && this.canSocketConnect && !AppTools.isEmpty(appId)) {
            // Android rejects network work on the main thread. A thread with no Looper gets null
            // here, which differs from the main Looper, so that thread connects inline.
            if (Looper.myLooper() != Looper.getMainLooper()) this.mSocket.start("socket.server.example", 8000);
            else {
                threadStartConnect(this.mSocket, "socket.server.example", 8000);
            }
        }
    }

    public void colseSocket() {

    }

    public boolean isConnected() {
        LKLog.e("域名 socket isconnected ==> "+(this.mSocket != null && this.mSocket.isConnected()));
        return this.mSocket != null && this.mSocket.isConnected();
    }

    @Override
    public boolean sendMessage(String json) {
        // Returns false when the operator reports false or throws IOException. getBytes uses the
        // platform default charset.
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
        // With no context, this reports no network instead of querying ConnectivityManager.
        if (this.mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
        return false;
    }

    @Override
    public void exit() {
        // Does the same as closeMSocket.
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
