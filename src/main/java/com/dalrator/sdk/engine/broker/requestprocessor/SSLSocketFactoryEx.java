/*
 * Apache HttpClient socket factory that makes its sockets from its own TLS context, built over the
 * given trust store, instead of the parent's. Both createSocket overrides delegate to that
 * context's socket factory.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * The field initializer runs before the constructor body, so the context exists when init is
	 * called. The NoSuchAlgorithmException from getInstance is covered by the constructor's throws
	 * clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Validate server certificates against the given trust store
		// (the system default one when it is null)
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		// Null key managers mean no client certificate is offered, and a null SecureRandom selects
		// the default source.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps an already connected socket in TLS for the given host and port. autoClose decides
		// whether closing the TLS socket also closes the underlying socket.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected TLS socket from the same context; the caller connects it later.
		return sslContext.getSocketFactory().createSocket();
	}

}
