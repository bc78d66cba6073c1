/*
 * Service side of a binder interface: it registers itself under the descriptor so that lookups in
 * the same process get this object, checks incoming calls and passes them to the subclass's
 * onDispatch.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseStub extends Binder implements IInterface {

    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply,
                                       int flags) throws RemoteException {
        // Codes above 0xFFFFFF go to Binder's own handling first, and any it does not handle still
        // reach onDispatch. Lower codes must carry the matching interface token, or
        // enforceInterface rejects the call.
        if (code > 0xFFFFFF) {
            boolean handled = super.onTransact(code, data, reply, flags);
            if (handled) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onDispatch(code, data, reply, flags);
    }

    protected abstract boolean onDispatch(int code, Parcel data, Parcel reply, int flags);
}
