package signin;

import android.os.Parcel;
import android.os.Parcelable;

import z2.h0_2;

/**
 * 구글 로그인 요청 응답
 */
public final class SignInResponse extends a3.a_2 {
    /**
     * The field numbers written in writeToParcel (1 code, 2 connection result, 3 account) must
     * match SignInResponseCreator.
     */
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();

    final int resultCodeValue;
    private final w2.a_2 connectionResult;
    private final h0_2 resolvedAccount;

    SignInResponse(int resultCodeValue, w2.a_2 connectionResult, h0_2 resolvedAccount) {
        this.resultCodeValue = resultCodeValue;
        this.connectionResult = connectionResult;
        this.resolvedAccount = resolvedAccount;
    }

    /**
     * Null when the parcel had no field 2. getResolvedAccount is likewise null without field 3.
     */
    public final w2.a_2 getConnectionResult() {
        return this.connectionResult;
    }

    public final h0_2 getResolvedAccount() {
        return this.resolvedAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int flag = a3.c_2.a(parcel);

        a3.c_2.j(parcel, 1, this.resultCodeValue);
        a3.c_2.n(parcel, 2, this.connectionResult, flags, false);
        a3.c_2.n(parcel, 3, this.resolvedAccount, flags, false);

        a3.c_2.b(parcel, flag);
    }
}
