package app.store;

import w9.c0_2;
import w9.p_2;

public final class PublisherStore {

    static final da.i_2[] $$delegatedProperties = {
            c0_2.d(new p_2(PublisherStore.INSTANCE, PublisherStore.class, "publisher", "getPublisher()Ljava/lang/String;", 0))};

    public static final PublisherStore INSTANCE = new PublisherStore();

    private static final PreferenceProperty publisherPref =
            new PreferenceProperty(
                    "KEY_PUBLISHER",
                    "");

    private PublisherStore() {}

    /**
     * Returns an empty string until the key is written; this class has no setter.
     */
    public static final String getPublisher() {
        return (String) publisherPref.b((Object) INSTANCE, $$delegatedProperties[0]);
    }
}
