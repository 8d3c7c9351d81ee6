// Stand-in for the relay server (TCP 8000) that the app's old socket and domain socket both talk to, passing commands to purifiers.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Frames are the app's su/SocketData layout (DataTools.newMap): "$0" at 0-1, source 2, purpose 3,
 * serial 4-7, type 8, 9-11 reserved, command type 12, command 13-15, machine id16 16-31, app id
 * (uuid) 32-63. The app sends one a line ("\n"): heads and heartbeats (A S .. H, its app id), and
 * commands (A M .. T, 'A' + command, machine, app id). The relay answers each head with the online
 * state of the machines bound to that app id ($0SA lines, "\r\n" between them), passes commands to
 * the addressed purifier and sends its status frame (A101) to the sender and to every connection
 * bound to that purifier; after the app's 311 it reports the purifier's firmware upgrade (222, then
 * 444 or 333). Both sockets of the app speak the same frames; only the app id differs.
 */
public class RelayStandIn {

	public static final int PORT = 8000;

	/** How long a purifier's firmware upgrade takes. */
	private static final long UPGRADE_MILLIS = 1500;

	/** Purifiers by their 12-character machine code. */
	private static final Map<String, PurifierStandIn> purifiers = new LinkedHashMap<String, PurifierStandIn>();

	private static final List<Connection> connections = new ArrayList<Connection>();

	private static ServerSocket server;

	private static int serial;

	public static synchronized void start(String host) throws IOException {
		if (server != null) return;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, PORT));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						final Connection connection = new Connection(server.accept());
						synchronized (RelayStandIn.class) {
							connections.add(connection);
						}
						Thread reader = new Thread(new Runnable() {
							@Override
							public void run() {
								connection.read();
							}
						}, "relay connection");
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "relay");
		accept.setDaemon(true);
		accept.start();
	}

	/** Adds (or replaces) a purifier and reports its state to the apps it is bound to. */
	public static PurifierStandIn addPurifier(String id16, String icVer, boolean online) {
		PurifierStandIn purifier = new PurifierStandIn(id16, icVer, online);
		synchronized (RelayStandIn.class) {
			purifiers.put(id16.substring(0, 12), purifier);
		}
		report(purifier);
		return purifier;
	}

	/** The purifier with this machine id (12 or 16 characters), or null. */
	public static synchronized PurifierStandIn purifier(String id) {
		return purifiers.get(id.substring(0, 12));
	}

	/** Takes the purifier on or off line and reports it to the apps it is bound to. */
	public static void setOnline(String id, boolean online) {
		PurifierStandIn purifier = purifier(id);
		purifier.setOnline(online);
		report(purifier);
	}

	/** The purifier sends its status (A101) by itself to every connection bound to it, as after a change of its readings. */
	public static void pushStatus(String id) {
		PurifierStandIn purifier = purifier(id);
		for (Connection connection : snapshot()) {
			for (String appId : connection.appIds) {
				if (purifier.isOnline() && bound(appId, purifier.id16)) {
					connection.send(purifier.status(appId) + "\r\n");
				}
			}
		}
	}

	/** The app ids of the open connections that have sent their head frame. */
	public static synchronized List<String> appIds() {
		List<String> appIds = new ArrayList<String>();
		for (Connection connection : connections) {
			appIds.addAll(connection.appIds);
		}
		return appIds;
	}

	/** Drops every app connection, as a relay restart would. */
	public static void dropConnections() {
		for (Connection connection : snapshot()) {
			connection.close();
		}
	}

	/** A 64-character frame in the app's layout, serial counting up. */
	static synchronized String frame(char source, char purpose, char type, char cmdType, String cmd, String id16,
			String appId) {
		serial = (serial + 1) % 10000;
		return "$0" + source + purpose + String.format("%04d", serial) + type + "000" + cmdType + cmd + id16 + appId;
	}

	private static synchronized List<Connection> snapshot() {
		return new ArrayList<Connection>(connections);
	}

	private static boolean bound(String appId, String id) {
		for (String bound : ApiStandIn.machineIds(appId)) {
			if (bound.length() >= 12 && bound.substring(0, 12).equals(id.substring(0, 12))) return true;
		}
		return false;
	}

	/** Sends one $0SA line with the purifier's state to every connection bound to it. */
	private static void report(PurifierStandIn purifier) {
		report(purifier, purifier.lineState());
	}

	private static void report(PurifierStandIn purifier, String state) {
		for (Connection connection : snapshot()) {
			for (String appId : connection.appIds) {
				if (bound(appId, purifier.id16)) {
					connection.send(frame('S', 'A', 'H', 'S', state, purifier.id16, appId) + "\r\n");
				}
			}
		}
	}

	/** The $0SA lines for every machine bound to the app id; a machine without a purifier is offline. */
	private static String onlineList(String appId) {
		StringBuilder lines = new StringBuilder();
		for (String id16 : ApiStandIn.machineIds(appId)) {
			if (id16.length() < 16) continue;
			PurifierStandIn purifier = purifier(id16);
			String state = purifier == null ? "000" : purifier.lineState();
			lines.append(frame('S', 'A', 'H', 'S', state, purifier == null ? id16 : purifier.id16, appId)).append("\r\n");
		}
		return lines.toString();
	}

	private static void command(String frame) {
		String id16 = frame.substring(16, 32);
		String sender = frame.substring(32, 64);
		PurifierStandIn purifier = purifier(id16);
		if (purifier == null || !purifier.isOnline()) return;
		for (String reply : purifier.apply(frame, sender)) {
			for (Connection connection : snapshot()) {
				for (String appId : connection.appIds) {
					if (appId.equals(sender) || bound(appId, id16)) {
						connection.send(reply + "\r\n");
						break;
					}
				}
			}
		}
		if ("311".equals(frame.substring(13, 16))) upgrade(purifier);
	}

	/**
	 * The upgrade that the app's 311 started: the purifier is reported upgrading (222), and after
	 * UPGRADE_MILLIS done (444) or failed (333).
	 */
	private static void upgrade(final PurifierStandIn purifier) {
		report(purifier);
		Thread end = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(UPGRADE_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				report(purifier, purifier.endUpgrade());
			}
		}, "relay upgrade");
		end.setDaemon(true);
		end.start();
	}

	/** One app connection; it knows the app ids that logged in on it with their head frames. */
	private static class Connection {
		private final Socket socket;
		private final Set<String> appIds = new CopyOnWriteArraySet<String>();
		private long lastSent;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void read() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.length() < 64) continue;
					if (line.charAt(8) == 'H') {
						String appId = line.substring(32, 64);
						appIds.add(appId);
						String list = onlineList(appId);
						if (!list.isEmpty()) send(list);
					} else if (line.charAt(3) == 'M') {
						command(line);
					}
				}
			} catch (IOException e) {
				// dropped
			} finally {
				close();
			}
		}

		/**
		 * The app takes each read from its socket as one message, so messages leave at least 20 ms
		 * apart and do not run together.
		 */
		synchronized void send(String text) {
			try {
				long wait = lastSent + 20 - System.currentTimeMillis();
				if (wait > 0) Thread.sleep(wait);
				OutputStream out = socket.getOutputStream();
				out.write(text.getBytes(StandardCharsets.UTF_8));
				out.flush();
				lastSent = System.currentTimeMillis();
			} catch (IOException e) {
				close();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		void close() {
			synchronized (RelayStandIn.class) {
				connections.remove(this);
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
