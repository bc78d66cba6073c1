/*
 * Transformer for id 2 that decrypts a hybrid-encrypted blob. An RSA public key built from a fixed
 * modulus and exponent unwraps an AES key, which then decrypts the CBC payload. transform returns
 * the plaintext, or an empty array when the payload is too short or AES decryption fails. Errors
 * from RSA setup or unwrapping propagate to the caller.
 */
package app.config;

import android.util.Base64;

import com.tm.util.DebugLog;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

final class RsaAesCodec implements Transformer {
    public static final RsaAesCodec INSTANCE;

    private RsaAesCodec() {
    }

    /**
     * Reads modulus and exponent as unsigned big-endian bytes (signum 1), decoded with Base64 flag
     * 2, which is Base64.NO_WRAP. On any failure it logs and returns null.
     */
    private final PublicKey getPublicKey() {
        try {
            BigInteger mod = new BigInteger(1, Base64.decode("7tydV3JxSRlo/yOCiCMi1v48udMGUw/wMQZm8LhlNAfSXv0JbIVHtgMETN+CKoec7oTwbWE5+0WuOn4+4y5qrhNSXbisHr9liBrk5c9cx+pJHYqQe7ECVWhJiCKihEhrWJ1Ick76VaBnG/JOTMNJaSP5OY57bl2r4PXqqaoEnmWvYu+NMr0oE2C/73bPFUiXisaBrOV0KhsprzIK4htPyX2Wz9ZTlZZmxCKmwB055dm0ZMAMbcH+kLgS1egyYVL+7OqcrgfnI48iPVYm8KZPo29d7FsACUqosq2cvDgL26aBjbr79t4y3dAK+daJqOGe6x8YpyN6yIzHSBpZrhMDvw==", 2));
            BigInteger exp = new BigInteger(1, Base64.decode("AQAB", 2));
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mod, exp));
        } catch (Exception e) {
            DebugLog.logError("IxneBex.Config", e);
            return null;
        }
    }

    // Layout: 256-byte RSA-wrapped AES key, 16-byte IV, then the AES/CBC payload.
    @Override // Transformer
    public byte[] transform(byte[] bArr) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(bArr, "bytes");
        byte[] bArr2 = new byte[256];
        // The input must hold at least 256 bytes; a shorter array makes arraycopy throw.
        System.arraycopy(bArr, 0, bArr2, 0, 256);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 4 is Cipher.UNWRAP_MODE, and key type 3 in unwrap is Cipher.SECRET_KEY, so the
        // first 256 bytes are turned back into an AES key.
        cipher.init(4, getPublicKey());
        Key key = cipher.unwrap(bArr2, "AES", 3);
        int length = bArr.length;
        // Needs at least one byte after the IV. A 304-byte blob passes and decrypts 32 bytes
        // starting at offset 272, while a blob of 272 bytes or fewer yields the empty array.
        if (length - 256 > 16) {
            try {
                Cipher cipher2 = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                Intrinsics.checkNotNullExpressionValue(cipher2, "getInstance(...)");
                byte[] bArr3 = new byte[16];
                System.arraycopy(bArr, 256, bArr3, 0, 16);
                // Mode 2 is Cipher.DECRYPT_MODE. A wrong key or bad padding throws in doFinal,
                // which the catch turns into the empty array.
                cipher2.init(2, key, new IvParameterSpec(bArr3));
                byte[] bArrDoFinal = cipher2.doFinal(bArr, 272, length - 272);
                Intrinsics.checkNotNullExpressionValue(bArrDoFinal, "doFinal(...)");
                return bArrDoFinal;
            } catch (Exception e) {
                DebugLog.logError("IxneBex.Config", e);
            }
        }
        return new byte[0];
    }

    @Override // Transformer
    public List getIds() {
        return kotlin.collections.CollectionsKt.listOf(2);
    }

    public kotlin.Pair[] getDescriptors() {
        return Transformer.TransformerUtils.createTransformers(this);
    }

    static {
        RsaAesCodec rsaAesCodec = new RsaAesCodec();
        INSTANCE = rsaAesCodec;
    }
}
