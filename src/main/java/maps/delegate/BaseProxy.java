package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for bridging into Google_Maps delegate proxies through {@link android.os.IBinder}
 */
public abstract class BaseProxy implements IInterface {

	private final IBinder remote;
	private final String interfaceDescriptor;

	protected BaseProxy(IBinder remote, String interfaceDescriptor) {
		this.remote = remote;
		this.interfaceDescriptor = interfaceDescriptor;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	/**
	 * Performs the actual transaction, interpreting the resulting exceptions.
	 *
	 * @param txnCode  the TXn code to transact on
	 * @param txnData  the data for the transaction (which has the token already on it)
	 * @return the response 
	 */
	protected final Parcel transactAndRead(int txnCode, Parcel txnData) throws RemoteException {
		// The caller owns the returned reply and must recycle it after reading; here it is
		// recycled only when a RuntimeException escapes.
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(txnCode, txnData, reply, 0);
			// readException rethrows an exception the remote side wrote into the reply, so remote
			// failures surface here rather than as bad data.
			reply.readException();
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			// The request parcel is always recycled, so callers must not touch it after this call.
			txnData.recycle();
		}

		return reply;
	}

	/**
	 * Creates a new {@link Parcel} for sending a request to the other side. The new side will
	 * have the interface token enforced before all subsequent data.
	 */
	protected final Parcel newRequestParcel() {
		Parcel parcel = Parcel.obtain();
		// The token goes first so the receiving stub can check it before any arguments are read.
		parcel.writeInterfaceToken(this.interfaceDescriptor);
		return parcel;
	}

	/**
	 * Performs the actual transaction, recycling the outbound parcel and discarding the response.
	 *
	 * @param txnCode  the TXn code to transact on
	 * @param txnData  the data for the transaction (which has the token already on it)
	 */
	protected final void transactVoid(int txnCode, Parcel txnData) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(txnCode, txnData, reply, 0);
			// Remote exceptions are still rethrown even though the reply data is discarded.
			reply.readException();
		} finally {
			txnData.recycle();
			reply.recycle();
		}
	}
}
