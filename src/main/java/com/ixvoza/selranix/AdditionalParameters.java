/*
 * Holds a fixed device-type value, exposed through a Lombok-generated getter.
 */
package com.ixvoza.selranix;

import androidx.annotation.Keep;

import lombok.Getter;

@Keep
@Getter
public final class AdditionalParameters
{
    private final String deviceType = "Smartphone";
}
