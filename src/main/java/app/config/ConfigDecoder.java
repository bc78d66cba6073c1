/*
 * Turns a Base64 config envelope into a JSONObject. The envelope parser splits the decoded bytes
 * into a 4-byte header, holding version and flags, and a body. decodeWith checks the version
 * against the caller's allowed list, runs the Transformer registered for that version in the
 * static decoders map, and gunzips the result when the compressed flag is set. decodeOrEmpty wraps
 * this so that exceptions are logged and give an empty JSONObject. decode accepts only
 * RsaSignedCodec ids, while decodeWithDefaults and decodeDefault also accept Plain and RsaAes ids.
 */
package app.config;

import android.util.Base64;

import com.tm.monitoring.RoMonitor;

import kotlin.NotImplementedError;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SpreadBuilder;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class ConfigDecoder {

    @NotNull
    public static final ConfigDecoder INSTANCE = new ConfigDecoder();

    /**
     * Maps each codec version id to the Transformer that handles it. It is built once in the
     * static initializer from every codec's descriptor pairs.
     */
    @NotNull
    private static final Map decoders;

    @NotNull
    public static final JSONObject decode(@Nullable byte[] data) {
        // Only RsaSignedCodec versions pass here, so an envelope with a plain or RSA-AES version
        // decodes to an empty object.
        return INSTANCE.decodeOrEmpty(data, RsaSignedCodec.INSTANCE.getIds());
    }

    @NotNull
    public static final JSONObject decodeWithDefaults(@Nullable byte[] data) {
        return INSTANCE.decodeOrEmpty(data, CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) PlainCodec.INSTANCE.getIds(), (Iterable) RsaAesCodec.INSTANCE.getIds()), (Iterable) RsaSignedCodec.INSTANCE.getIds()));
    }

    private ConfigDecoder() {
    }

    static {
        SpreadBuilder spreadBuilder = new SpreadBuilder(3);
        spreadBuilder.addSpread(PlainCodec.INSTANCE.getDescriptors());
        spreadBuilder.addSpread(RsaAesCodec.INSTANCE.getDescriptors());
        spreadBuilder.addSpread(RsaSignedCodec.INSTANCE.getDescriptors());
        // If two codecs listed the same id, toMap keeps the later pair, so the RsaSignedCodec
        // entry would win.
        decoders = MapsKt.toMap((Pair[]) spreadBuilder.toArray(new Pair[spreadBuilder.size()]));
    }

    @NotNull
    public final JSONObject decodeDefault(@Nullable byte[] data) {
        return decodeOrEmpty(data, CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) PlainCodec.INSTANCE.getIds(), (Iterable) RsaAesCodec.INSTANCE.getIds()), (Iterable) RsaSignedCodec.INSTANCE.getIds()));
    }

    private final JSONObject decodeOrEmpty(byte[] data, List allowedVersions) {
        try {
            if (data != null) {
                // The decoded bytes are read as UTF-8 JSON. When decodeWith returns empty bytes,
                // the string is empty, JSONObject rejects it, and the catch below returns an empty
                // object.
                return new JSONObject(new String(decodeWith(data, allowedVersions), Charsets.UTF_8));
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        // Reached on null data or on any caught exception, so callers get an object, never null.
        return new JSONObject();
    }

    public static final class ConfigEnvelope {

        @NotNull
        private final byte[] body;
        private final int flags;

        @NotNull
        public static final EnvelopeParser parser = new EnvelopeParser(null);
        private final int version;

        public static final class EnvelopeParser {
            private EnvelopeParser() {
            }

            public EnvelopeParser(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            /**
             * Combines up to four bytes big-endian, most significant first. If the array ends
             * early there are fewer shifts, so the value is smaller.
             */
            private final int readInt(byte[] data, int start) {
                int result = 0;
                for (int index = 0; index < 4 && index + start < data.length; index++) {
                    result = (result << 8) | (data[index] & 255);
                }
                return result;
            }

            @NotNull
            public final ConfigEnvelope parse(@NotNull byte[] bytes) {
                Intrinsics.checkNotNullParameter(bytes, "bytes");
                boolean isEmpty = true;
                int flags = 0;
                byte[] body = new byte[0];
                // Stays -1 for empty input or for a header with its top bit set.
                int versionRaw = -1;
                if (bytes.length != 0) {
                    isEmpty = false;
                }
                if (!isEmpty) {
                    // Decoded with flag 2, Base64.NO_WRAP.
                    byte[] decoded = Base64.decode(bytes, 2);
                    // Input that decodes to fewer than four bytes makes the header copy throw, and
                    // decodeOrEmpty catches that.
                    int length = decoded.length - 4;
                    byte[] header = new byte[4];
                    System.arraycopy(decoded, 0, header, 0, 4);
                    // Header: low 16 bits hold the codec version, high 16 bits the flags.
                    int headerValue = readInt(header, 0);
                    if (headerValue >= 0) {
                        versionRaw = headerValue & 65535;
                        // Example: header 0x00010002 gives version 2 and flags 1, which means
                        // compressed. A version outside 1..3 is kept, but its flags are forced to
                        // 0.
                        if (1 <= versionRaw && versionRaw < 4) {
                            flags = (headerValue & (-65536)) >> 16;
                        } else {
                            flags = 0;
                        }
                    }
                    byte[] body2 = new byte[length];
                    System.arraycopy(decoded, 4, body2, 0, length);
                    body = body2;
                }
                return new ConfigEnvelope(flags, versionRaw, body);
            }
        }

        public ConfigEnvelope(int flags, int version, @NotNull byte[] body) {
            Intrinsics.checkNotNullParameter(body, "body");
            this.flags = flags;
            this.version = version;
            this.body = body;
        }

        @NotNull
        public final byte[] getBody() {
            return this.body;
        }

        public final int getVersion() {
            return this.version;
        }

        public final boolean isCompressed() {
            // Only bit 0 of the flags is read.
            return (this.flags & 1) != 0;
        }
    }

    private final byte[] decodeWith(byte[] data, List allowedVersions) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, NoSuchPaddingException {
        ConfigEnvelope envelope = ConfigEnvelope.parser.parse(data);
        // An empty body or a version not in the allowed list gives empty bytes, which
        // decodeOrEmpty turns into an empty object.
        if (envelope.getBody().length == 0 || !allowedVersions.contains(Integer.valueOf(envelope.getVersion()))) {
            return new byte[0];
        }
        Transformer transformer = (Transformer) decoders.get(Integer.valueOf(envelope.getVersion()));
        if (transformer == null) {
            // A version that is allowed but has no registered transformer throws
            // NotImplementedError. That is an Error, so decodeOrEmpty's catch of Exception does
            // not stop it.
            throw new NotImplementedError();
        }
        byte[] transformed = transformer.transform(envelope.getBody());
        // Decompression runs after the transform, so the compressed flag applies to the
        // transformed bytes.
        return envelope.isCompressed() ? com.tm.util.DataCodec.gzipUncompress(transformed) : transformed;
    }
}
