/*
 * Defines the key source used by KeyCipher. Each subclass supplies keys by alias, the cipher
 * transformation and the parameter spec built from an IV. The base constructor loads the
 * AndroidKeyStore, which subclasses read through getKeyStore. Companion.create picks the subclass
 * from the running API level, and rethrowUnchecked lets checked exceptions from loading the
 * keystore leave the constructor undeclared.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class KeyProvider {// 密钥提供者的抽象基类，持有已加载的AndroidKeyStore
    public static final Companion Companion = new Companion(null);
    private final KeyStore keyStore;

    public abstract AlgorithmParameterSpec createParameterSpec(byte[] iv);
    public abstract SecretKey getOrCreateKey(String alias) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
    public abstract String getTransformation();

    public KeyProvider() {
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initialises the AndroidKeyStore with no input stream or password, which
            // must happen before entries can be read.
            instance.load(null);
            Intrinsics.checkNotNullExpressionValue(instance, "apply(...)");
            this.keyStore = instance;
        } catch (Throwable th) {
            // rethrowUnchecked always throws, so this throw never runs. It only shows the compiler
            // that the block ends here, which keeps the final field assigned on every normal path.
            throw rethrowUnchecked(th);
        }
    }
    public final KeyStore getKeyStore() {
        return this.keyStore;
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
        public final KeyProvider create(Context ctx) { //判断Android版本号VERSION.SDK_INT，用AesKeyStoreProvider还是RsaWrappedKeyProvider
            Intrinsics.checkNotNullParameter(ctx, "context");
            // Only the RSA-wrapped variant takes the context, which it needs to build key pair
            // specs.
            return Build.VERSION.SDK_INT >= 23 ? new AesKeyStoreProvider() : new RsaWrappedKeyProvider(ctx);
        }

    }

    // 将受检异常原样抛出，无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // At the call site T is inferred as RuntimeException, so callers need no throws clause.
        // Erasure means the cast checks nothing at run time, and the original exception propagates
        // unwrapped.
        throw (T) th;
    }
}
