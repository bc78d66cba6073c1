/*
 * Transformer for ids 0 and 1. It runs DataCodec.applyCipherStream over the whole array with a
 * fixed seed and returns that same array, so the caller's input is changed in place.
 * RsaSignedCodec applies the same call and seed to its embedded AES key.
 */
package app.config;

import com.tm.util.DataCodec;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class PlainCodec implements Transformer {

    public static final PlainCodec INSTANCE = new PlainCodec();

    private PlainCodec() {
    }

    @Override // Transformer
    public byte[] transform(byte[] bArr) {
        Intrinsics.checkNotNullParameter(bArr, "bytes");
        DataCodec.applyCipherStream(bArr, 0, bArr.length, -8526607216885045059L);
        return bArr;
    }

    @Override // Transformer
    public List getIds() {
        return kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 1});
    }

    public kotlin.Pair[] getDescriptors() {
        return Transformer.TransformerUtils.createTransformers(this);
    }
}
