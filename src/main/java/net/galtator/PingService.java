/*
 * Declares an asynchronous ping service and the value types it produces. ping takes a Kotlin
 * Continuation and returns Object, the shape of a coroutine suspend call. pingInterval returns a
 * Flow of PingStatus values, each pairing the target address and packet counters with one
 * PingResult. PingDefaults lets callers leave out trailing arguments by setting mask bits that
 * swap in fixed values before delegating to the same PingService. PingResult splits into
 * SuccessResult and the PingError family of timeout, I/O and error-reply results, and
 * PingException gives a parallel family of throwable failures.
 */
package net.galtator;

import android.net.Network;

import java.net.InetAddress;

/**
 * 특정 ip에 대해 비동기적으로 ping 요청을 수행
 */
public interface PingService {

    /**
     * As with any Kotlin suspend function seen from Java, the Object return is either the finished
     * result or the suspension marker, in which case the answer arrives later through
     * continuation.
     */
    Object ping(String host, long timeoutMs, int packetSize, Network network, kotlin.coroutines.Continuation continuation);

    /**
     * count is a boxed Integer so it can be null, which is what PingDefaults passes when mask bit
     * 2 is set; network can likewise be null.
     */
    kotlinx.coroutines.flow.Flow<PingStatus> pingInterval(String host, Integer count, long timeoutMs, int packetSize, long intervalMs, Network network);

    /**
     * Static helpers that fill in omitted arguments: each set bit in mask replaces one parameter
     * with a fixed value, and the remaining parameters are forwarded unchanged to the given
     * PingService.
     */
    public static abstract class PingDefaults {
        public static Object ping(
            PingService pingService,
            String host,
            long timeoutMs,
            int packetSize,
            Network network,
            kotlin.coroutines.Continuation continuation,
            int mask,
            Object object
        ) {
            // Any non-null object is rejected with UnsupportedOperationException before defaults
            // are applied, so callers must pass null here.
            if(object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ping");
            }

            // Bit 2 selects timeoutMs 1000, bit 4 packetSize 56 and bit 8 a null network, while
            // host is always passed through. Example: mask 6 gives timeoutMs 1000 and packetSize
            // 56 but keeps the caller's network.
            return pingService.ping(host, (mask & 2) != 0 ? 1000 : timeoutMs, (mask & 4) != 0 ? 56 : packetSize, (mask & 8) != 0 ? null : network, continuation);
        }

        public static kotlinx.coroutines.flow.Flow<PingStatus> pingInterval(
            PingService pingService,
            String host,
            Integer count,
            long timeoutMs,
            int packetSize,
            long intervalMs,
            Network network,
            int mask,
            Object object
        ) {
            // Same guard as ping: only a null object is accepted.
            if(object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: pingInterval");
            }

            // Bits map to parameters in order: 2 nulls count, 4 sets timeoutMs 1000, 8 sets
            // packetSize 56, 16 sets intervalMs 1000, and 0x20 nulls network. Example: mask 0x3E
            // keeps only host from the caller, giving count null, both times 1000, packetSize 56
            // and no network.
            return pingService.pingInterval(host, ((mask & 2) != 0 ? null : count), (mask & 4) != 0 ? 1000 : timeoutMs, ((mask & 8) != 0 ? 56 : packetSize), ((mask & 16) != 0 ? 1000 : intervalMs), ((mask & 0x20) != 0 ? null : network));
        }
    }


    /**
     * Kind of ICMP error reply.
     */
    enum PingErrorType {
        DESTINATION_UNREACHABLE,
        TIME_EXCEEDED,
        UNKNOWN
    }


    /**
     * Base for ping failures whose no-argument constructor is private. Subclasses reach it through
     * the public constructor that takes a DefaultConstructorMarker, and each one shown passes null
     * for that marker.
     */
    static abstract class PingException extends Exception {
        public PingException(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private PingException() {
        }

        /**
         * Failure carrying only a message. getMessage returns the stored field, because the
         * Throwable constructor reached through the base class is the one without a message.
         */
        public static final class PingMessageException extends PingException {
            private final String message;

            public PingMessageException(String message) {
                super(null);
                // Throws from the Kotlin null check if message is null, so getMessage never
                // returns null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
                this.message = message;
            }

            @Override
            public String getMessage() {
                return this.message;
            }
        }

        /**
         * Failure with a message and an optional cause. getCause returns this class's own field,
         * so Throwable's built-in cause slot is not consulted.
         */
        public static final class PingErrorException extends PingException {
            private final String message;
            private final Throwable cause;

            /**
             * Entry point for an omitted cause: when mask bit 2 is set the cause becomes null,
             * otherwise the given cause is kept.
             */
            public PingErrorException(String message, Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(message, ((mask & 2) != 0 ? null : cause));
            }

            @Override
            public Throwable getCause() {
                return this.cause;
            }

            @Override
            public String getMessage() {
                return this.message;
            }

            /**
             * cause may be null; only message is null-checked.
             */
            public PingErrorException(String message, Throwable cause) {
                super(null);

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
                this.message = message;
                this.cause = cause;
            }
        }

        /**
         * Same shape as PingErrorException: a message plus an optional cause, both returned from
         * this class's own fields.
         */
        public static final class PingFailedException extends PingException {
            private final String message;
            private final Throwable cause;

            /**
             * Mask bit 2 replaces cause with null, mirroring PingErrorException.
             */
            public PingFailedException(String message, Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(message, ((mask & 2) != 0 ? null : cause));
            }

            @Override
            public Throwable getCause() {
                return this.cause;
            }

            @Override
            public String getMessage() {
                return this.message;
            }

            public PingFailedException(String message, Throwable cause) {
                super(null);

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
                this.message = message;
                this.cause = cause;
            }
        }

    }


    /**
     * 핑에 대한 각 응답을 나타냄
     */
    public static abstract class PingResult {
        /**
         * Public constructor that takes a DefaultConstructorMarker and delegates to the private
         * no-argument one; every subclass shown calls it with null.
         */
        public PingResult(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private PingResult() {
        }

        /**
         * 성공적인 핑 요청의 결과 캡쳐
         */
        public static final class SuccessResult extends PingResult {
            /**
             * Sequence number of this echo. It is compared first in equals and folded first into
             * hashCode.
             */
            private final int sequenceNumber;

            /**
             * 핑에 보낸 총바이트
             */
            private final int packetSize;
            /**
             * 응답패킷의 대기시간
             */
            private final long ms;
            /**
             * 현재 시스템 시간(ms)
             */
            private final long timestampStartMs;

            /**
             * 시스템 시간 응답 경과후(ms)
             */
            private final long timestampEndMs;

            /**
             * 나노초 정밀도로 시스템 시간을 나타냄
             */
            private final long timestampStartNs;

            /**
             * 응답이 경과한 후 나노초 정밀도로 시스템 클록 시간을 나타냄
             */
            private final long timestampEndNs;

            /**
             * Stores the seven values as given. Nothing checks that end timestamps follow start
             * timestamps or that ms matches their difference.
             */
            public SuccessResult(int sequenceNumber, int packetSize, long ms, long timestampStartMs, long timestampEndMs, long timestampStartNs, long timestampEndNs) {
                super(null);

                this.sequenceNumber = sequenceNumber;
                this.packetSize = packetSize;
                this.ms = ms;
                this.timestampStartMs = timestampStartMs;
                this.timestampEndMs = timestampEndMs;
                this.timestampStartNs = timestampStartNs;
                this.timestampEndNs = timestampEndNs;
            }


            public final long getMs() {
                return this.ms;
            }

            public final int getPacketSize() {
                return this.packetSize;
            }

            public final long getTimestampEndMs() {
                return this.timestampEndMs;
            }

            public final long getTimestampEndNs() {
                return this.timestampEndNs;
            }

            public final long getTimestampStartMs() {
                return this.timestampStartMs;
            }

            public final long getTimestampStartNs() {
                return this.timestampStartNs;
            }

            /**
             * Two results are equal only when all seven fields match. Because of the instanceof
             * check, a SuccessResult never equals a PingError.
             */
            @Override
            public boolean equals(Object other) {
                if(this == other) {
                    return true;
                }
                if(!(other instanceof SuccessResult)) {
                    return false;
                }
                if(this.sequenceNumber != ((SuccessResult)other).sequenceNumber) {
                    return false;
                }
                if(this.packetSize != ((SuccessResult)other).packetSize) {
                    return false;
                }
                if(this.ms != ((SuccessResult)other).ms) {
                    return false;
                }
                if(this.timestampStartMs != ((SuccessResult)other).timestampStartMs) {
                    return false;
                }
                if(this.timestampEndMs != ((SuccessResult)other).timestampEndMs) {
                    return false;
                }
                if(this.timestampStartNs != ((SuccessResult)other).timestampStartNs) {
                    return false;
                }
                return this.timestampEndNs == ((SuccessResult)other).timestampEndNs ? true : false;
            }

            /**
             * Folds the fields in declaration order with multiplier 31, wrapping on int overflow.
             * Example: sequenceNumber 1, packetSize 56 and all longs 0 give 87 times 31 five
             * times, which is 2490736137 and wraps to -1804231159.
             */
            @Override
            public int hashCode() {
                return (((((this.sequenceNumber * 31 + this.packetSize) * 31 + Long.hashCode(this.ms)) * 31 + Long.hashCode(this.timestampStartMs)) * 31 + Long.hashCode(this.timestampEndMs)) * 31 + Long.hashCode(this.timestampStartNs)) * 31 + Long.hashCode(this.timestampEndNs);
            }

            /**
             * The label is Success rather than the class name.
             */
            @Override
            public String toString() {
                return "Success(sequenceNumber=" + this.sequenceNumber + ", packetSize=" + this.packetSize + ", ms=" + this.ms + ", timestampStartMs=" + this.timestampStartMs + ", timestampEndMs=" + this.timestampEndMs + ", timestampStartNs=" + this.timestampStartNs + ", timestampEndNs=" + this.timestampEndNs + ")";
            }
        }


        /**
         * Common base for failed pings. Every subclass reports a message through getMessage2, plus
         * start and end times in both milliseconds and nanoseconds.
         */
        public static abstract class PingError extends PingResult {
            public PingError(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Passes null to PingResult's marker constructor, the same pattern PingResult uses for
             * itself.
             */
            private PingError() {
                super(null);
            }

            /**
             * Named getMessage2, so it overrides nothing; PingError is not a Throwable.
             */
            public abstract String getMessage2();

            public abstract long getStartMs();

            public abstract long getEndMs();

            public abstract long getStartNs();

            public abstract long getEndNs();

            /**
             * 핑 요청 시간 초과
             */
            public static final class TimeoutResult extends PingError {
                private final String message;

                /**
                 * Stored and included in equals, hashCode and toString, but not exposed through
                 * the PingError getters.
                 */
                private final long millis;
                private long timestampStartMs;
                private final long timestampEndMs;
                private final long timestampStartNs;
                private final long timestampEndNs;

                /**
                 * Throws from the Kotlin null check if message is null; the five numbers are kept
                 * without checks.
                 */
                public TimeoutResult(String message, long millis, long timestampStartMs, long timestampEndMs, long timestampStartNs, long timestampEndNs) {
                    super(null);
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
                    this.message = message;
                    this.millis = millis;
                    this.timestampStartMs = timestampStartMs;
                    this.timestampEndMs = timestampEndMs;
                    this.timestampStartNs = timestampStartNs;
                    this.timestampEndNs = timestampEndNs;
                }


                @Override
                public String getMessage2() {
                    return this.message;
                }

                @Override
                public long getStartMs() {
                    return this.timestampStartMs;
                }

                @Override
                public long getEndMs() {
                    return this.timestampEndMs;
                }

                @Override
                public long getStartNs() {
                    return this.timestampStartNs;
                }

                @Override
                public long getEndNs() {
                    return this.timestampEndNs;
                }

                /**
                 * message is compared with Intrinsics.areEqual, a null-safe equals, and then each
                 * numeric field is compared. Instances of other PingError subclasses never match.
                 */
                @Override
                public boolean equals(Object other) {
                    if(this == other) {
                        return true;
                    }
                    if(!(other instanceof TimeoutResult)) {
                        return false;
                    }
                    if(!kotlin.jvm.internal.Intrinsics.areEqual(this.message, ((TimeoutResult)other).message)) {
                        return false;
                    }
                    if(this.millis != ((TimeoutResult)other).millis) {
                        return false;
                    }
                    if(this.timestampStartMs != ((TimeoutResult)other).timestampStartMs) {
                        return false;
                    }
                    if(this.timestampEndMs != ((TimeoutResult)other).timestampEndMs) {
                        return false;
                    }
                    if(this.timestampStartNs != ((TimeoutResult)other).timestampStartNs) {
                        return false;
                    }
                    return this.timestampEndNs == ((TimeoutResult)other).timestampEndNs ? true : false;
                }

                @Override
                public int hashCode() {
                    // message can be dereferenced directly because the constructor rejects null.
                    return ((((this.message.hashCode() * 31 + Long.hashCode(this.millis)) * 31 + Long.hashCode(this.timestampStartMs)) * 31 + Long.hashCode(this.timestampEndMs)) * 31 + Long.hashCode(this.timestampStartNs)) * 31 + Long.hashCode(this.timestampEndNs);
                }

                @Override
                public String toString() {
                    // Prints under the label RequestTimeout.
                    return "RequestTimeout(message=" + this.message + ", millis=" + this.millis + ", timestampStartMs=" + this.timestampStartMs + ", timestampEndMs=" + this.timestampEndMs + ", timestampStartNs=" + this.timestampStartNs + ", timestampEndNs=" + this.timestampEndNs + ")";
                }
            }


            /**
             * 핑 요청중 IO 에러 발생
             */
            public static final class IoErrorResult extends PingError {
                private final String message;
                private long timestampStartMs;
                private final long timestampEndMs;
                private final long timestampStartNs;
                private final long timestampEndNs;

                /**
                 * Same checks as TimeoutResult, but without millis: only message is null-checked.
                 */
                public IoErrorResult(String message, long timestampStartMs, long timestampEndMs, long timestampStartNs, long timestampEndNs) {
                    super(null);

                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
                    this.message = message;
                    this.timestampStartMs = timestampStartMs;
                    this.timestampEndMs = timestampEndMs;
                    this.timestampStartNs = timestampStartNs;
                    this.timestampEndNs = timestampEndNs;
                }

                @Override
                public String getMessage2() {
                    return this.message;
                }

                @Override
                public long getStartMs() {
                    return this.timestampStartMs;
                }

                @Override
                public long getEndMs() {
                    return this.timestampEndMs;
                }

                @Override
                public long getStartNs() {
                    return this.timestampStartNs;
                }

                @Override
                public long getEndNs() {
                    return this.timestampEndNs;
                }

                /**
                 * Equal only when the message and all four timestamps match.
                 */
                @Override
                public boolean equals(Object other) {
                    if(this == other) {
                        return true;
                    }
                    if(!(other instanceof IoErrorResult)) {
                        return false;
                    }
                    if(!kotlin.jvm.internal.Intrinsics.areEqual(this.message, ((IoErrorResult)other).message)) {
                        return false;
                    }
                    if(this.timestampStartMs != ((IoErrorResult)other).timestampStartMs) {
                        return false;
                    }
                    if(this.timestampEndMs != ((IoErrorResult)other).timestampEndMs) {
                        return false;
                    }
                    if(this.timestampStartNs != ((IoErrorResult)other).timestampStartNs) {
                        return false;
                    }
                    return this.timestampEndNs == ((IoErrorResult)other).timestampEndNs ? true : false;
                }

                @Override
                public int hashCode() {
                    // Hash over message and then the four timestamps, using multiplier 31.
                    return (((this.message.hashCode() * 31 + Long.hashCode(this.timestampStartMs)) * 31 + Long.hashCode(this.timestampEndMs)) * 31 + Long.hashCode(this.timestampStartNs)) * 31 + Long.hashCode(this.timestampEndNs);
                }

                @Override
                public String toString() {
                    // Prints under the label IO.
                    return "IO(message=" + this.message + ", timestampStartMs=" + this.timestampStartMs + ", timestampEndMs=" + this.timestampEndMs + ", timestampStartNs=" + this.timestampStartNs + ", timestampEndNs=" + this.timestampEndNs + ")";
                }
            }


            /**
             * 핑에 대한 오류 응답을 캡처함
             */
            public static final class ErrorResult extends PingError {
                private final String message;

                /**
                 * Kind of error reply. It is never null because the constructor checks it, and
                 * equals compares it after the message.
                 */
                private final PingErrorType error;
                private long timestampStartMs;
                private final long timestampEndMs;
                private final long timestampStartNs;
                private final long timestampEndNs;

                /**
                 * Both message and error are null-checked, message first.
                 */
                public ErrorResult(String message, PingErrorType error, long timestampStartMs, long timestampEndMs, long timestampStartNs, long timestampEndNs) {
                    super(null);

                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
                    this.message = message;
                    this.error = error;
                    this.timestampStartMs = timestampStartMs;
                    this.timestampEndMs = timestampEndMs;
                    this.timestampStartNs = timestampStartNs;
                    this.timestampEndNs = timestampEndNs;
                }

                @Override
                public String getMessage2() {
                    return this.message;
                }

                @Override
                public long getStartMs() {
                    return this.timestampStartMs;
                }

                @Override
                public long getEndMs() {
                    return this.timestampEndMs;
                }

                @Override
                public long getStartNs() {
                    return this.timestampStartNs;
                }

                @Override
                public long getEndNs() {
                    return this.timestampEndNs;
                }

                @Override
                public boolean equals(Object other) {
                    if(this == other) {
                        return true;
                    }
                    if(!(other instanceof ErrorResult)) {
                        return false;
                    }
                    if(!kotlin.jvm.internal.Intrinsics.areEqual(this.message, ((ErrorResult)other).message)) {
                        return false;
                    }
                    // For enum constants, areEqual amounts to an identity comparison.
                    if(!kotlin.jvm.internal.Intrinsics.areEqual(this.error, ((ErrorResult)other).error)) {
                        return false;
                    }
                    if(this.timestampStartMs != ((ErrorResult)other).timestampStartMs) {
                        return false;
                    }
                    if(this.timestampEndMs != ((ErrorResult)other).timestampEndMs) {
                        return false;
                    }
                    if(this.timestampStartNs != ((ErrorResult)other).timestampStartNs) {
                        return false;
                    }
                    return this.timestampEndNs == ((ErrorResult)other).timestampEndNs ? true : false;
                }

                @Override
                public int hashCode() {
                    // An enum's hashCode is its identity hash, so this value can change between
                    // process runs even for equal results.
                    return ((((this.message.hashCode() * 31 + this.error.hashCode()) * 31 + Long.hashCode(this.timestampStartMs)) * 31 + Long.hashCode(this.timestampEndMs)) * 31 + Long.hashCode(this.timestampStartNs)) * 31 + Long.hashCode(this.timestampEndNs);
                }

                @Override
                public String toString() {
                    return "Error(message=" + this.message + ", error=" + this.error + ", timestampStartMs=" + this.timestampStartMs + ", timestampEndMs=" + this.timestampEndMs + ", timestampStartNs=" + this.timestampStartNs + ", timestampEndNs=" + this.timestampEndNs + ")";
                }
            }
        }
    }


    /**
     * Immutable triple of latency values. Nothing checks that minMs is at most avgMs or that avgMs
     * is at most maxMs.
     */
    final public static class LatencyStats {
        private final long minMs;
        private final long avgMs;
        private final long maxMs;

        public LatencyStats(long minMs, long avgMs, long maxMs) {
            this.minMs = minMs;
            this.avgMs = avgMs;
            this.maxMs = maxMs;
        }

        @Override
        public boolean equals(Object other) {
            if(this == other) {
                return true;
            }
            if(!(other instanceof LatencyStats)) {
                return false;
            }
            if(this.minMs != ((LatencyStats)other).minMs) {
                return false;
            }
            if(this.avgMs != ((LatencyStats)other).avgMs) {
                return false;
            }
            return this.maxMs == ((LatencyStats)other).maxMs ? true : false;
        }

        @Override
        public int hashCode() {
            // Example: minMs 1, avgMs 2 and maxMs 3 give (1*31+2)*31+3 = 1026.
            return (Long.hashCode(this.minMs) * 31 + Long.hashCode(this.avgMs)) * 31 + Long.hashCode(this.maxMs);
        }

        @Override
        public String toString() {
            return "LatencyStats(minMs=" + this.minMs + ", avgMs=" + this.avgMs + ", maxMs=" + this.maxMs + ")";
        }
    }


    /**
     * Report for one probe: the target address, packet counters, a loss value, optional latency
     * stats and the PingResult of that probe.
     */
    public static final class PingStatus {
        private final InetAddress ip;
        private final int packetsTransmitted;
        private final int packetsReceived;
        private final float packetLoss;
        private final LatencyStats stats;
        private final PingResult result;

        /**
         * ip and result are null-checked, while stats may be null. The counters and packetLoss are
         * stored as given.
         */
        public PingStatus(InetAddress ip, int packetsTransmitted, int packetsReceived, float packetLoss, LatencyStats stats, PingResult result) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ip, "ip");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
            this.ip = ip;
            this.packetsTransmitted = packetsTransmitted;
            this.packetsReceived = packetsReceived;
            this.packetLoss = packetLoss;
            this.stats = stats;
            this.result = result;
        }

        public final InetAddress getIp() {
            return this.ip;
        }

        public final PingResult getResult() {
            return this.result;
        }

        @Override
        public boolean equals(Object other) {
            if(this == other) {
                return true;
            }
            if(!(other instanceof PingStatus)) {
                return false;
            }
            if(!kotlin.jvm.internal.Intrinsics.areEqual(this.ip, ((PingStatus)other).ip)) {
                return false;
            }
            if(this.packetsTransmitted != ((PingStatus)other).packetsTransmitted) {
                return false;
            }
            if(this.packetsReceived != ((PingStatus)other).packetsReceived) {
                return false;
            }
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
            if(Float.compare(this.packetLoss, ((PingStatus)other).packetLoss) != 0) {
                return false;
            }
            if(!kotlin.jvm.internal.Intrinsics.areEqual(this.stats, ((PingStatus)other).stats)) {
                return false;
            }
            if(!kotlin.jvm.internal.Intrinsics.areEqual(this.result, ((PingStatus)other).result)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // The packetLoss term uses floatToIntBits, the same bit-level view that Float.compare
            // uses, so equal objects hash alike.
            int hash = (((this.ip.hashCode() * 31 + this.packetsTransmitted) * 31 + this.packetsReceived) * 31 + Float.floatToIntBits(this.packetLoss)) * 31;
            // stats is optional, so a null stats contributes 0.
            LatencyStats lTats = this.stats;
            return (hash + (lTats == null ? 0 : lTats.hashCode())) * 31 + this.result.hashCode();
        }

        @Override
        public String toString() {
            return "PingStatus(ip=" + this.ip + ", packetsTransmitted=" + this.packetsTransmitted + ", packetsReceived=" + this.packetsReceived + ", packetLoss=" + this.packetLoss + ", stats=" + this.stats + ", result=" + this.result + ")";
        }
    }
}
