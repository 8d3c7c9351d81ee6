// Stand-in for the ESPTouch SDK: hands the WiFi credentials to the purifier in one UDP datagram "ESPTOUCH ssid=<ssid>&bssid=<bssid>&password=<password>" and waits for "ESPTOUCH ok <bssid>".
package com.espressif.iot.newesptouch;

import android.content.Context;

import com.pelmelio.webInterface.HostSetting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class EsptouchTask {
	private final String apSsid, apBssid, apPassword;
	private final int timeoutMillisecond;
	private volatile boolean cancelled;
	private volatile DatagramSocket socket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, int timeoutMillisecond, Context context) {
		this.apSsid = apSsid;
		this.apBssid = apBssid;
		this.apPassword = apPassword;
		this.timeoutMillisecond = timeoutMillisecond;
	}

	/**
	 * Broadcasts the credentials to the purifiers' UDP port, then blocks until a purifier answers
	 * "ESPTOUCH ok <bssid>", the timeout passes or interrupt() is called.
	 */
	public IEsptouchResult executeForResult() {
		try (DatagramSocket s = new DatagramSocket()) {
			socket = s;
			s.setBroadcast(true);
			byte[] data = ("ESPTOUCH ssid=" + apSsid + "&bssid=" + apBssid + "&password=" + apPassword).getBytes(StandardCharsets.UTF_8);
			InetAddress target = InetAddress.getByName(HostSetting.host("255.255.255.255"));
			s.send(new DatagramPacket(data, data.length, target, HostSetting.udpPort(2525)));

			long deadline = System.currentTimeMillis() + timeoutMillisecond;
			byte[] buffer = new byte[512];
			while (!cancelled) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				s.setSoTimeout((int) left);
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				s.receive(reply);
				if (new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).startsWith("ESPTOUCH ok ")) {
					break;
				}
			}
		} catch (IOException e) {
			// timeout, interrupt() closing the socket, or no network
		}
		return new IEsptouchResult() {
		};
	}

	public void interrupt() {
		cancelled = true;
		DatagramSocket s = socket;
		if (s != null) {
			s.close();
		}
	}
}
