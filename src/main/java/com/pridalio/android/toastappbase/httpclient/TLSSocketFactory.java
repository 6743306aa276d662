/*
 * SSLSocketFactory decorator that forwards every call to the wrapped factory. After creating a
 * socket, each of the five createSocket overloads passes it through enableTls, which restricts the
 * enabled protocols to TLSv1.1 and TLSv1.2 when the socket reports support for either.
 * HttpsRequest installs it on SDK levels up to KITKAT.
 */
package com.pridalio.android.toastappbase.httpclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Wrapped factory that does the real socket creation; the cipher-suite queries go to it
     * unchanged.
     */
    private SSLSocketFactory delegate;

    public TLSSocketFactory(SSLSocketFactory delegate) throws KeyManagementException, NoSuchAlgorithmException {
        this.delegate = delegate;
    }

    /**
     * Sockets that are not SSLSocket, or that support neither protocol, are returned with their
     * default protocol list.
     */
    private static Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket && supportsTls((SSLSocket) socket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    /**
     * Returns true as soon as one supported protocol name matches exactly, so a socket that lists
     * only TLSv1.2 still qualifies.
     */
    private static boolean supportsTls(SSLSocket socket) {
        String[] protocols = socket.getSupportedProtocols();
        for (String protocol : protocols) {
            if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This layering overload wraps an existing socket, and it goes through the same protocol
        // restriction as the new-socket overloads.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
