/*
 * Cookie jar that decides what to store and what to send by the request's encoded path alone,
 * never by the host. One path feeds the single stored list, and one path prefix reads it back. The
 * list is replaced wholesale on each matching response and is left untouched by every other
 * response.
 */
package app.selranix;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

// Keeps the MINT session cookies of the session start response and sends them only with subscription requests.
public final class MintCookieJar implements CookieJar {

    private List<Cookie> allowedCookies = kotlin.collections.CollectionsKt.emptyList();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String path = url.encodedPath();
        Intrinsics.checkNotNullExpressionValue(path, "encodedPath(...)");
        // The prefix match is case-sensitive, so any path under subscriptions/{msisdn}/ gets the
        // stored cookies, and every other path gets an empty list.
        return kotlin.text.StringsKt.startsWith(path, "/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions", false) ? allowedCookies : kotlin.collections.CollectionsKt.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cookies, "cookies");
        if (Intrinsics.areEqual(url.encodedPath(), "/mint/session/start")) {
            ArrayList<Cookie> kept = new ArrayList<>();
            for (Cookie element : cookies) {
                Cookie cookie = element;
                String name = cookie.name();
                Intrinsics.checkNotNullExpressionValue(name, "name(...)");
                // Keeps names that begin with lowercase mint, such as mint-id, plus the exact name
                // vfct; a response with no such cookie leaves an empty list.
                if (kotlin.text.StringsKt.startsWith(name, "mint", false) || Intrinsics.areEqual(cookie.name(), "vfct")) {
                    kept.add(element);
                }
            }

            allowedCookies = kept;
        }

    }

}
