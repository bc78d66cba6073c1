/*
 * Supplies AES-256 keys held in the Android keystore for GCM encryption, along with the matching
 * transformation and parameter spec. getOrCreateKey looks up the alias in the keystore inherited
 * from KeyProvider. It calls generateAesKey only when no secret-key entry is found, so the first
 * call for an alias creates the key and later calls reuse it. KeyCipher uses createParameterSpec
 * and getTransformation to build ciphers for these keys.
 */
package app.crypto;

import android.security.keystore.KeyGenParameterSpec;

import com.tm.monitoring.RoMonitor;

import runtime.InternalRuntimeException;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AesKeyStoreProvider extends KeyProvider {
    public static final Companion Companion3 = new Companion(null);

    /**
     * Builds a keystore spec for the alias that allows GCM with no padding, needs no user
     * authentication and requires randomized encryption, so encryption uses an IV chosen by the
     * keystore rather than the caller. The AndroidKeyStore provider then generates the key under
     * that alias. Each call also logs an info-level exception to RoMonitor.
     */
    private SecretKey generateAesKey(String str) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        RoMonitor.logException(new InternalRuntimeException("INFO - New AES key generated."));
        NoOpHook.invoke();
        KeyGenParameterSpec.Builder createBuilder = KeyGenSpecFactory.createBuilder(str, 3);
        createBuilder.setBlockModes("GCM");
        createBuilder.setEncryptionPaddings("NoPadding");
        createBuilder.setUserAuthenticationRequired(false);
        createBuilder.setRandomizedEncryptionRequired(true);
        createBuilder.setKeySize(256);
        KeyGenParameterSpec build = createBuilder.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        KeyGenerator instance = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        instance.init(build);
        SecretKey generateKey = instance.generateKey();
        Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
        return generateKey;
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }

    //从AndroidKeyStore取出keyName对应的AES密钥，不存在则生成新的
    @Override
    public SecretKey getOrCreateKey(String keyName) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException {
        Intrinsics.checkNotNullParameter(keyName, "alias");
        // getEntry is called with no protection parameter. A missing alias yields null, and the
        // next lines discard an entry of another type, so both cases end in generating a new key
        // under the same alias.
        KeyStore.Entry entry = getKeyStore().getEntry(keyName, null);
        SecretKey secretKey = null;
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            entry = null;
        }
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)entry;
        if (secretKeyEntry != null) {
            secretKey = secretKeyEntry.getSecretKey();
        }
        return secretKey != null ? secretKey : generateAesKey(keyName);
    }
    @Override
    public AlgorithmParameterSpec createParameterSpec(byte[] bArr) {
        // 128 is the GCM authentication tag length in bits; the byte array is the IV taken from
        // the stored message.
        return new GCMParameterSpec(128, bArr);
    }
    @Override
    public String getTransformation() {
        return "AES/GCM/NoPadding";
    }
}
