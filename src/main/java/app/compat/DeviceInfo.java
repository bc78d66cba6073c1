/*
 * Reports the device manufacturer, read once when the object is constructed, and the running SDK
 * level, read on every call, through the IdentitySource interface.
 */
package app.compat;

import android.os.Build;

import platform.api.IdentitySource;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo implements IdentitySource {
    private final String manufacturer;

    public DeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");

        this.manufacturer = manufacturer;
    }

    @Override
    public String getName() {
        return this.manufacturer;
    }

    @Override
    public int getIdentifier() {
        return Build.VERSION.SDK_INT;
    }
}
