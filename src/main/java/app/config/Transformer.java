/*
 * Contract for a codec stage. transform turns an envelope body into plain bytes, and getIds lists
 * the envelope versions it handles. createTransformers pairs each id with the transformer so that
 * ConfigDecoder can build its version map.
 */
package app.config;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

interface Transformer {

    abstract class TransformerUtils {
        @NotNull
        public static Pair[] createTransformers(@NotNull Transformer transformer) {
            List ids = transformer.getIds();
            Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(ids, 10));
            Iterator it = ids.iterator();
            while (it.hasNext()) {
                destination.add(TuplesKt.to(Integer.valueOf(((Number) it.next()).intValue()), transformer));
            }
            return (Pair[]) ((List) destination).toArray(new Pair[0]);
        }
    }

    @NotNull
    byte[] transform(@NotNull byte[] input) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, NoSuchPaddingException;

    @NotNull
    List getIds();
}
