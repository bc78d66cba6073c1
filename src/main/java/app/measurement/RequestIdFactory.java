/*
 * Builds request ids from random salt and a timestamp through one shared IdGenerator.
 */
package app.measurement;

import com.tm.util.DataCodec;

import java.security.SecureRandom;
import java.util.Random;

public abstract class RequestIdFactory {

    public static final IdGenerator generator = new IdGenerator();

    public static String generateId(long time) {
        return generator.generate(time);
    }

    public static final class IdGenerator {
        private IdGenerator() {}

        // four random bytes followed by the time in seconds as hex
        public final String generate(long time) {
            final Random random = new SecureRandom();
            final byte[] salt = new byte[4];
            random.nextBytes(salt);
            // Integer division drops the milliseconds, and toHexString adds no padding. For
            // example, time 1700000000000 yields 6553f100, while 4096000 yields just 1000.
            final long timestamp = time / 1000;
            return DataCodec.toHexString(salt) + Long.toHexString(timestamp);
        }
    }
}
