/*
 * Runs one session over an already connected socket. start() calls the setup hooks on the caller's
 * thread, then starts a reader thread that hands each received chunk to onDataArrived. When
 * reading stops, at end of stream or on an IOException, the reader calls onClose or onError once.
 * Writes go through sendMessage on whichever thread calls it. close() and the reader share the
 * isClosed flag, which decides how the reader's final exception is reported.
 */
package com.galneto.newbenelife.socket;

import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 一个已连接的TCP会话: 读线程把收到的数据交给子类的回调
 */
public abstract class SessionSocket {

    private Socket socket;

    /**
     * Set by close(), so the reader thread reports the closed socket as onClose, not onError.
     */
    private volatile boolean isClosed = false;

    protected ISocketCallback socketCallback;

    protected ISocketOperator socketOpreator;

    protected boolean isConnected = false;

    /**
     * The socket must already be connected.
     */
    public SessionSocket(Socket socket) {
        this.socket = socket;
    }

    public abstract void beforeConnected(Socket socket);

    public abstract void beforeThreadStarted(Thread thread, Socket socket);

    public abstract void onConnected(Socket socket, Thread thread);

    public abstract void onDataArrived(byte[] data, Socket socket, Thread thread);

    public abstract void onError(Exception e, Socket socket, Thread thread);

    public abstract void onClose(Socket socket, Thread thread);

    public void setSocketCallback(ISocketCallback socketCallback) {
        this.socketCallback = socketCallback;
    }

    public void setSocketOpreator(ISocketOperator socketOpreator) {
        this.socketOpreator = socketOpreator;
    }

    /**
     * onConnected runs on the calling thread; data, close and errors arrive on the reader thread.
     */
    public void start() {
        // The thread is built first but started last, so beforeConnected, onConnected and
        // beforeThreadStarted all run before any data is read, and the last two receive the
        // not-yet-started thread.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(Thread.currentThread());
            }
        });
        beforeConnected(socket);
        onConnected(socket, reader);
        beforeThreadStarted(reader, socket);
        reader.start();
    }

    private void read(Thread thread) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The buffer is reused by the next read, so each chunk is copied into an array of
                // its exact length; a 10-byte read gives a 10-byte array. Chunks follow the sizes
                // of the stream's reads, not any message boundaries.
                byte[] data = new byte[len];
                System.arraycopy(buffer, 0, data, 0, len);
                onDataArrived(data, socket, thread);
            }
            // 对方关闭
            onClose(socket, thread);
        } catch (IOException e) {
            if (isClosed) {
                onClose(socket, thread);
            } else {
                onError(e, socket, thread);
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void sendMessage(byte[] data) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }

    public Socket getSocket() {
        return socket;
    }

    public void close() {
        // Set before closing, so the IOException that the blocked read then throws is reported as
        // onClose rather than onError.
        isClosed = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
