/*
 * Exposes the tariff type of the first subscription in the first entry.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class TariffPlan(val subscriptionVBO: List<SubscriptionVBO> = listOf()) {
    /**
     * Null if either list is empty.
     */
    val tariffType: String?
        get() = subscriptionVBO.firstOrNull()?.subscriptions?.firstOrNull()?.customerProduct?.tariffDetails?.type
}
