package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Handles incoming calls for the ISignInCallbacks descriptor. Command 8 is the only one forwarded
 * to the callback interface.
 */
public abstract class SignInCallbacksStub extends h3.b_2 implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean X(int command, Parcel in, Parcel out, int flags) {
        switch(command) {
            case 3: {
                w2.a_2 connectionResult = (w2.a_2)h3.c_2.a(in, w2.a_2.CREATOR);
                AuthIntentResult intentResult = (AuthIntentResult)h3.c_2.a(in, AuthIntentResult.CREATOR);
                break;
            }
            case 4: {
                h3.c_2.a(in, Status.CREATOR);
                break;
            }
            case 6: {
                h3.c_2.a(in, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = (Status)h3.c_2.a(in, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount)h3.c_2.a(in, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8: {
                SignInResponse response = (SignInResponse)h3.c_2.a(in, SignInResponse.CREATOR);
                this.onSignInResponse(response);
                break;
            }
            case 9: {
                ScopeResponse scopeResponse = (ScopeResponse)h3.c_2.a(in, ScopeResponse.CREATOR);
                break;
            }
            // Unknown command codes return false and write nothing to the reply.
            default: {
                return false;
            }
        }
        // Every handled command gets the same empty success reply, whether or not it forwards
        // anything.
        out.writeNoException();
        return true;
    }
}
