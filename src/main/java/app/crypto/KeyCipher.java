/*
 * Encrypts and decrypts byte arrays with a key named by an alias, choosing the key source once at
 * construction through KeyProvider.Companion.create. encrypt gets the key from the provider and
 * lets the cipher produce the IV. It then prepends a one-byte IV length and the IV to the
 * ciphertext. decrypt splits that layout apart and initialises a cipher with the provider's
 * parameter spec for the same IV. Both directions must use the same alias, since each call
 * resolves the key again through getOrCreateKey, which creates a new key when none exists.
 */
package app.crypto;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.jvm.internal.Intrinsics;

public final class KeyCipher {
    private final KeyProvider keyProvider;//实现类是AesKeyStoreProvider或RsaWrappedKeyProvider，由Android版本决定

    /**
     * The provider is fixed for the lifetime of this object; creating it loads the keystore, so
     * keystore failures surface from this constructor.
     */
    public KeyCipher(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.keyProvider = KeyProvider.Companion.create(context);
    }

    //使用keyAlias对应的密钥和iv创建解密用的Cipher对象
    private Cipher createDecryptCipher(
            String keyAlias,byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // With GCM, decryption also verifies the authentication tag, so doFinal fails if the key,
        // IV or data differ from those used at encryption.
        AlgorithmParameterSpec spec = keyProvider.createParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(keyProvider.getTransformation());//getTransformation返回"AES/GCM/NoPadding"
        cipher.init(2, keyProvider.getOrCreateKey(keyAlias), spec);//2即Cipher.DECRYPT_MODE
        Intrinsics.checkNotNullExpressionValue(cipher, "apply(...)");
        return cipher;
    }

    private Cipher createEncryptCipher(String keyAlias)  // 创建一个用于加密的Cipher对象
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(this.keyProvider.getTransformation());//调用keyProvider.getTransformation()获取加密算法和填充方式。
        // No IV is passed here, so the cipher supplies one during init; encrypt reads it back with
        // getIV to store it next to the ciphertext.
        cipher.init(1, this.keyProvider.getOrCreateKey(keyAlias));// 1即Cipher.ENCRYPT_MODE，使用getOrCreateKey获取或创建密钥。
        Intrinsics.checkNotNullExpressionValue(cipher, "apply(...)");
        return cipher;
    }

    public final byte[] encrypt(byte[] data, String keyAlias)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {// 结果格式：[IV长度(1字节)][IV][密文]
        Intrinsics.checkNotNullParameter(data, "bytes");
        Intrinsics.checkNotNullParameter(keyAlias, "keyAlias");
        Cipher enCipher = this.createEncryptCipher(keyAlias);// 创建一个用于加密的Cipher对象
        byte[] cipherText = enCipher.doFinal(data);// 使用加密器对数据进行加密
        // The header keeps the IV length in a single byte, so the format holds only IV lengths
        // that fit in one byte.
        byte[] ivSize = new byte[]{(byte) enCipher.getIV().length};      //IV长度作为前缀
        byte[] iv = enCipher.getIV();
        Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
        // Example: a 12-byte IV and 20 bytes of doFinal output give a 33-byte result. Byte 0 holds
        // 12, bytes 1 to 12 hold the IV, and bytes 13 to 32 hold the ciphertext with its tag.
        iv = kotlin.collections.ArraysKt.plus(ivSize, iv);//先将ivSize与iv拼接起来
        Intrinsics.checkNotNull(cipherText);
        return kotlin.collections.ArraysKt.plus(iv, cipherText);//再与密文拼接，返回最终结果
    }

    public final byte[] decrypt(byte[] data, String keyAlias) //data格式同encrypt的返回值
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {  // 使用解密器对数据进行解密
        Intrinsics.checkNotNullParameter(data, "bytes");
        Intrinsics.checkNotNullParameter(keyAlias, "keyAlias");
        // first throws NoSuchElementException on an empty array, so empty input fails before any
        // cipher work.
        byte ivLength = kotlin.collections.ArraysKt.first(data);//第1字节为IV长度
        // IntRange includes both ends, so a length byte of 12 selects indices 1 through 12,
        // exactly the IV that encrypt wrote.
        byte[] iv = kotlin.collections.ArraysKt.sliceArray(
                data, new kotlin.ranges.IntRange(1, ivLength));//第1到ivLength字节为IV
        byte[] byteStrArr = kotlin.collections.ArraysKt.sliceArray(
                data,kotlin.ranges.RangesKt.until((ivLength + 1), data.length) // IV之后的部分为密文
        );
        // The key is looked up by alias again here and must be the one that encrypted the data, or
        // doFinal rejects the tag.
        Cipher decrypt = createDecryptCipher(keyAlias, iv);
        byte[] AES_decrypted_bytes = decrypt.doFinal(byteStrArr);
        Intrinsics.checkNotNullExpressionValue(AES_decrypted_bytes, "doFinal(...)");
        return AES_decrypted_bytes;
    }
}
