package netinfo;

import android.telephony.NetworkRegistrationInfo;

import java.util.function.Function;

/**
 * Stream mapping from a registration to its NR state (NetworkRegistrationInfo.NR_STATE_*).
 * Elements of any other type throw ClassCastException.
 */
public final class TestResult implements Function {

    @Override
    public final Object apply(Object registrationInfo) {
        return Integer.valueOf(((NetworkRegistrationInfo) registrationInfo).getNrState());
    }
}
