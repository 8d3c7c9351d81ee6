package com.pelmelio.webInterface;

/**
 * The one setting that points every host the code names (HTTP, TCP and the UDP broadcast target)
 * at another machine: the system property "benelife.host", as "host" or "host:udpPort", where
 * udpPort is the port the purifiers listen on there. Without it each host and port stays as the
 * code names it.
 */
public class HostSetting {

	private static String setting() {
		return System.getProperty("benelife.host");
	}

	public static String host(String host) {
		String setting = setting();
		return setting == null ? host : setting.split(":")[0];
	}

	public static int udpPort(int port) {
		String setting = setting();
		return setting == null || !setting.contains(":") ? port : Integer.parseInt(setting.split(":")[1]);
	}

	/** The url with its host replaced, e.g. "http://a.example:8080/x" to "http://127.0.0.1:8080/x". */
	public static String url(String url) {
		return setting() == null ? url : url.replaceFirst("//[^/:]+", "//" + host(null));
	}
}
