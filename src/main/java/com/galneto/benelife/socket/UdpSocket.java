/*
 * Singleton UDP helper that listens on port 2525 on a background thread and can broadcast strings
 * from the same socket. start() launches the listener once and sets the listener callback;
 * received datagrams go to successHandler and reach onUdpHelperListener only after
 * openReceiveMessage(), while close() stops that delivery without closing the socket. send() does
 * nothing until the listening socket exists.
 */
package com.galneto.benelife.socket;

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
	private static final Integer port = 2525;
	public Boolean IsThreadDisable = false;
	private boolean isReceiveMessage = false;
	private volatile boolean isStart = false;

	private UdpSocket() {

	}

	InetAddress mInetAddress;

	private DatagramSocket datagramSocket;

	public static UdpSocket getInstantce() {
		if (udpHelper == null) {
			udpHelper = new UdpSocket();
		}
		return udpHelper;
	}

	/**
	 * Built with the no-argument Handler, so messages are delivered on the looper of the thread
	 * that created this instance.
	 */
	Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (onUdpHelperListener != null) {
				String message = (String) msg.obj;

				onUdpHelperListener.onReceive(message);
			}
		}
	};

	public void StartListen() {
		isStart = true;
		// UDP服务器监听的端口
		Integer port = UdpSocket.port;
		// 接收的字节大小，客户端发送的数据不能超过这个大小
		byte[] message = new byte[100];
		try {
			// 建立Socket连接
			datagramSocket = new DatagramSocket(port.intValue());
			datagramSocket.setBroadcast(true);
			// Each datagram is read into the same 100-byte buffer; longer datagrams are cut to
			// what fits.
			DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
			try {
				// 准备接收数据
				while (!IsThreadDisable) {
					datagramSocket.receive(datagramPacket);
					String strMsg = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();
					// Datagrams that arrive while delivery is off are read and dropped.
					if (isReceiveMessage) {
						Message msg = successHandler.obtainMessage(0, strMsg);
						successHandler.sendMessage(msg);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			datagramSocket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reset after the socket fails or the loop ends, so a later start() can launch a new
		// listener.
		isStart = false;

	}

	public void close() {
		isReceiveMessage = false;
	}

	public OnUdpHelperListener getOnUdpHelperListener() {
		return onUdpHelperListener;
	}

	public OnUdpHelperListener onUdpHelperListener;

	public void openReceiveMessage() {
		isReceiveMessage = true;
	}

	@Override
	public void run() {
		StartListen();
	}

	public void send(String message) {
		if (datagramSocket != null) {
			if (message == null) {
				message = "Hello IdeasAndroid!";
			}
			InetAddress mInetAddress = null;
			try {
				// The target is whatever HostSetting.host returns for the broadcast address; a
				// lookup failure is printed and the packet gets a null address.
				mInetAddress = InetAddress.getByName(HostSetting.host("255.255.255.255"));
			} catch (UnknownHostException e2) {
				e2.printStackTrace();
			}
			byte[] data = message.getBytes();
			DatagramPacket p = new DatagramPacket(data, data.length, mInetAddress, HostSetting.udpPort(port.intValue()));
			try {
				datagramSocket.send(p);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setOnUdpHelperListener(OnUdpHelperListener onUdpHelperListener) {
		this.onUdpHelperListener = onUdpHelperListener;
	}

	public void start(OnUdpHelperListener onUdpHelperListener) {
		if (!isStart) {
			isStart = true;
			new Thread(this).start();
		}

		udpHelper.setOnUdpHelperListener(onUdpHelperListener);

	}

	public interface OnUdpHelperListener {
		public void onReceive(String message);
	}

}
