/*
 * A response that carries an optional expiry timestamp and maps the response status to a localized
 * error message. It is either parsed from server JSON through BaseResponse or built directly with
 * an expiry value.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StatusResult extends BaseResponse {
    private final long expiredDate;

    StatusResult(final String resultStr) {
        super(resultStr);
        // optLong returns 0 when "expiredDate" is absent or not a number.
        expiredDate = rawJSON.optLong("expiredDate", 0);
    }

    public StatusResult(final long expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * NOTFOUND, EXPIRED and EXCEEDLIMITATION each get their own string; any other status gets the
     * network-not-available string. For EXPIRED, expiredTime is read as epoch milliseconds and
     * formatted with the pattern below in the default locale.
     */
    public static String buildErrorMessage(final NetworkManager.ResponseStatus status, long expiredTime) {
        switch (status) {
            case NOTFOUND:
                return Globals.getInstance().getString(R.string.consultation_error_not_found);
            case EXPIRED:
                String pattern = "yyyy/MM/dd HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                // SimpleDateFormat.format accepts a Number as a millisecond time, and the
                // resulting text fills the placeholder in the expired message.
                String date = dateFormat.format(expiredTime);
                return String.format(Globals.getInstance().getString(R.string.consultation_error_expired), date);
            case EXCEEDLIMITATION:
                return Globals.getInstance().getString(R.string.consultation_error_exceed_limitation);
            default:
                return Globals.getInstance().getString(R.string.network_not_available);
        }
    }

    @Override
    public String getErrorMessage() {
        // status is the field inherited from BaseResponse, and expiredDate is this object's own
        // field.
        return buildErrorMessage(status, expiredDate);
    }

    public long getExpiredDate() {
        return expiredDate;
    }
}
