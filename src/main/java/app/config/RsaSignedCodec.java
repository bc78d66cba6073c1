/*
 * Transformer for id 3 that first verifies a SHA256withRSA signature with a fixed public key and
 * only then decrypts. The embedded AES key goes through the same DataCodec.applyCipherStream seed
 * that PlainCodec uses before it becomes a SecretKeySpec. transform returns the plaintext, or an
 * empty array when the signature fails, the payload is too short, or AES decryption fails. Errors
 * from signature setup propagate to the caller.
 */
package app.config;

import android.util.Base64;

import com.tm.util.DataCodec;
import com.tm.util.DebugLog;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class RsaSignedCodec implements Transformer {
    public static final RsaSignedCodec INSTANCE;

    private RsaSignedCodec() {
    }

    /**
     * Builds the same RSA key as RsaAesCodec, from unsigned big-endian bytes. On any failure it
     * logs and returns null.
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

    // Layout: 256-byte signature over the rest, 32-byte encoded AES key, 16-byte IV, then the AES/CBC payload.
    @Override // Transformer
    public byte[] transform(byte[] bArr) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Intrinsics.checkNotNullParameter(bArr, "bytes");
        int length = bArr.length;
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(getPublicKey());
        // The signature covers everything after the first 256 bytes: the key, the IV and the
        // payload. Changing any byte there fails verification.
        signature.update(bArr, 256, length - 256);
        // On verification failure, nothing is decrypted and the method falls through to the empty
        // array.
        if (signature.verify(bArr, 0, 256)) {
            byte[] bArr2 = new byte[32];
            System.arraycopy(bArr, 256, bArr2, 0, 32);
            // Transforms only the copied 32 bytes, so the input array stays unchanged. The 32
            // bytes then serve as an AES-256 key.
            DataCodec.applyCipherStream(bArr2, 0, 32, -8526607216885045059L);
            SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, "AES");
            // Counts the payload bytes after the 256-byte signature and the 48 bytes of key and
            // IV. For example, a 352-byte blob gives 352 - 256 - 48 = 48 payload bytes at offset
            // 304; a blob of 304 bytes or fewer gives the empty array.
            int i = (length - 256) - 48;
            if (i > 0) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                    byte[] bArr3 = new byte[16];
                    // The IV sits at offsets 288 to 303, right after the 32 key bytes.
                    System.arraycopy(bArr, 288, bArr3, 0, 16);
                    cipher.init(2, secretKeySpec, new IvParameterSpec(bArr3));
                    byte[] bArrDoFinal = cipher.doFinal(bArr, 256 + 48, i);
                    Intrinsics.checkNotNullExpressionValue(bArrDoFinal, "doFinal(...)");
                    return bArrDoFinal;
                } catch (Exception e) {
                    DebugLog.logError("IxneBex.Config", e);
                }
            }
        }
        return new byte[0];
    }

    @Override // Transformer
    public List getIds() {
        return kotlin.collections.CollectionsKt.listOf(3);
    }

    public kotlin.Pair[] getDescriptors() {
        return Transformer.TransformerUtils.createTransformers(this);
    }

    static {
        RsaSignedCodec rsaSignedCodec = new RsaSignedCodec();
        INSTANCE = rsaSignedCodec;
    }
}
