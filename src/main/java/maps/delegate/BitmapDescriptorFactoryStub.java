/*
 * Resolves a binder to a BitmapDescriptorFactoryDelegate. A null binder gives null, a local object
 * registered under the matching descriptor is returned directly, and any other binder is wrapped
 * in a BitmapDescriptorFactoryProxy.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

/**
 * BitmapDescriptorFactoryDelegate
 * 
 */
public abstract class BitmapDescriptorFactoryStub extends BaseStub implements BitmapDescriptorFactoryDelegate {
	
	public static BitmapDescriptorFactoryDelegate asInterface(IBinder remote) {
		if (remote == null) {
			return null;
		}

		IInterface localInterface = remote.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
		if (localInterface instanceof BitmapDescriptorFactoryDelegate) {
			return (BitmapDescriptorFactoryDelegate) localInterface;
		}
		
		return new BitmapDescriptorFactoryProxy(remote);
	}
	
	protected BitmapDescriptorFactoryStub() {
		super(null);
	}

}
