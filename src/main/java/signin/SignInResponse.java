/*
 * Parcelable sign-in reply holding a result code, a ConnectionResult and a zav account, written as
 * SafeParcel fields 1 to 3. SignInCallbacksStub builds it through CREATOR for command 8 and hands
 * it to onSignInResponse, where the two getters expose the connection result and account. Null
 * parcelables are not written, so either getter can return null after a round trip.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.zav;

/**
 * 구글 로그인 요청 응답
 */
public final class SignInResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();

    /**
     * Package-private with no getter, so code outside the signin package reaches it only through
     * the parcel.
     */
    final int resultCodeValue;
    private final ConnectionResult connectionResult;
    private final zav resolvedAccount;

    SignInResponse(int resultCodeValue, ConnectionResult connectionResult, zav resolvedAccount) {
        this.resultCodeValue = resultCodeValue;
        this.connectionResult = connectionResult;
        this.resolvedAccount = resolvedAccount;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final zav getResolvedAccount() {
        return this.resolvedAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int flag = SafeParcelWriter.beginObjectHeader(parcel);

        SafeParcelWriter.writeInt(parcel, 1, this.resultCodeValue);
        // With writeNull false, a null connectionResult writes nothing for field 2.
        SafeParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.resolvedAccount, flags, false);

        SafeParcelWriter.finishObjectHeader(parcel, flag);
    }
}
