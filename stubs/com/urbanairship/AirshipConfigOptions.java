// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public final class AirshipConfigOptions {
    /** Whether channel and push events are also broadcast to the app's AirshipReceiver. */
    public final boolean extendedBroadcastsEnabled;

    private AirshipConfigOptions(Builder builder) {
        this.extendedBroadcastsEnabled = builder.extendedBroadcastsEnabled;
    }

    public static final class Builder {
        private boolean extendedBroadcastsEnabled;

        /**
         * Reads the asset airshipconfig.properties when the app has one.
         */
        public Builder applyDefaultProperties(Context context) {
            try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
                Properties properties = new Properties();
                properties.load(in);
                String value = properties.getProperty("extendedBroadcastsEnabled");
                if (value != null) {
                    extendedBroadcastsEnabled = Boolean.parseBoolean(value);
                }
            } catch (Exception e) {
                // no defaults file
            }
            return this;
        }

        public Builder setExtendedBroadcastsEnabled(boolean enabled) {
            this.extendedBroadcastsEnabled = enabled;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
