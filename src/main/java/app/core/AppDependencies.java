/*
 * Holds the app Context, a Retrofit client, SharedPreferences and a SelraNixChecker in static
 * fields, reached through the single INSTANCE. Each setter rejects null. Each getter returns the
 * stored value, or throws Kotlin's UninitializedPropertyAccessException naming the field if
 * nothing was stored. So every setter must run before the matching getter is first called.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.selranix.SelraNixChecker;
import retrofit2.Retrofit;

import kotlin.jvm.internal.Intrinsics;

public final class AppDependencies {
    public static final AppDependencies INSTANCE = new AppDependencies();
    public static final int VERSION = 8;
    /**
     * These fields are public and static, so code that writes them directly skips the setters'
     * null checks. A null written that way makes the matching getter throw.
     */
    public static Context appContext;
    public static Retrofit retrofit;
    public static SharedPreferences sharedPreferences;
    public static SelraNixChecker selraNixChecker;

    private AppDependencies() {}

    public final Context getAppContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        }
        // This call always throws, so the return below is never reached; the other three getters
        // follow the same pattern.
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        return null;
    }

    public final Retrofit getRetrofit() {
        Retrofit retrofit2 = retrofit;
        if (retrofit2 != null) {
            return retrofit2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("retrofit");
        return null;
    }

    public final SharedPreferences getSharedPreferences() {
        SharedPreferences sharedPreferences2 = sharedPreferences;
        if (sharedPreferences2 != null) {
            return sharedPreferences2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
        return null;
    }

    public final SelraNixChecker getSelraNixChecker() {
        SelraNixChecker selraNixChecker2 = selraNixChecker;
        if (selraNixChecker2 != null) {
            return selraNixChecker2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("selraNixChecker");
        return null;
    }

    public final void setAppContext(Context context) {
        // A null argument throws here, before the field is written, so the previously stored value
        // stays in place.
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        appContext = context;
    }

    public final void setRetrofit(Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(retrofit, "<set-?>");
        AppDependencies.retrofit = retrofit;
    }

    public final void setSharedPreferences(SharedPreferences sharedPreferences2) {
        Intrinsics.checkNotNullParameter(sharedPreferences2, "<set-?>");
        sharedPreferences = sharedPreferences2;
    }

    public final void setSelraNixChecker(SelraNixChecker selraNixChecker2) {
        Intrinsics.checkNotNullParameter(selraNixChecker2, "<set-?>");
        selraNixChecker = selraNixChecker2;
    }
}
