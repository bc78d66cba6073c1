/*
 * Sets up the Airship SDK through its autopilot hooks, building config options from default
 * properties with extended broadcasts enabled and, once the SDK is ready, registering one listener
 * for push and channel events. Companion functions switch user notifications off or on.
 */
package com.ixvoza.push

import android.content.Context
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import listeners.AutopilotListener

class VodafoneAutopilot : Autopilot() {
    override fun onAirshipReady(airship: UAirship) {
        super.onAirshipReady(airship)
        // One listener instance is registered with both the push manager and the channel, so any
        // state it holds is shared across both.
        val listener = AutopilotListener()
        airship.pushManager.addPushListener(listener)
        airship.channel.addChannelListener(listener)
    }

    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        return AirshipConfigOptions.Builder()
            .applyDefaultProperties(context)
            .setExtendedBroadcastsEnabled(true)
            .build()
    }

    companion object {
        fun optOutOfNotifications() {
            // UAirship.shared runs the callback only once the SDK is ready, so the change may take
            // effect after this call returns.
            UAirship.shared { airship -> applyNotificationsOptOut(airship) }
        }

        fun optInToNotifications() {
            UAirship.shared { airship -> applyNotificationsOptIn(airship) }
        }

        private fun applyNotificationsOptOut(airship: UAirship) {
            airship.pushManager.setUserNotificationsEnabled(false)
        }

        private fun applyNotificationsOptIn(airship: UAirship) {
            airship.pushManager.setUserNotificationsEnabled(true)
        }
    }
}
