/*
 * Holds a single market code that defaults to an empty string.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class Details(
    val marketCode: String = ""
)
