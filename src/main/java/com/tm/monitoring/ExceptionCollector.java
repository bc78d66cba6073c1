package com.tm.monitoring;

import android.util.Base64;

import com.tm.util.DebugLog;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.StorageInfo;

/**
 * This class collects but does not process incoming stack traces of own classes and dumps them as JSON.
 */
public final class ExceptionCollector implements JsonSerializable {
    /**
     * Matched with contains, not startsWith, so a listed prefix anywhere in a class name counts.
     */
    private static final String[] ALLOWED_PREFIXES = {"com.tm.", "com.ixvoza.ixnebex.", "com.ixvoza.traceroute.", "com.marsounjan.icmp4a."};
    // The keys have this structure "filename#classname#methodname#exceptionclassname#linenumber"
    private final HashMap<String, Map.Entry<String, ExceptionEntry>> entries;
    private static final Object LOCK = new Object();
    /**
     * Set once in the constructor; it only picks which of two top-level keys dumpTo writes.
     */
    private boolean obfuscated;

    /**
     * Counts occurrences of one key and stamps the last one. Count starts at 0, but collect always
     * increments before storing, so stored entries have a count of at least 1.
     */
    private class ExceptionEntry implements JsonSerializable {
        int count = 0;
        long lastTime = StorageInfo.getCurrentTimeMillis();

        @Override
        public void serialize(final JsonBuilder jBuilder) {
            jBuilder.putInt("cnt", count).putLong("dt", lastTime);
        }

        public void increment() {
            count++;
            lastTime = StorageInfo.getCurrentTimeMillis();
        }
    }

    /**
     * Simple constructor to create an instance
     */
    ExceptionCollector() {
        // Sized for the limit of 10 unique keys that collect keeps.
        entries = new HashMap<>(10);
        // True unless this class's runtime simple name is exactly "TMErrors".
        obfuscated = !ExceptionCollector.class.getSimpleName().equals("TMErrors");
    }

    private boolean isOwnClass(final String className) {
        for (final String prefix : ALLOWED_PREFIXES) {
            if (className.contains(prefix)) return true;
        }
        return false;
    }

    @Override
    public void serialize(final JsonBuilder writer) {

        // The format version comes first; each stored exception is then added as its own "e"
        // object.
        writer.putInt("v", 4);// Version

        // Looping through all the different unique exceptions
        for (final Map.Entry<String, Map.Entry<String, ExceptionEntry>> entry : entries.entrySet()) {
            // Building the object of that well defined object
            final JsonBuilder builder = new JsonBuilder();
            // Getting the string value for a particular json object
            builder.putString("loc", Base64.encodeToString(entry.getKey().getBytes(), Base64.NO_WRAP));
            final Map.Entry<String, ExceptionEntry> myEntry = entry.getValue();
            // The message is the exception's toString from its first occurrence. Base64 with
            // NO_WRAP keeps both fields on one line without separator characters.
            builder.putString("msg", Base64.encodeToString(myEntry.getKey().getBytes(), Base64.NO_WRAP));
            myEntry.getValue().serialize(builder);
            writer.addObject("e", builder);
        }
    }

    /**
     * Appends nothing when empty. Entries are cleared after writing, so each occurrence is
     * reported in at most one dump.
     */
    public void dumpTo(final StringBuilder storageDataBuilder) {
        synchronized (LOCK) {
            if (entries.size() > 0) {
                final JsonBuilder builder = new JsonBuilder();
                serialize(builder);

                final String s = obfuscated ? "exception_obfuscated" : "exception";
                final JsonBuilder mainBuilder = new JsonBuilder();
                mainBuilder.addObject(s, builder);
                storageDataBuilder.append(mainBuilder.toString());
                entries.clear();
            }
        }
    }

    /**
     * Adding new exceptions to the list
     *
     * @param exception The exception to check
     */
    public void collect(final Exception exception) {
        synchronized (LOCK) {
        try {
            // Size is read once; the 10-entry limit is checked against this value.
            int numberOfEntries = entries.size();
            // Getting the stack trace from the exception
            final StackTraceElement[] stackTrace = exception.getStackTrace();
            if (stackTrace == null) return;
            // Only the first frame from an own class is recorded; the method returns right after
            // storing it.
            for (final StackTraceElement elementObject : stackTrace) {
                // Getting the class name from the current chunk
                final String runningClassName = elementObject.getClassName();

                if (runningClassName != null && isOwnClass(runningClassName)) {
                    // Building the key for the map with all the elements as described
                    final StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(elementObject.getFileName());
                    keyBuilder.append("#").append(runningClassName);
                    keyBuilder.append("#").append(elementObject.getMethodName());
                    keyBuilder.append("#").append(exception.getClass().getName());
                    keyBuilder.append("#").append(elementObject.getLineNumber());

                    // Extracting the message from the exception to be as the value
                    final String message = exception.toString();

                    // Adding the new entry to the list
                    final String entryKey = keyBuilder.toString();

                    Map.Entry<String, ExceptionEntry> myObject = entries.get(entryKey);
                    // If myObject is already in the map, we take the parentEntry, otherwise we create a new one
                    ExceptionEntry parentEntry;
                    if (myObject != null) {
                        parentEntry = myObject.getValue();
                    } else {
                        parentEntry = new ExceptionEntry();
                    }

                    // No more than 10 unique exceptions should be saved
                    if (numberOfEntries >= 10) return;

                    // Incrementing the counter of the current exception class
                    parentEntry.increment();

                    // Setting the new value to that exception, with the unique key
                    if (myObject != null) {
                        myObject.setValue(parentEntry);
                    } else {
                        // A new key keeps the current message; later hits on that key keep the
                        // first message and only bump count and time.
                        myObject = new AbstractMap.SimpleEntry<>(message, parentEntry);
                    }
                    synchronized (LOCK) {
                        entries.put(entryKey, myObject);
                    }
                    return;
                }
            }
        } catch (final Throwable t) {
            /*
             * log any exceptions while trying to collect exception stats.
             * Both to the internal exception log and to the console for the developer.
             */
            collect(new Exception("Could not collect exception: " + t.getMessage()));
            // Besides recording a replacement exception above, the original failure is logged with
            // its cause.
            DebugLog.logErrorDetail("TMErrors", new Exception(t), "Could not collect error: ");
        }
        }
    }
}
