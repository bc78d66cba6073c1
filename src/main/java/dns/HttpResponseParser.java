/*
 * Parses the head of a raw HTTP response: parse reads the status line first, then header lines up
 * to the first blank line, filling statusCode and an HttpHeaders object. Checked IOExceptions from
 * bad header lines are rethrown unchecked through rethrow.
 */
package dns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class HttpResponseParser {
    private final HttpHeaders headers = new HttpHeaders();
    /**
     * Stays -1 until parse runs, and also when the status line has no second token that parses as
     * a number.
     */
    private int statusCode = -1;

    private void parseHeaderLine(String headerLine) throws IOException {
        // Splits at the first colon, so "Host: a:80" gives the key "Host" and the value "a:80";
        // both sides are trimmed.
        int pos = headerLine.indexOf(":");

        if (pos == -1) {
            throw new IOException("Invalid Header Parameter: " + headerLine);
        } else {
            HttpHeaders headers = this.headers;
            String substring = headerLine.substring(0, pos);
            String key = StringsKt.trim(substring).toString();
            String substring2 = headerLine.substring(pos + 1);
            headers.setHeader(key, StringsKt.trim(substring2).toString());
        }
    }

    private void parseHeaders(BufferedReader httpResponse) {
        try {
            // Stops at the first empty line or at the end of the text, so anything after the blank
            // line, such as a body, is never read.
            for (String headerLine = httpResponse.readLine(); headerLine != null && headerLine.length() > 0; headerLine = httpResponse.readLine()) {
                parseHeaderLine(headerLine);
            }
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    private void parseStatusCode(String statusLine) {
        int code = -1;

        try {
            // Takes the second space-separated token, so "HTTP/1.1 404 Not Found" gives 404. A
            // bare "HTTP/1.1" has no second token, which leaves the code at -1.
            code = Integer.parseInt(statusLine.split(" ", -1)[1]);
        } catch (Exception e) {
            // malformed status line: the status code stays -1
        }
        statusCode =  code;
    }

    private void parseStatusLine(BufferedReader httpResponse) {
        try {
            String statusLine = httpResponse.readLine();
            // Empty input has no status line, so this throws NullPointerException out of parse.
            Objects.requireNonNull(statusLine);
            parseStatusCode(statusLine);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }

    }

    public final HttpHeaders getHeaders() {
        return headers;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void parse(String request) {
        BufferedReader httpResponse = new BufferedReader(new StringReader(request));
        parseStatusLine(httpResponse);
        parseHeaders(httpResponse);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
