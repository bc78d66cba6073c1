/*
 * Describes a tariff by code, description, name and type, each defaulting empty.
 */
package com.ixvoza.selranix

import androidx.annotation.Keep

@Keep
data class TariffDetails(
    val code: String = "",
    val description: String = "",
    val name: String = "",
    val type: String = ""
)
