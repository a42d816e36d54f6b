package com.elnevan.android.taxi.passenger.im;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP (Openfire) connection of the chat. getConnection() never returns null: it makes
 * the connection on first use and connects it whenever it is not connected; when the server
 * cannot be reached the connection stays unconnected and getUser() is null, which the callers
 * take as "not logged in" and retry.
 * The server is the system property taxi.xmpp.host (default openfire.taxi.example, also the
 * XMPP domain, which R.string.openfire_name must name) on port taxi.xmpp.port (default 5222).
 */
public class XmppTool {

	private static XMPPConnection con;

	public static synchronized XMPPConnection getConnection() {
		if (con == null) {
			String host = System.getProperty("taxi.xmpp.host", "openfire.taxi.example");
			int port = Integer.parseInt(System.getProperty("taxi.xmpp.port", "5222"));
			ConnectionConfiguration config = new ConnectionConfiguration(host, port);
			config.setReconnectionAllowed(false);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			con = new XMPPConnection(config);
		}
		if (!con.isConnected()) {
			try {
				con.connect();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	/** disconnects and forgets the connection; the next getConnection() makes a new one */
	public static synchronized void closeConnection() {
		if (con != null) {
			if (con.isConnected()) {
				con.disconnect();
			}
			con = null;
		}
	}
}
