/*
 * Exposes a read-only publisher string from the key KEY_PUBLISHER, with an empty string when it is
 * unset.
 */
package app.store;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference0Impl;

public final class PublisherStore {

    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            Reflection.property0(new PropertyReference0Impl(PublisherStore.INSTANCE, PublisherStore.class, "publisher", "getPublisher()Ljava/lang/String;", 0))};

    public static final PublisherStore INSTANCE = new PublisherStore();

    private static final PreferenceProperty publisherPref =
            new PreferenceProperty(
                    "KEY_PUBLISHER",
                    "");

    private PublisherStore() {}

    /**
     * Static accessor; the receiver passed in is ignored by PreferenceProperty, which reads only
     * its key.
     */
    public static final String getPublisher() {
        return (String) publisherPref.getValue((Object) INSTANCE, $$delegatedProperties[0]);
    }
}
