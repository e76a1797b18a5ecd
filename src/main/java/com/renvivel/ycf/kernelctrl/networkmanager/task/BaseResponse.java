/*
 * Parses a server reply into a JSONObject and a NetworkManager.ResponseStatus taken from its
 * "status" field; subclasses check that status before reading their own payload from rawJSON or
 * json. The string is upper-cased with Locale.US, so "ok" becomes OK, and replies that are not
 * JSON, lack the field or name an unknown status throw out of the constructor.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class BaseResponse {
    protected final String json;
    protected final NetworkManager.ResponseStatus status;

    protected final JSONObject rawJSON;

    /**
     * Logs the raw text before parsing, so a reply that fails to parse is still visible in the
     * log.
     */
    protected BaseResponse(String json) {
        this.json = json;
        Log.d("BaseResponse", json);
        try {
            this.rawJSON = new JSONObject(this.json);
            String statusString = this.rawJSON.getString("status");
            if(statusString == null){
                status=NetworkManager.ResponseStatus.ERROR;
                Log.i("BaseResponse", "statusString == null");
            } else {
                status = NetworkManager.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
                if(status != NetworkManager.ResponseStatus.OK){
                    Log.i("BaseResponse", Joiner.on("").useForNull("null").join(Arrays.asList("mStatus: ", status)));
                }
            }
        } catch (Throwable e) {
            // Any failure, including the checked JSONException, leaves the constructor unwrapped,
            // so callers see its original type.
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates a response with no JSON: json and rawJSON stay null and getStatus reports OK.
     */
    protected BaseResponse() {
        this.json = null;
        this.rawJSON = null;
        this.status = NetworkManager.ResponseStatus.OK;
    }

    public NetworkManager.ResponseStatus getStatus() {
        return status;
    }


    /**
     * Returns an empty string here; subclasses may override it.
     */
    public String getErrorMessage() {
        return "";
    }

    // Rethrows the original exception, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
