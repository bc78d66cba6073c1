package dns;

/**
 * A connection was made but could not be used (e.g. the TLS handshake or the host name check of
 * an HTTPS connection failed).
 */
public class ConnectionException extends Exception {

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
