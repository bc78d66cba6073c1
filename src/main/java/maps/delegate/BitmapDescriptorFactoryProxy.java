/*
 * Client side of the bitmap descriptor factory delegate. It writes the interface token and the
 * resource id, sends transaction code 1, and unwraps the returned strong binder as an
 * IObjectWrapper.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * BitmapDescriptorFactoryDelegate
 * 
 */
public final class BitmapDescriptorFactoryProxy extends BaseProxy implements BitmapDescriptorFactoryDelegate {

	BitmapDescriptorFactoryProxy(IBinder remote) {
		super(remote, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
	}

	@Override
	public IObjectWrapper getBitmapDescriptor(int resourceId) throws RemoteException {
		Parcel request = newRequestParcel();
		request.writeInt(resourceId);

		Parcel response = transactAndRead(1, request);
		IObjectWrapper descriptor = IObjectWrapper.Stub.asInterface(response.readStrongBinder());
		// The reply is recycled here because transactAndRead hands ownership of it to the caller.
		response.recycle();

		return descriptor;
	}

}
