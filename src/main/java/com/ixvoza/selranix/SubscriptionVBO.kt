/*
 * Groups an account's subscriptions; every field defaults to empty.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class SubscriptionVBO(
    val accountId: String = "",
    val subscriptions: List<Subscription> = listOf(),
    val type: String = "",
)
