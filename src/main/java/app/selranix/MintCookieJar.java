package app.selranix;

import qa.n_2;
import qa.o_2;
import qa.y_2;
import w9.m_2;

import java.util.ArrayList;
import java.util.List;

// Keeps the MINT session cookies of the session start response and sends them only with subscription requests.
public final class MintCookieJar implements o_2 {

    private List allowedCookies = i9.l_2.h();

    @Override
    public List a(y_2 url) {
        m_2.f(url, "url");
        String path = url.h();
        m_2.e(path, "encodedPath(...)");
        // Any other URL gets no cookies at all, including cookies kept from earlier responses.
        return fa.g_2.o(path, "/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions", false, 2, null) ? allowedCookies : i9.l_2.h();
    }

    @Override
    public void b(y_2 url, List cookies) {
        m_2.f(url, "url");
        m_2.f(cookies, "cookies");
        // The full path must match exactly, so a base URL with its own path segment would never
        // match here.
        if (m_2.a(url.h(), "/mint/session/start")) {
            ArrayList kept = new ArrayList<>();
            for (Object element : (Iterable) cookies) {
                n_2 cookie = (n_2) element;
                String name = cookie.c();
                m_2.e(name, "name(...)");
                if (fa.g_2.o(name, "mint", false, 2, null) || m_2.a(cookie.c(), "vfct")) {
                    kept.add(element);
                }
            }

            // The set is replaced, not merged, so a start response with no matching cookies
            // empties it.
            allowedCookies = kept;
        }

    }

}
