/*
 * Declares three calls in Kotlin's continuation-passing form: tariff plan and subscriber details,
 * each taking a timestamp and an msisdn, and a session start that takes a MintRequest. The first
 * two paths share the prefix that MintCookieJar sends cookies with, and the third is the path it
 * takes cookies from, apart from the leading slash. DefaultArgs fills in a left-out first argument
 * before forwarding the call.
 */
package app.selranix;

import com.ixvoza.selranix.MintRequest;

import mb.i_2;
import mb.k_2;
import mb.o_2;
import mb.s_2;
import mb.t_2;

public interface SubscriptionApi {


    @mb.f_2("api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/{msisdn}/tariff-plan")
    @k_2({"Accept: application/json", "Content-Type: application/json", "Referer: https://www.carrier.example/api", "x-vf-target-auth-system: M", "x-client-application: CLIENT_APP_ID"})
    Object tariffPlan(@i_2("x-vf-api") long timestamp, @s_2("msisdn") String msisdn, @t_2("marketCode") String marketCode, kotlin.coroutines.Continuation continuation);

    @mb.f_2("api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/{msisdn}/subscriber-details")
    @k_2({"Accept: application/json", "Referer: https://www.carrier.example/api", "x-vf-target-auth-system: M", "x-client-application: CLIENT_APP_ID"})
    Object subscriberDetails(@i_2("x-vf-api") long timestamp, @s_2("msisdn") String msisdn, kotlin.coroutines.Continuation continuation);

    @o_2("mint/session/start")
    Object startMintSession(@mb.a_2 MintRequest request, kotlin.coroutines.Continuation continuation);

        // Calls with default arguments; bit 0 of mask marks the first argument as left out.
        abstract class DefaultArgs {

            /**
             * Mirrors Kotlin's default-argument bridges: the handler slot must be null, the mask
             * picks which defaults apply, and then the real interface method is called on api.
             */
            public static Object startMintSession(SubscriptionApi api, MintRequest request, kotlin.coroutines.Continuation continuation, int mask, Object handler) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startMintSession");
                } else {
                    if ((mask & 1) != 0) {
                        // With mask 1, a fresh MintRequest replaces whatever was passed; with mask
                        // 0, the given request, even null, is forwarded as it is.
                        request = new MintRequest();
                    }

                    return api.startMintSession(request, continuation);
                }
            }

            public static Object subscriberDetails(SubscriptionApi api, long timestamp, String msisdn, kotlin.coroutines.Continuation continuation, int mask, Object handler) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscriberDetails");
                } else {
                    if ((mask & 1) != 0) {
                        // For example, mask 1 with timestamp 0 sends the current epoch
                        // milliseconds, mask 0 sends 0 unchanged, and other bits such as mask 2
                        // are ignored.
                        timestamp = System.currentTimeMillis();
                    }

                    return api.subscriberDetails(timestamp, msisdn, continuation);
                }
            }

            public static Object tariffPlan(SubscriptionApi api, long timestamp, String msisdn, String marketCode, kotlin.coroutines.Continuation continuation, int mask, Object handler) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tariffPlan");
                } else {
                    if ((mask & 1) != 0) {
                        // Same rule as subscriberDetails: only bit 0 is checked, so msisdn and
                        // marketCode are always forwarded as given.
                        timestamp = System.currentTimeMillis();
                    }

                    return api.tariffPlan(timestamp, msisdn, marketCode, continuation);
                }
            }
        }
}
