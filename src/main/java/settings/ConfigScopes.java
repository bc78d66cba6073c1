package settings;

/**
 * Scopes that the remote configuration can switch on for this installation.
 */
public final class ConfigScopes {

	/** USER_ONLY: data is tied to the user (personalized) rather than to a random id. */
	public enum Scope {
		USER_ONLY
	}

	private ConfigScopes() {
	}
}
