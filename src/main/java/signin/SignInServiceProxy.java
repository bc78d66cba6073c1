/*
 * Client proxy over an IBinder for the sign-in service descriptor. signIn writes an
 * AccountResponse and then a SignInCallbacks into the parcel from zaa() and hands it to zac with
 * call code 12.
 */
package signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends com.google.android.gms.internal.base.zaa implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder,"com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(AccountResponse response, SignInCallbacks callbacks) throws RemoteException {
        Parcel in = this.zaa();
        com.google.android.gms.internal.base.zac.zac(in, response);
        com.google.android.gms.internal.base.zac.zad(in, callbacks);
        // Code 12 and the response-then-callbacks order must match what the receiving service
        // expects.
        this.zac(12, in);
    }
}
