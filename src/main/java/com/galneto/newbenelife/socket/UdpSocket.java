/*
 * Singleton UDP listener on port 2525 with broadcast enabled. start launches a single background
 * thread that runs StartListen. StartListen receives datagrams into a 100-byte buffer, trims each
 * one into a string, and posts it through a Handler to the listener while receiving is switched
 * on. send broadcasts text through the same socket, so it only does something after the listener
 * thread has created that socket. close only stops forwarding; the receive loop keeps running.
 */
package com.galneto.newbenelife.socket;

import android.os.Handler;
import android.os.Message;

import com.pelmelio.webInterface.HostSetting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpSocket implements Runnable {
    private static UdpSocket udpHelper;
    private DatagramSocket datagramSocket;
    /**
     * Setting this to true ends the loop only after the next receive returns, because receive
     * blocks.
     */
    public Boolean IsThreadDisable = false;
    private static final Integer port = 2525;
    /**
     * Starts false, so received packets are dropped until openReceiveMessage is called.
     */
    private boolean isReceiveMessage = false;
    public OnUdpHelperListener onUdpHelperListener;
    InetAddress mInetAddress;
    private UdpSocket() {
    }

    public static UdpSocket getInstantce() {
        if (udpHelper == null)
            udpHelper = new UdpSocket();
        return udpHelper;
    }

    /**
     * Stops a second listener thread from being started; StartListen resets it on exit so the
     * listener can be started again.
     */
    private volatile boolean isStart = false;

    /**
     * The listener is replaced on every call, even when the thread is already running.
     */
    public void start(OnUdpHelperListener onUdpHelperListener) {
        if (!isStart) {
            isStart = true;
            new Thread(this).start();
        }
        udpHelper.setOnUdpHelperListener(onUdpHelperListener);
    }

    public OnUdpHelperListener getOnUdpHelperListener() {
        return onUdpHelperListener;
    }

    public void setOnUdpHelperListener(OnUdpHelperListener onUdpHelperListener) {
        this.onUdpHelperListener = onUdpHelperListener;
    }

    public void StartListen() {
        isStart = true;
        // 接收的字节大小，客户端发送的数据不能超过这个大小
        byte[] message = new byte[100];
        try {
            // 建立Socket连接
            datagramSocket = new DatagramSocket(port);
            // Broadcast must be enabled for send to reach the broadcast address.
            datagramSocket.setBroadcast(true);
            DatagramPacket datagramPacket = new DatagramPacket(message,
                    message.length);
            try {
                while (!IsThreadDisable) {
                    // 准备接收数据
                    datagramPacket.setLength(message.length);
                    // Each receive sets the packet length to the bytes read, so the length is
                    // restored to 100 before each call; a longer datagram is cut to 100 bytes.
                    datagramSocket.receive(datagramPacket);
                    // Decoded with the default charset; trim strips leading and trailing
                    // whitespace and control characters.
                    String strMsg = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();
                    if (isReceiveMessage) {
                        // Hands the string to the thread the Handler belongs to, so the listener
                        // runs there instead of on the receive thread.
                        Message msg = successHandler.obtainMessage(0, strMsg);
                        successHandler.sendMessage(msg);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when the loop ends or after an IOException breaks out of it.
            datagramSocket.close();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        isStart = false;
    }
    public void close() {
        isReceiveMessage = false;
    }
    public void openReceiveMessage() {
        isReceiveMessage = true;
    }

    public void send(String message) {
        // Nothing is sent until StartListen has opened the socket.
        if (datagramSocket != null) {
            if (message == null) {
                // A null message is replaced with fixed default text.
                message = "Hello IdeasAndroid!";
            }
            InetAddress broadcastAddress = null;
            try {
                broadcastAddress = InetAddress.getByName(HostSetting.host("255.255.255.255"));//广播地址
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            byte[] messageByte = message.getBytes();
            // The target address and port both pass through HostSetting; the port argument is
            // 2525.
            DatagramPacket p = new DatagramPacket(messageByte, messageByte.length,
                    broadcastAddress, HostSetting.udpPort(port));
            try {
                datagramSocket.send(p);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so the
     * first getInstantce call must come from a thread that has one, such as the main thread.
     */
    Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // With no listener set, the message is dropped.
            if (onUdpHelperListener != null) {
                String result = (String) msg.obj;

                onUdpHelperListener.onReceive(result);
            }
        }
    };

    @Override
    public void run() {
        StartListen();
    }

    public interface OnUdpHelperListener {
        void onReceive(String result);
    }
}
