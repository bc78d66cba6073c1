/*
 * Binder interface whose single callback receives a decoded SignInResponse.
 */
package signin;

import android.os.IInterface;

/**
 * 로그인 응답 처리
 * */
public interface SignInCallbacks extends IInterface {
    void onSignInResponse(SignInResponse response);
}
