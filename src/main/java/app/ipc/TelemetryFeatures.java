/*
 * Declares the single CLIENT_TELEMETRY feature, version 1, and an array holding only that feature.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryFeatures {

    public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);

    public static final Feature[] allFeatures = new Feature[]{clientTelemetry};
}
