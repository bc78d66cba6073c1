/*
 * Gives access to IMS MmTel settings and callbacks. It registers and removes capability and
 * registration callbacks, which run on a given Executor. It reads settings such as advanced
 * calling, Wi-Fi calling and its mode and roaming, video calling, TTY over VoLTE and cross-SIM
 * calling. createForSubscription returns another instance built from a Context and an int.
 */
package platform.api;

import android.content.Context;
import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.RegistrationManager;

import java.util.concurrent.Executor;

public interface ImsAccess {
    void registerCapabilityCallback(Executor executor, ImsMmTelManager.CapabilityCallback capabilityCallback);

    void registerRegistrationCallback(Executor executor, RegistrationManager.RegistrationCallback registrationCallback);

    ImsAccess createForSubscription(Context context, int i);

    boolean isAdvancedCallingEnabled();

    void unregisterCapabilityCallback(ImsMmTelManager.CapabilityCallback capabilityCallback);

    int getVoWifiModeSetting();

    boolean isVoWifiRoamingEnabled();

    void unregisterRegistrationCallback(RegistrationManager.RegistrationCallback registrationCallback);

    boolean isVoWifiEnabled();

    boolean isVideoCallEnabled();

    boolean isTtyOverVolteEnabled();

    boolean isCrossSimEnabled();
}
