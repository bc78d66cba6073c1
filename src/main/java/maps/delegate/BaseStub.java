package maps.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for bridging into Google_Maps delegate proxys  through {@link android.os.IBinder}
 * 
 * Implements {@link #onTransact} to validate the inbound interface token.
 */
public abstract class BaseStub extends Binder implements IInterface {

	/**
	 * Constructs the Binder stub, associating with the descriptor.
	 */
	protected BaseStub(String interfaceDescriptor) {
		// attachInterface lets queryLocalInterface hand back this object to same-process callers,
		// skipping parcelling.
		this.attachInterface(this, interfaceDescriptor);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// codes over 0xffffff are reserved
		if (code > 0xffffff) {
			// System codes carry no interface token, so Binder handles them first; ones it does
			// not handle still reach dispatchTransaction.
			if (super.onTransact(code, data, reply, flags)) {
				return true;
			}
		} else {
			// enforceInterface throws when the request token differs from this descriptor, so such
			// calls never reach dispatchTransaction.
			data.enforceInterface(getInterfaceDescriptor());
		}
		return dispatchTransaction(code, data, reply, flags);
	}

	/**
	 * Handles the transaction in the subclass.
	 */
	protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
