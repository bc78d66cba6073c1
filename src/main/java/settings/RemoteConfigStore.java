package settings;

import java.util.EnumSet;

/**
 * The scopes switched on for this installation by the remote configuration. Nothing in the app
 * switches a scope on or schedules an alarm for the store, so every scope reads as off and no
 * alarm id belongs to it.
 */
public final class RemoteConfigStore {

	private final EnumSet<ConfigScopes.Scope> enabledScopes = EnumSet.noneOf(ConfigScopes.Scope.class);

	public boolean isScopeEnabled(ConfigScopes.Scope scope) {
		synchronized (enabledScopes) {
			return enabledScopes.contains(scope);
		}
	}

	/** Reads the stored scopes; none is ever stored, so the set stays empty. */
	public void load() {
	}

	/** Whether the alarm id is one the store scheduled; it schedules none. */
	public static boolean handlesAlarm(long id) {
		return false;
	}

	/** Called for the store's alarms; as it schedules none, there is nothing to do. */
	public void onAlarm(long id) {
	}
}
