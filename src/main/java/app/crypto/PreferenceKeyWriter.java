/*
 * Writes one wrapped key into a SharedPreferences editor as a one-argument callback.
 * RsaWrappedKeyProvider builds it from an alias and Base64 text, and editPreferences passes the
 * editor to transform. transform stores the text under the preference name KeyNames derives from
 * the alias.
 */
package app.crypto;

import android.content.SharedPreferences;

import kotlin.Unit;

import app.callbacks.Transformer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PreferenceKeyWriter extends Lambda implements Transformer {
    final String alias;
    final String encodedKey;
    PreferenceKeyWriter(String alias, String encodedKey) {
        super(1);
        this.alias = alias;
        this.encodedKey = encodedKey;
    }

    public final void putEncodedKey(SharedPreferences.Editor editPref) {
        Intrinsics.checkNotNullParameter(editPref, "$this$edit");
        editPref.putString(RsaWrappedKeyProvider.KeyNames.preferenceKey(RsaWrappedKeyProvider.Companion2, this.alias), this.encodedKey);
    }

    @Override
    public Object transform(Object tran) {
        putEncodedKey((SharedPreferences.Editor) tran);
        return Unit.INSTANCE;
    }
}
