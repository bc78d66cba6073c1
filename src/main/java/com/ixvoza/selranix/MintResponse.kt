/*
 * Holds an auth level, msisdn and user id, none with defaults.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class MintResponse(
    val authLevel: String,
    val msisdn: String,
    val userId: Int
)
