/*
 * Stream predicate that casts each element to NetworkRegistrationInfo and keeps it when
 * NetworkUtils.isPsCellular reports the packet-switched WWAN path.
 */
package netinfo;

import android.telephony.NetworkRegistrationInfo;

import java.util.function.Predicate;

public final class PsCellularFilter implements Predicate {

    @Override
    public final boolean test(Object registrationInfo) {
        return NetworkUtils.isPsCellular((NetworkRegistrationInfo) registrationInfo);
    }
}
