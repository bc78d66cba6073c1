/*
 * Receiving side of the callback interface, registered under the descriptor string passed to the
 * base class. zaa gets each incoming call with its command code and parcels, and builds from the
 * incoming parcel the arguments that each known command carries. For command 8 it passes the
 * SignInResponse to onSignInResponse, which concrete subclasses implement. Each recognised command
 * ends by writing a no-exception reply header, while unrecognised codes return false with nothing
 * written to out.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends com.google.android.gms.internal.base.zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    /**
     * Argument reads must follow the sender's write order, since each one consumes the next value
     * from in; in command 3 the ConnectionResult comes before the AuthIntentResult.
     */
    @Override
    protected final boolean zaa(int command, Parcel in, Parcel out, int flags) {
        switch(command) {
            case 3: {
                ConnectionResult connectionResult = (ConnectionResult)com.google.android.gms.internal.base.zac.zaa(in, ConnectionResult.CREATOR);
                AuthIntentResult intentResult = (AuthIntentResult)com.google.android.gms.internal.base.zac.zaa(in, AuthIntentResult.CREATOR);
                break;
            }
            case 4: {
                com.google.android.gms.internal.base.zac.zaa(in, Status.CREATOR);
                break;
            }
            case 6: {
                com.google.android.gms.internal.base.zac.zaa(in, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = (Status)com.google.android.gms.internal.base.zac.zaa(in, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount)com.google.android.gms.internal.base.zac.zaa(in, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8: {
                SignInResponse response = (SignInResponse)com.google.android.gms.internal.base.zac.zaa(in, SignInResponse.CREATOR);
                // Runs before the reply is written, so an exception thrown here skips
                // writeNoException.
                this.onSignInResponse(response);
                break;
            }
            case 9: {
                ScopeResponse scopeResponse = (ScopeResponse)com.google.android.gms.internal.base.zac.zaa(in, ScopeResponse.CREATOR);
                break;
            }
            default: {
                return false;
            }
        }
        // Standard Binder reply header telling the caller the call completed without an exception.
        out.writeNoException();
        return true;
    }
}
