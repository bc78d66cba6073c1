/*
 * Carries a fixed authentication method and a nested parameters object, both read through Lombok
 * getters, plus a PIN flag read through getByPIN.
 */
package com.ixvoza.selranix;

import androidx.annotation.Keep;

import lombok.Getter;

@Keep
public final class MintRequest
{
    @Getter
    private final String authMethod = "AAA";
    @Getter
    private final AdditionalParameters additionalParameters = new AdditionalParameters();
    private boolean byPIN;

    public final boolean getByPIN()
    {
        return byPIN;
    }
}
