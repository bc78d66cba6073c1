package com.tm.monitoring;

/**
 * A component that contributes a tagged section to the monitoring report. It is registered with
 * RoMonitor.addTag; the signature is the tag, the label the section header, and the formatter
 * writes the section's current entries.
 */
public interface MonitorInfo {

    String getSignature();

    String getLabel();

    Formatter2 getEntryFormatter();

    /**
     * Writes the entries of a section.
     */
    interface Formatter2 {
        StringBuilder appendTo();
    }
}
