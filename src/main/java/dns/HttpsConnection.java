package dns;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import netinfo.StorageInfo;

/**
 * HttpFetcher over TLS: the socket is an SSL socket, port 443 by default, and after the TCP
 * connect the handshake is run and timed and the server's certificate checked for the host name.
 */
public class HttpsConnection extends HttpFetcher {

	private final String host;

	public HttpsConnection(URL url) {
		super(url);
		this.host = url.getHost();
	}

	public HttpsConnection(URL url, int timeOut) {
		super(url, timeOut);
		this.host = url.getHost();
	}

	@Override
	Socket createSocket() throws IOException {
		return SSLSocketFactory.getDefault().createSocket();
	}

	@Override
	int getDefaultPort() {
		return 443;
	}

	@Override
	void onSocketConnected(Socket s) throws ConnectionException {
		SSLSocket sslSocket = (SSLSocket) s;
		try {
			this.durations.setSslHandshakeStartTs(StorageInfo.getCurrentTimeMillis());
			sslSocket.startHandshake();
			this.durations.setSslHandshakeStopTs(StorageInfo.getCurrentTimeMillis());
		} catch (IOException e) {
			throw new ConnectionException("SSL handshake failed: " + e.getMessage(), e);
		}
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		if (!verifier.verify(host, sslSocket.getSession())) {
			throw new ConnectionException("certificate does not match host " + host);
		}
	}
}
