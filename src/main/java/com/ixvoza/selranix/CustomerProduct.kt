/*
 * Wraps one TariffDetails, which defaults to an all-empty instance.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class CustomerProduct(
    val tariffDetails: TariffDetails = TariffDetails()
)
