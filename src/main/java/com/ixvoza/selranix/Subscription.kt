/*
 * Pairs a subscription's details with its product, which defaults to empty.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class Subscription(
    val details: Details,
    val customerProduct: CustomerProduct = CustomerProduct()
)
