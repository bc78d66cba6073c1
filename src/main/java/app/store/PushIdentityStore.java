/*
 * Stores three push-identity strings, the channel id, the named user and the instance id, each
 * through an AutoTestStringPref with its own key and an empty default. The channel id and the
 * named user are written through setEncodedValue; the instance id only has a getter here.
 * clearIdentity blanks the first two and leaves the instance id in place.
 */
package app.store;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference0Impl;

public final class PushIdentityStore {

    /**
     * Indices 0, 1 and 2 correspond to channelId, namedUser and instanceId, and each accessor
     * below uses the matching entry.
     */
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            Reflection.property0(new PropertyReference0Impl(PushIdentityStore.INSTANCE, PushIdentityStore.class, "channelId", "getChannelId()Ljava/lang/String;", 0)),
            Reflection.property0(new PropertyReference0Impl(PushIdentityStore.INSTANCE, PushIdentityStore.class, "namedUser", "getNamedUser()Ljava/lang/String;", 0)),
            Reflection.property0(new PropertyReference0Impl(PushIdentityStore.INSTANCE, PushIdentityStore.class, "instanceId", "getInstanceId()Ljava/lang/String;", 0))};

    public static final PushIdentityStore INSTANCE = new PushIdentityStore();

    private static final AutoTestStringPref channelIdPref =
            new AutoTestStringPref("KEY_UA_CHANNEL_ID", "");

    private static final AutoTestStringPref namedUserPref =
            new AutoTestStringPref("KEY_UA_NAMED_USER", "");

    private static final AutoTestStringPref instanceIdPref =
            new AutoTestStringPref("KEY_FCM_INSTANCE_ID", "");

    private PushIdentityStore() {}

    public static final String getChannelId() {
        return channelIdPref.getValue((Object) INSTANCE, $$delegatedProperties[0]);
    }

    /**
     * Writes go through setEncodedValue, while reads go through getValue.
     */
    public static final void setChannelId(String str) {
        channelIdPref.setEncodedValue((Object) INSTANCE, $$delegatedProperties[0], str);
    }

    public static final String getNamedUser() {
        return namedUserPref.getValue((Object) INSTANCE, $$delegatedProperties[1]);
    }

    public static final void setNamedUser(String str) {
        namedUserPref.setEncodedValue((Object) INSTANCE, $$delegatedProperties[1], str);
    }

    public static final String getInstanceId() {
        return instanceIdPref.getValue((Object) INSTANCE, $$delegatedProperties[2]);
    }

    /**
     * Only the two settable values are reset, each through the normal setter; instanceId is left
     * untouched.
     */
    public final void clearIdentity() {
        setChannelId("");
        setNamedUser("");
    }
}
