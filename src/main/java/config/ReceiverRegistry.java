package config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers broadcast receivers with an export flag. From Android 13 the flag is passed to the
 * platform (Context.RECEIVER_EXPORTED / RECEIVER_NOT_EXPORTED); earlier versions have no such flag:
 * there an exported receiver registers plainly, and a not exported one behind the app's own
 * signature permission (declared in the manifest), so only broadcasts from this app reach it.
 */
public final class ReceiverRegistry {

	/** Whether other apps may send to the receiver. */
	public enum ExportMode {
		RECEIVER_EXPORTED(Context.RECEIVER_EXPORTED),
		RECEIVER_NOT_EXPORTED(Context.RECEIVER_NOT_EXPORTED);

		private final int flag;

		ExportMode(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}
	}

	/** The same modes under the name some callers use. */
	public static final class ReceiverFlags {
		public static final ExportMode RECEIVER_EXPORTED = ExportMode.RECEIVER_EXPORTED;

		private ReceiverFlags() {
		}
	}

	private ReceiverRegistry() {
	}

	public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter, ExportMode mode) {
		if (Build.VERSION.SDK_INT >= 33) {
			return context.registerReceiver(receiver, filter, mode.getFlag());
		}
		if (mode == ExportMode.RECEIVER_NOT_EXPORTED) {
			return context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		return context.registerReceiver(receiver, filter);
	}

	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, ExportMode mode) {
		return register(context, receiver, filter, mode);
	}
}
