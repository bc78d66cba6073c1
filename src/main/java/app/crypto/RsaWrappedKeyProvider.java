/*
 * Provides AES keys without keeping symmetric keys in the keystore. A random AES key is made in
 * memory, encrypted with the public half of an RSA pair held in the AndroidKeyStore under the same
 * alias, and saved Base64-encoded in shared preferences. getOrCreateKey checks whether that
 * preference exists: if it does, unwrapKey decrypts it with the RSA private key; otherwise
 * generateWrappedKey makes and stores a new key. getOrCreatePrivateKeyEntry creates the RSA pair
 * lazily on the first wrap or unwrap. The alias names both the keystore entry and, with the
 * KeyNames prefix, the preference.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import app.callbacks.Transformer;
import app.store.PreferencesHolder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RsaWrappedKeyProvider extends KeyProvider {
    public static final KeyNames Companion2 = new KeyNames(null);
    private final Context context;
    private final SharedPreferences prefs;
    private final String transformation;

    public RsaWrappedKeyProvider(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Preferences come from the shared PreferencesHolder rather than the passed context, so
        // wrapped keys are stored there.
        this.prefs = PreferencesHolder.INSTANCE.getSharedPreferences();
        this.transformation = "AES/GCM/NoPadding";
    }
    /**
     * The key is wrapped and stored before it is returned, so a failure while wrapping leaves no
     * preference entry and the next call generates again. randomBytes(256) yields 32 bytes, a
     * 256-bit key.
     */
    private final SecretKey generateWrappedKey(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] randomBytes = randomBytes(256);
        Cipher rsaEnCipher = createWrapCipher(str);
        byte[] doFinal = rsaEnCipher.doFinal(randomBytes);
        Intrinsics.checkNotNull(doFinal);
        storeWrappedKey(str, doFinal);
        return new SecretKeySpec(randomBytes, "AES");
    }
    private final void generateRsaKeyPair(String str) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        Calendar gregorianCalendar = new GregorianCalendar();
        GregorianCalendar gregorianCalendar2 = new GregorianCalendar();
        gregorianCalendar2.add(1, 100);
        // The certificate subject is CN= followed by the alias, with serial number 1, valid from
        // the current time to the second calendar's time.
        KeyPairGeneratorSpec build = new KeyPairGeneratorSpec.Builder(this.context).setAlias(str).setSubject(new X500Principal("CN=" + str)).setSerialNumber(BigInteger.ONE).setStartDate(gregorianCalendar.getTime()).setEndDate(gregorianCalendar2.getTime()).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        instance.initialize(build);
        instance.generateKeyPair();
    }
    /**
     * The block fills the editor before apply, which commits the change in memory at once and
     * writes it to disk asynchronously.
     */
    private final void editPreferences(SharedPreferences sharedPreferences, Transformer block) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Intrinsics.checkNotNull(edit);
        block.transform(edit);
        edit.apply();
    }
    private final byte[] randomBytes(int i) {
        // The argument is in bits: 256 / 8 gives a 32-byte array filled by a new SecureRandom.
        byte[] bArr = new byte[(i / 8)];
        new SecureRandom().nextBytes(bArr);
        return bArr;
    }
    private final SecretKey unwrapKey(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] loadWrappedKeyBytes = loadWrappedKeyBytes(str);
        Cipher createUnwrapCipher = createUnwrapCipher(str);
        // The RSA decryption yields the raw 32 key bytes that generateWrappedKey stored, rebuilt
        // here as an AES key spec.
        return new SecretKeySpec(createUnwrapCipher.doFinal(loadWrappedKeyBytes), "AES");
    }
    private final Cipher createUnwrapCipher(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Unwrapping needs the private key, while wrapping uses only the public key from the
        // entry's certificate. Both go through getOrCreatePrivateKeyEntry, so whichever runs first
        // creates the pair.
        instance.init(2, getOrCreatePrivateKeyEntry(str).getPrivateKey());
        Intrinsics.checkNotNullExpressionValue(instance, "apply(...)");
        return instance;
    }
    private final Cipher createWrapCipher(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance.init(1, getOrCreatePrivateKeyEntry(str).getCertificate().getPublicKey());
        Intrinsics.checkNotNullExpressionValue(instance, "apply(...)");
        return instance;
    }
    private final KeyStore.PrivateKeyEntry getOrCreatePrivateKeyEntry(String str) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException {
        KeyStore.Entry privateKeyEntry;
        // A key pair is generated only when the alias is absent. An existing alias holding another
        // entry type is not replaced and leads to the IllegalStateException below.
        if (!getKeyStore().containsAlias(str)) {
            generateRsaKeyPair(str);
        }
        KeyStore.Entry entry = getKeyStore().getEntry(str, null);
        boolean z = entry instanceof KeyStore.PrivateKeyEntry;
        privateKeyEntry = entry;
        if (!z) {
            privateKeyEntry = null;
        }
        if (privateKeyEntry != null) {
            return (KeyStore.PrivateKeyEntry) privateKeyEntry;
        }
        throw new IllegalStateException("generation of key failed");
    }
    private final byte[] loadWrappedKeyBytes(String str) {
        // The text is decoded with the same Base64 flags that storeWrappedKey used to encode it.
        String string = this.prefs.getString(KeyNames.preferenceKey(Companion2, str), null);
        if (string != null) {
            return Base64.decode(string, 0);
        }
        // Missing key text is reported as IllegalArgumentException rather than returned as a null
        // key.
        throw new IllegalArgumentException("Secret key not found");
    }
    private final void storeWrappedKey(String str, byte[] bArr) {
        final String encoded = Base64.encodeToString(bArr, 0);
        // The callback writes the text under the prefixed alias, and editPreferences applies the
        // edit.
        editPreferences(this.prefs, new PreferenceKeyWriter(str, encoded));
    }

    @Override
    public SecretKey getOrCreateKey(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(str, "alias");
        // Whether the preference entry exists, not whether the keystore alias exists, decides
        // between unwrapping and generating.
        if (this.prefs.contains(KeyNames.preferenceKey(Companion2, str))) {
            return unwrapKey(str);
        }
        return generateWrappedKey(str);
    }
    @Override
    public String getTransformation() {
        return this.transformation;
    }
    @Override
    public GCMParameterSpec createParameterSpec(byte[] bArr) {
        // Uses the same 128-bit tag length as the keystore AES provider, so KeyCipher treats both
        // providers alike.
        return new GCMParameterSpec(128, bArr);
    }


    public static final class KeyNames {
        public KeyNames(DefaultConstructorMarker marker) {
            this();
        }

        private KeyNames() {
        }
        /**
         * Static entry point used by this class and PreferenceKeyWriter; for example, alias "main"
         * maps to "KEY_main".
         */
        public static String preferenceKey(KeyNames companion, String str) {
            return companion.buildKeyName(str);
        }


        private final String buildKeyName(String str) {
            return "KEY_" + str;
        }
    }
}
