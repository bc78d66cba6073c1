/*
 * Carrier-bound service that returns no carrier configuration and records timing on each bind into
 * IxneBexService's static fields. The bound flag is set on bind and cleared on unbind, but only
 * when the intent carries the CarrierService action.
 */
package com.ixvoza.ixnebex.runtime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.service.carrier.CarrierIdentifier;
import android.service.carrier.CarrierService;

/**
 * Carrier binding hook that records bind timestamps and the carrier-bound flag on
 * IxneBexService.
 */
public final class IxneBexCarrierService extends CarrierService
{
    public static final Companion Companion = new Companion();

    @Override
    public PersistableBundle onLoadConfig(CarrierIdentifier id)
    {
        // Supplies no configuration bundle, whatever the carrier identifier.
        return null;
    }

    @Override
    @SuppressLint("SystemTimeDetected")
    public IBinder onBind(Intent intent)
    {
        // The init timestamp is taken before the flag update and the finished timestamp after it,
        // so the two wall-clock millisecond values bracket the update.
        IxneBexService.setBindingInitTs(System.currentTimeMillis());
        if(Companion.isCarrierServiceIntent(intent))
        {
            IxneBexService.setCarrierServiceBound(true);
        }

        IxneBexService.setBindingFinishedTs(System.currentTimeMillis());
        // Returns the framework's binder, so binding itself is unchanged.
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if(Companion.isCarrierServiceIntent(intent))
        {
            IxneBexService.setCarrierServiceBound(false);
        }

        return super.onUnbind(intent);
    }

    /**
     * Holds the intent check; the private constructor leaves the public static field as its only
     * instance.
     */
    public static final class Companion
    {
        private Companion()
        {
        }

        private final boolean isCarrierServiceIntent(Intent intent)
        {
            // An intent with no action counts as non-carrier, so the flag is left unchanged.
            return intent.getAction() != null && intent.getAction().equals("android.service.carrier.CarrierService");
        }
    }
}
