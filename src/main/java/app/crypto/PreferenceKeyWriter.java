package app.crypto;

import android.content.SharedPreferences;

import h9.w_2;

import app.callbacks.Transformer;
import w9.m_2;
import w9.n_2;

/**
 * Writes the Base64 key under the name loadWrappedKeyBytes reads. transform casts its argument to
 * an Editor, and anything else throws ClassCastException.
 */
final class PreferenceKeyWriter extends n_2 implements Transformer {
    final String alias;
    final String encodedKey;
    PreferenceKeyWriter(String alias, String encodedKey) {
        super(1);
        this.alias = alias;
        this.encodedKey = encodedKey;
    }

    public final void putEncodedKey(SharedPreferences.Editor editPref) {
        m_2.f(editPref, "$this$edit");
        editPref.putString(RsaWrappedKeyProvider.KeyNames.preferenceKey(RsaWrappedKeyProvider.Companion2, this.alias), this.encodedKey);
    }

    @Override
    public Object transform(Object tran) {
        putEncodedKey((SharedPreferences.Editor) tran);
        return w_2.a;
    }
}
