package com.quavodor.application.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS socket factory for the app's Apache HttpClient. Sockets come from the platform's default
 * SSLSocketFactory, so only certificates the platform trust store accepts are trusted. Each
 * connection sends the host name as SNI and has the TLS layer check that the server certificate
 * matches that host name ("HTTPS" endpoint identification); a mismatch fails the handshake.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

    private final SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * An unconnected plain socket; connectSocket connects it and puts TLS on top.
     */
    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        if (host == null) {
            throw new IllegalArgumentException("Target host may not be null.");
        }
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null.");
        }
        Socket plainSocket = sock != null ? sock : createSocket();
        if (localAddress != null || localPort > 0) {
            plainSocket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        try {
            plainSocket.connect(new InetSocketAddress(host, port), connectTimeout);
        } catch (SocketTimeoutException e) {
            plainSocket.close();
            throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
        }
        plainSocket.setSoTimeout(soTimeout);
        return createSocket(plainSocket, host, port, true);
    }

    /**
     * Puts TLS over a connected socket (also used for tunnels through a proxy) and completes the
     * handshake, so certificate and host name errors surface here as an SSLException.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
        SSLParameters sslParameters = sslSocket.getSSLParameters();
        sslParameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParameters);
        try {
            sslSocket.startHandshake();
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        if (sock == null) {
            throw new IllegalArgumentException("Socket may not be null.");
        }
        return sock instanceof SSLSocket && !sock.isClosed();
    }
}
