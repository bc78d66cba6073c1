/*
 * Reads the market code from the first subscription only.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class SubscriptionDetails(
    val subscriptionVBO: SubscriptionVBO
) {
    /**
     * Null when the subscription list is empty.
     */
    val marketCode: String?
        get() = subscriptionVBO.subscriptions.firstOrNull()?.details?.marketCode
}
