/*
 * Supplies interchangeable rules that decide from a last-update time whether cached content must
 * be refreshed; each rule logs its verdict under the NetTask tag along with the caller's tag
 * string, and callers pick one rule and pass the stored timestamp to isExpired.
 */
package com.pf.common.cache;

import com.pf.common.AppContext;
import com.pf.common.utility.DateUtils;
import com.pf.common.utility.Log;

import java.util.Date;

public final class CachePolicies {

    public static class AppLifePolicy implements CachePolicy {

        @Override
        public boolean isExpired(Date lastUpdate,String tag) {
            Date applaunch = new Date(AppContext.getLaunchTime());

            // Data stored before the recorded launch time counts as expired, so cached content
            // lasts only within the current run of the app.
            boolean expired =  lastUpdate.before(applaunch);

            Log.d("NetTask", String.format("Cache Available (%s), Method(App Life), Last(%s), App Launch(%s), Require(%d), Url(%s)",
                    String.valueOf(!expired), DateUtils.format(lastUpdate),DateUtils.format(applaunch), lastUpdate.getTime() - applaunch.getTime(),tag));

            return expired;
        }
    }

    public static class ForceExpiredPolicy implements CachePolicy{
        @Override
        public boolean isExpired(Date lastUpdate,String tag) {
            Log.d("NetTask", String.format("Cache Available (%s), Method (Force Expired), Url(%s)",String.valueOf(false),tag));
            // Reports expiry whatever the timestamp is.
            return true;
        }
    }

    public static class TimeGapPolicy implements CachePolicy{

        long maxAgeMillis;

        public TimeGapPolicy(long maxAgeMillis) {
            this.maxAgeMillis = maxAgeMillis;
        }

        @Override
        public boolean isExpired(Date lastUpdate,String tag) {
            boolean expired = false;
            // A null lastUpdate yields false, meaning not expired, and nothing is logged.
            if(lastUpdate != null)
            {
                Date now = new Date(System.currentTimeMillis());
                long diff = now.getTime() - lastUpdate.getTime();

                // A negative gap means the stored time lies in the future, for example after the
                // clock moved back, and also counts as expired; with maxAgeMillis 60000 an entry
                // 61000 ms old is expired while one exactly 60000 ms old is not.
                expired = diff > maxAgeMillis || diff < 0;
                Log.d("NetTask", String.format("Cache Available(%s), Method(Time Gap), Last(%s), Now(%s), Require(%d), Url(%s)",
                        String.valueOf(!expired), DateUtils.format(lastUpdate),DateUtils.format(now), maxAgeMillis,tag));
            }

            return expired;
        }
    }

    public static class SameDayPolicy implements CachePolicy {
        @Override
        public boolean isExpired(Date lastUpdate,String tag) {
            boolean expired = false;
            if(lastUpdate != null)
            {
                Date now = new Date(System.currentTimeMillis());
                // Expires as soon as the calendar day changes by DateUtils.isSameDay, so an entry
                // written late yesterday is stale just after midnight.
                expired = !DateUtils.isSameDay(now, lastUpdate);
                Log.d("NetTask", String.format("Cache Available(%s), Method(Same Day), Last(%s), Now(%s),Url(%s)",
                        String.valueOf(!expired), DateUtils.format(lastUpdate),DateUtils.format(now),tag));
            }

            return expired;
        }
    }

    public interface CachePolicy {
        /**
         * @return true if the cached content last updated at {@code lastUpdate} must be refreshed
         */
        boolean isExpired(Date lastUpdate, String tag);
    }
}
