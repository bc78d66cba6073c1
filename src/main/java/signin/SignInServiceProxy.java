package signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends h3.a_2 implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder,"com.google.android.gms.signin.internal.ISignInService");
    }

    /**
     * The response goes into the parcel before the callbacks object, under command code 12. Both
     * order and code are part of the call.
     */
    public final void signIn(AccountResponse response, SignInCallbacks callbacks) throws RemoteException {
        Parcel in = this.d();
        h3.c_2.b(in, response);
        h3.c_2.c(in, callbacks);
        this.f(12, in);
    }
}
