/*
 * Appends the device's network slicing configuration to a report body as JSON, listing each
 * slice's service type and status. Nothing is appended when slicing is unsupported or no
 * configuration is available.
 */
package com.tm.util;

import android.telephony.data.NetworkSliceInfo;
import android.telephony.data.NetworkSlicingConfig;

import app.compat.ServiceRegistry;
import collections.CollectionUtilsKt;
import json.JsonBuilder;
import platform.api.TelephonyAccess;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NetworkSlicingSerializer {

    public static final NetworkSlicingSerializer INSTANCE = new NetworkSlicingSerializer();

    private NetworkSlicingSerializer() {
    }

    private JsonBuilder buildSliceConfig(NetworkSlicingConfig config) {
        JsonBuilder slices = new JsonBuilder();
        // Each slice is added as a child named e that holds its serviceType and status.
        for (NetworkSliceInfo slice : (List<NetworkSliceInfo>) CollectionUtilsKt.toList(config.getSliceInfo())) {
            slices.addChild("e", new JsonBuilder().add("serviceType", slice.getSliceServiceType()).add("status", slice.getStatus()));
        }
        return new JsonBuilder().addChild("slices", slices);
    }

    public final void appendNetworkSlicing(StringBuilder body) {
        Intrinsics.checkNotNullParameter(body, "body");
        TelephonyAccess telephony = ServiceRegistry.Companion.getSignalProvider();
        if (telephony.isNetworkSlicingSupported()) {
            NetworkSlicingConfig slicingConfig = telephony.getSlicingConfig();
            if (slicingConfig != null) {
                // The supported flag is queried again and written beside the slices inside the
                // networkSlicingConfig object.
                body.append(new JsonBuilder().addChild("networkSlicingConfig", INSTANCE.buildSliceConfig(slicingConfig).add("networkSlicingSupported", telephony.isNetworkSlicingSupported())));
            }
        }
    }
}
