/*
 * Maps a binder to a MarkerDelegate. It returns null for null, the local object when one matches
 * the descriptor, and otherwise a MarkerDelegateProxy that transacts through the binder.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

/**
 * MarkerDelegate
 * 
 */
public abstract class MarkerDelegateStub extends BaseStub implements MarkerDelegate {
	
	public static MarkerDelegate asInterface(IBinder remote) {
		if (remote == null) {
			return null;
		}

		IInterface localInterface = remote.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
		if (localInterface instanceof MarkerDelegate) {
			return (MarkerDelegate) localInterface;
		}
		
		return new MarkerDelegateProxy(remote);
	}

	protected MarkerDelegateStub() {
		super(null);
	}

}
