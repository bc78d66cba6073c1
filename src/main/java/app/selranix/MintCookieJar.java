package app.selranix;

import qa.n_2;
import qa.o_2;
import qa.y_2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

// Keeps the MINT session cookies of the session start response and sends them only with subscription requests.
public final class MintCookieJar implements o_2 {

    private List allowedCookies = kotlin.collections.CollectionsKt.h();

    @Override
    public List a(y_2 url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String path = url.h();
        Intrinsics.checkNotNullExpressionValue(path, "encodedPath(...)");
        // Any other URL gets no cookies at all, including cookies kept from earlier responses.
        return kotlin.text.StringsKt.o(path, "/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions", false, 2, null) ? allowedCookies : kotlin.collections.CollectionsKt.h();
    }

    @Override
    public void b(y_2 url, List cookies) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cookies, "cookies");
        // The full path must match exactly, so a base URL with its own path segment would never
        // match here.
        if (Intrinsics.areEqual(url.h(), "/mint/session/start")) {
            ArrayList kept = new ArrayList<>();
            for (Object element : (Iterable) cookies) {
                n_2 cookie = (n_2) element;
                String name = cookie.c();
                Intrinsics.checkNotNullExpressionValue(name, "name(...)");
                if (kotlin.text.StringsKt.o(name, "mint", false, 2, null) || Intrinsics.areEqual(cookie.c(), "vfct")) {
                    kept.add(element);
                }
            }

            // The set is replaced, not merged, so a start response with no matching cookies
            // empties it.
            allowedCookies = kept;
        }

    }

}
