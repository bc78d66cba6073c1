/*
 * Finds out whether any bonded Bluetooth device has a name that looks like a wearable.
 * findBondedWatches checks a Bluetooth permission flag from RoMonitor, walks the default adapter's
 * bonded set, and passes each name to isWatchName, which lowercases it and searches it with
 * watchNamePattern. A match is not reported under the device's own name: each one becomes the same
 * placeholder BondedSmartWatchDevice named "smartWatch", so the returned list holds zero or one
 * element. Elements serialize through JsonSerializable as a single "name" key.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import json.JsonBuilder;
import json.JsonSerializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BondedWatchFinder {
    /**
     * Searched anywhere in the name, not anchored, so a lowercased "galaxy gear s3" matches
     * through "gear s", and "my watch 2" matches through "watch". Every alternative is lowercase,
     * which is why isWatchName lowercases its input first.
     */
    private final kotlin.text.Regex watchNamePattern = new kotlin.text.Regex("am(azfit|bit)|f(enix|o(rerunner|ssil sport))|g(alaxy fit|ear (fit|s|2|3))|h(onor band|uawei band)|mi (band|smart)|p(ebble|olar (a|m))|q (explorist|marshal|venture)|watch");

    /**
     * Subclasses supply the value written under the "name" key.
     */
    public static abstract class BondedDeviceBase implements JsonSerializable {
        public abstract String getValue();

        @Override
        public void serialize(JsonBuilder message) {
            Intrinsics.checkNotNullParameter(message, "message");
            message.put("name", getValue());
        }
    }

    public static final class BondedSmartWatchDevice extends BondedDeviceBase {
        private String name;

        public BondedSmartWatchDevice(String name2) {
            Intrinsics.checkNotNullParameter(name2, "name");
            this.name = name2;
        }

        @Override
        public String getValue() {
            return this.name;
        }

        /**
         * Equality and hashCode depend only on name, which lets findBondedWatches drop duplicate
         * placeholders with contains.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BondedSmartWatchDevice)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.name, ((BondedSmartWatchDevice) other).name)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        @Override
        public String toString() {
            return "BondedSmartWatchDevice(name=" + this.name + ")";
        }

        /**
         * Kotlin default-argument constructor: when bit 0 of i is set, str is ignored and
         * "smartWatch" is used. findBondedWatches passes i = 1 with null.
         */
        public BondedSmartWatchDevice(String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? "smartWatch" : str);
        }
    }

    public final List<BondedDeviceBase> findBondedWatches() {
        List<BondedDeviceBase> bluetoothDevices = new ArrayList<>();
        // When this is false no Bluetooth query is made and the result is an empty list.
        if (RoMonitor.getLocationProvider().isBluetoothAllowed()) {
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (bondedDevices != null && !bondedDevices.isEmpty()) {
                Intrinsics.checkNotNull(bondedDevices);
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    String name = bluetoothDevice.getName();
                    // Devices whose name can't be read are skipped rather than tested.
                    if (name == null) {
                        continue;
                    }
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    if (isWatchName(name)) {
                        // Builds the fixed-name placeholder, not an element carrying the device's
                        // actual name.
                        BondedSmartWatchDevice device = new BondedSmartWatchDevice((String) null, 1, (DefaultConstructorMarker) null);
                        // All placeholders are equal, so only the first match adds an element; two
                        // bonded watches still give a list of size 1.
                        if (!bluetoothDevices.contains(device)) {
                            bluetoothDevices.add(bluetoothDevices.size(), device);
                        }
                    }
                }
            }
        }
        return bluetoothDevices;
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the device language, for example how "I" is
     * lowercased under a Turkish locale.
     */
    public final boolean isWatchName(String deviceName) {
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        String lowerCase = deviceName.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return this.watchNamePattern.containsMatchIn(lowerCase);
    }
}
