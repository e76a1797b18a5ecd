/*
 * Supplies query fragments and a request header for analytics uploads through the
 * NetworkInfoProvider methods. formatTimestamp fixes a session id from its first timestamp and
 * counts its calls as the session index. It also adds active-user flags computed against the
 * last-seen time kept in preferences, then stores the new time. attachHeaders signs the request
 * body. The other getters return the vendor fragment or the session values, as set by earlier
 * formatTimestamp calls.
 */
package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torletro.uma.internal.NetworkInfoProvider;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.NamedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;

final class SessionExtraData implements NetworkInfoProvider {

    private final String vendorInfo;
    private long sessionId = -1;
    private int sessionIndex = -1;

    SessionExtraData( Context ctx, String vendorInfo )
    {
        try
        {
            // Null or empty input gives an empty fragment. Otherwise "a b", for example, becomes
            // "&vendor_info=a+b".
            this.vendorInfo = TextUtils.isEmpty(vendorInfo) ? "" : "&vendor_info=" + URLEncoder.encode( vendorInfo, "UTF-8" );
        }
        catch (UnsupportedEncodingException e)
        {
            throw SneakyThrow.propagate(e);
        }
    }

    private String buildExtraParams( long now )
    {
        if (isNewUser())
        {
            // No stored last-seen time means first use, so all four period bits are set, giving
            // 15.
            return "&new_user=1&qmwd_active_user=" + UMAActiveUser.ALL_PERIODS;
        }

        final long seen = getLastSeen();
        // activePeriodMask throws when now is before seen, so a clock set back yields no
        // active-user fragment instead.
        if (now < seen)
        {
            UMA.logger.warn("UMAExtraData", "The seen time is in the future. System clock has been adjusted to past?");
            return "";
        }
        final int activePeriodMask = UMAActiveUser.activePeriodMask(now, seen);
        return "&qmwd_active_user=" + activePeriodMask;
    }

    private long getLastSeen()
    {
        return prefs().getLong("LAST_SEEN_EPOCH_MS", Long.MIN_VALUE);
    }

    private SharedPreferences prefs()
    {
        return new NamedPreferences("UMAExtraData", 0);
    }

    private boolean isNewUser()
    {
        return !prefs().contains("LAST_SEEN_EPOCH_MS");
    }

    private void saveLastSeen( long now )
    {
        prefs().edit().putLong("LAST_SEEN_EPOCH_MS", now).apply();
    }

    @Override
    public String getAppVersion()
    {
        return "" + sessionId;
    }

    @Override
    public void attachHeaders( String reqBody, URLConnection req )
    {
        final RequestSigner rs = RequestSigner.getInstance();
        // With no signer loaded, the request goes out without the UMA-H header.
        if (rs == null)
        {
            return;
        }
        try
        {
            req.setRequestProperty("UMA-H", rs.signString(reqBody));
        }
        catch (Throwable throwable)
        {
            UMA.logger.error("UMAExtraData", "", throwable);
        }
    }

    @Override
    public String formatTimestamp( long timestampMs )
    {
        try
        {
            // Only the first call sets the id. A timestamp of 5_000_123 ms gives 5000, and
            // sessionIndex reads 0 on that call and 1 on the next.
            if (sessionId < 0)
            {
                sessionId = timestampMs / 1000;
            }
            ++sessionIndex;
            String sess = "&session_id=" + sessionId;
            String sessIdx = "&session_id_idx=" + sessionIndex;
            return buildExtraParams(timestampMs) + sess + sessIdx;
        }
        finally
        {
            // Runs after buildExtraParams has read the previous time, and also when it throws, so
            // the next call compares against this timestamp.
            saveLastSeen(timestampMs);
        }
    }

    @Override
    public String getDeviceId()
    {
        return vendorInfo;
    }

    @Override
    public String getSessionId()
    {
        return "" + sessionIndex;
    }

    @Override
    public String getRegion()
    {
        return "&session_id=" + sessionId + "&session_id_idx=" + sessionIndex;
    }
}
