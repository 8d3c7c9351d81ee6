// Stand-in for the purifiers on the LAN (UDP): they answer the app's discovery and join the WiFi that the ESPTouch SDK hands them.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One UDP socket, on the host and port of the benelife.host setting, for every purifier on the
 * LAN. Frames are the app's 64-character layout (see RelayStandIn). The app's discovery
 * "$0AM0000T000P001" + id16 + app id is answered, to its sender, by each purifier on the LAN with
 * "$0MA" + serial + "T000P101" + its id16 + that app id. The ESPTouch datagram
 * "ESPTOUCH ssid=..&bssid=..&password=.." is answered "ESPTOUCH ok <bssid>" to its sender; the
 * purifier in setup mode then joins that WiFi and announces itself once a second to the app's port
 * (2525) on the sender's address: "$0MA" + serial + "T000P106" + id16 + 32 zeros when it reaches
 * the server (it registers with the relay first), P107 when it reaches only the router, until the
 * app answers "$0AM0000T000P002" + id16, at most 30 times.
 */
public class LanPurifierStandIn {

	/** The port the app's UdpSocket listens on. */
	public static final int APP_PORT = 2525;

	/** The id16 of each purifier on the LAN. */
	private static final List<String> purifiers = new ArrayList<String>();

	/** The P002 frames the app sent. */
	private static final List<String> taken = new ArrayList<String>();

	/** The purifier in setup mode, and whether it will reach the server; null when none is. */
	private static String waiting;
	private static boolean reachesServer;

	private static String credentials;

	/** Counts the joins and resets; an announcement from an earlier one stops. */
	private static int round;

	private static DatagramSocket socket;

	/** Starts the socket on the setting's "host:udpPort". */
	public static synchronized void start(String setting) throws IOException {
		if (socket != null) return;
		String[] hostPort = setting.split(":");
		socket = new DatagramSocket(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[512];
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(packet);
					} catch (IOException e) {
						return;
					}
					receive(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim(),
							packet.getAddress(), packet.getPort());
				}
			}
		}, "lan purifiers");
		reader.setDaemon(true);
		reader.start();
	}

	/** A purifier on the LAN: it answers discovery. */
	public static synchronized void add(String id16) {
		purifiers.add(id16);
	}

	/** Puts a new purifier in setup mode: the next credentials make it join and announce P106, or P107 unless reachesServer. */
	public static synchronized void setUp(String id16, boolean reachesServer) {
		waiting = id16;
		LanPurifierStandIn.reachesServer = reachesServer;
	}

	/** No purifier on the LAN or in setup mode, no announcement going, nothing received. */
	public static synchronized void reset() {
		purifiers.clear();
		taken.clear();
		waiting = null;
		credentials = null;
		round++;
	}

	/** The credentials the last ESPTouch datagram handed over ("ssid=..&bssid=..&password=.."), or null. */
	public static synchronized String credentials() {
		return credentials;
	}

	/** The P002 frames the app sent, oldest first. */
	public static synchronized List<String> taken() {
		return new ArrayList<String>(taken);
	}

	private static void receive(String text, InetAddress sender, int port) {
		if (text.startsWith("ESPTOUCH ")) {
			join(text.substring("ESPTOUCH ".length()), sender, port);
		} else if (text.length() >= 64 && text.startsWith("P001", 12)) {
			for (String id16 : lan()) {
				send(RelayStandIn.frame('M', 'A', 'T', 'P', "101", id16, text.substring(32, 64)), sender, port);
			}
		} else if (text.length() >= 32 && text.startsWith("P002", 12)) {
			synchronized (LanPurifierStandIn.class) {
				taken.add(text);
			}
		}
	}

	/** The purifier in setup mode takes the credentials, answers ESPTouch and announces itself to the app. */
	private static void join(String credentials, final InetAddress app, int port) {
		final String id16;
		final boolean server;
		final int joined;
		synchronized (LanPurifierStandIn.class) {
			LanPurifierStandIn.credentials = credentials;
			if (waiting == null) return;
			id16 = waiting;
			server = reachesServer;
			waiting = null;
			purifiers.add(id16);
			joined = ++round;
		}
		String bssid = credentials.replaceAll(".*bssid=([^&]*).*", "$1");
		send("ESPTOUCH ok " + bssid, app, port);
		if (server) RelayStandIn.addPurifier(id16, "1.0", true);
		final String frame = RelayStandIn.frame('M', 'A', 'T', 'P', server ? "106" : "107", id16,
				"00000000000000000000000000000000");
		Thread announce = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 30 && announce(joined, id16, frame, app); i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "purifier announce");
		announce.setDaemon(true);
		announce.start();
	}

	/**
	 * Sends the announcement to the app unless a later join or reset came or the app answered P002
	 * for the purifier; whether it went out.
	 */
	private static synchronized boolean announce(int joined, String id16, String frame, InetAddress app) {
		if (round != joined) return false;
		for (String answer : taken) {
			if (answer.substring(16, 32).equals(id16)) return false;
		}
		send(frame, app, APP_PORT);
		return true;
	}

	private static synchronized List<String> lan() {
		return new ArrayList<String>(purifiers);
	}

	private static void send(String text, InetAddress address, int port) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, address, port));
		} catch (IOException e) {
			// the app is gone
		}
	}
}
