package platform.api;

/**
 * Access to the telecom service (TelecomManager). No queries are made through it yet.
 */
public interface NetworkProvider {
}
