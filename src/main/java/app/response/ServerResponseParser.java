/*
 * Reads a server reply as JSON and pulls out what the caller needs: whether it counts as
 * successful, its config id, and its task list. parseResponse always returns a JSONObject, never
 * throwing on bad input, so it can be passed straight to the other methods. isValidResponse runs
 * isSuccessful on the "status" and "length" fields.
 */
package app.response;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

import remotetask.ConfigId;
import remotetask.RemoteTaskParser;

import kotlin.jvm.internal.Intrinsics;

public final class ServerResponseParser {

    public static final Companion Companion = new Companion(null);

    public ServerResponseParser() {
    }

    private final int getStatus(JSONObject jSONObject) {
        // Defaults to -1 so a missing status can never match 200.
        return jSONObject.optInt("status", -1);
    }

    private final int getLength(JSONObject jSONObject) {
        // optInt defaults to 0 when the key is missing, which makes isSuccessful fail its
        // taskCount > 0 check.
        return jSONObject.optInt("length");
    }

    public final JSONObject parseResponse(String serverResponse) {
        Intrinsics.checkNotNullParameter(serverResponse, "serverResponse");
        JSONObject jSONObject;
        try {
            // Both an empty string and malformed JSON give an empty object instead of an
            // exception.
            if (serverResponse.length() > 0) {
                jSONObject = new JSONObject(serverResponse);
            } else {
                jSONObject = new JSONObject();
            }
        } catch (JSONException unused) {
            jSONObject = new JSONObject();
        }
        return jSONObject;
    }

    public final boolean isSuccessful(String ioException, int statusCode, int taskCount) {
        Intrinsics.checkNotNullParameter(ioException, "ioException");
        // All three checks must hold. Status 200, an empty error string and length 3 gives true;
        // the same reply with length 0 gives false.
        return statusCode == 200 && ioException.length() == 0 && taskCount > 0;
    }

    public final boolean isValidResponse(String ioException, JSONObject serverResponse) {
        Intrinsics.checkNotNullParameter(ioException, "ioException");
        Intrinsics.checkNotNullParameter(serverResponse, "serverResponse");
        return isSuccessful(ioException, getStatus(serverResponse), getLength(serverResponse));
    }

    public final long getServerTime(JSONObject serverResponse) {
        Intrinsics.checkNotNullParameter(serverResponse, "serverResponse");
        // The value returned is the config id parsed from the response.
        return ConfigId.Companion.fromJson(serverResponse).getConfigId();
    }

    public final List getTasks(JSONObject serverResponse) {
        Intrinsics.checkNotNullParameter(serverResponse, "serverResponse");
        // Without a "tasks" key the parser is not called and an empty list is returned.
        if (serverResponse.has("tasks")) {
            return RemoteTaskParser.parseLandingZoneTasks(serverResponse);
        }

        return CollectionsKt.emptyList();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
