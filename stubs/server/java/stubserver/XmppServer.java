// Stand-in for the platform's Openfire chat server that the older generation's im/ reaches through Smack 3: an
// Apache Vysper XMPP server for the domain openfire.taxi.example (R.string.openfire_name, im/XmppTool's host) on
// port 5222 (-Dstubserver.xmppPort), without TLS, SASL PLAIN. Its accounts are the platform's passengers as the app
// signs in with them: user "<phone>p", taken by the phone alone as the *HQ23 sign-in takes it (im/ServiceIm sends MD5
// of a password that the oldest screens never set).
// Chat messages go between signed-in accounts (none is kept for an account that is not signed in; drivers have
// no accounts, there being no driver app); one console line per sign-in.
package stubserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;

public class XmppServer implements UserAuthorization, AccountManagement {
    static final String DOMAIN = "openfire.taxi.example";

    static void start() {
        int port = Integer.getInteger("stubserver.xmppPort", 5222);
        try {
            XMPPServer server = new XMPPServer(DOMAIN);
            OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
            registry.add(new XmppServer());
            registry.add(new MemoryRosterManager());
            server.setStorageProviderRegistry(registry);
            server.setTLSCertificateInfo((java.io.InputStream) null, "");   // an empty key store: no TLS
            server.addEndpoint(new Listener(port));
            server.start();
            TaxiServer.log("XMPP (" + DOMAIN + "): " + port);
        } catch (Exception e) {
            TaxiServer.log("XMPP not started on port " + port + ": " + e);
        }
    }

    /** The passenger of an account name "<phone>p[@domain]", null when there is none. */
    static Store.User passenger(String name) {
        String node = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        if (!node.endsWith("p")) return null;
        synchronized (Store.class) {
            return Store.userByPhone(node.substring(0, node.length() - 1));
        }
    }

    public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
        boolean ok = passenger(username) != null;
        TaxiServer.log("XMPP sign-in " + username + (ok ? " ok" : " refused"));
        return ok;
    }

    public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
        return verifyCredentials(jid.getBareJID().getFullQualifiedName(), passwordCleartext, credentials);
    }

    public boolean verifyAccountExists(Entity jid) {
        return DOMAIN.equals(jid.getDomain()) && jid.getNode() != null && passenger(jid.getNode()) != null;
    }

    public void addUser(Entity username, String password) throws AccountCreationException {
        throw new AccountCreationException("accounts are the platform's passengers");
    }

    public void changePassword(Entity username, String password) throws AccountCreationException {
        throw new AccountCreationException("accounts are the platform's passengers");
    }

    /** Vysper's TCP endpoint, bound to TaxiServer.BIND (Vysper's own binds every address). */
    static class Listener implements Endpoint {
        final int port;
        ServerRuntimeContext context;
        NioSocketAcceptor acceptor;

        Listener(int port) {
            this.port = port;
        }

        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.getFilterChain().addLast("streamOpener", new IoFilterAdapter() {
                // Vysper tells the stream opener from other stanzas by a flag it keeps per session, and now and then writes an
                // ordinary stanza as an opener (an XML prolog, no closing tag), which the client cannot parse: go by the stanza
                public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
                    if (request.getMessage() instanceof StanzaWriteInfo) {
                        StanzaWriteInfo info = (StanzaWriteInfo) request.getMessage();
                        boolean opener = "stream".equals(info.getStanza().getName());
                        if (info.isWriteProlog() != opener) {
                            request = new DefaultWriteRequest(new StanzaWriteInfo(info.getStanza(), opener), request.getFuture(), request.getDestination());
                        }
                    }
                    next.filterWrite(session, request);
                }
            });
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                public void sessionCreated(IoSession session) throws Exception {
                    super.sessionCreated(session);
                    // Vysper offers SASL only on an encrypted stream; a plain one is taken as such (the app turns TLS off)
                    ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
                }

                public void inputClosed(IoSession session) {   // newer MINA asks this; Vysper 0.7 predates it
                    session.closeNow();
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(TaxiServer.BIND, port));
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
