/*
 * Holds the result models that parse server JSON replies, along with connectivity helpers. Each
 * result constructor takes the element class and raw JSON text, reads the paging fields, and fills
 * results through Model's list parsers. On any parse error it logs the exception and falls back to
 * an empty list, so the caller gets an object rather than an exception. The static helpers read
 * the active network state and register or unregister a receiver for connectivity changes.
 */
package com.torletro.beautycircle.model.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torletro.beautycircle.Globals;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtils {
    public static class PageResult<T> extends ListResult<T> {
        // totalSize and results are ListResult's (one page model under two names).
        public String sequence = null;

        public PageResult() {
        }

        /**
         * A missing totalSize becomes 0 and a missing seq leaves sequence null, but a missing
         * results array throws and lands in the catch.
         */
        public PageResult(Class<T> cls, String json) {
            try {
                JSONObject result = new JSONObject(json);
                totalSize = result.optInt("totalSize", 0);
                sequence = result.optString("seq", null);
                results = Model.parseList(cls, result.getJSONArray("results"));
            } catch (Exception e) {
                Log.e(e);
                totalSize = 0;
                results = new ArrayList<T>();
            }
        }
    }

    public static class TimedResult<T> extends PageResult<T> {
        public Date currentTime = null;

        /**
         * Unlike PageResult, this constructor does not read seq, so sequence stays null.
         */
        public TimedResult(Class<T> cls, String json) {
            try {
                JSONObject result = new JSONObject(json);
                totalSize = result.optInt("totalSize", 0);
                // An absent or zero currentTime leaves the field null; any other value becomes a
                // Date that many milliseconds from the epoch.
                long lts = result.optLong("currentTime", 0);
                if (lts != 0)
                    currentTime = new Date(lts);
                JSONArray elements = result.getJSONArray("results");
                Log.d("Success on getting result; totalSize: ", totalSize);
                results = Model.parseList(cls, elements);
            } catch (Exception e) {
                Log.e(e);
                totalSize = 0;
                results = new ArrayList<T>();
            }
        }
    }

    public static class GroupedPageResult<T> extends PageResult<T> {
        public String groupId = null;
        public Long nextCursor = null;
        public String seq = null;
        public String source = null;
        public String eventTitle = null;

        public GroupedPageResult(Class<T> cls, String json) {
            JSONObject result;
            try {
                result = new JSONObject(json);
                totalSize = result.optInt("totalSize", 0);
                // Once the JSON parses, a missing groupId becomes the text NOT_DEFINED and a
                // missing next becomes 0, so nextCursor is not null.
                groupId = result.optString("groupId", "NOT_DEFINED");
                nextCursor = result.optLong("next", 0);
                // seq goes into this class's own seq field, not the inherited sequence field,
                // which stays null.
                seq = result.optString("seq", null);
                source = result.optString("lSrc", null);
                eventTitle = result.optString("evtTitle", null);
                JSONArray elements = result.getJSONArray("results");
                Log.d("Success on getting result; totalSize: ", totalSize);
                results = Model.parseList(cls, elements);
            } catch (Exception e) {
                Log.e(e);
                totalSize = 0;
                results = new ArrayList<T>();
            }
        }
    }

    public static class ResultList<T> extends PageResult<T> {
        public ResultList () {}

        public ResultList(Class<T> cls, String json) {
            try {
                JSONObject result = new JSONObject(json);
                JSONArray elements = result.getJSONArray("results");
                // Only results is read here, through parseModelList rather than parseList, and
                // totalSize is never set, even in the catch.
                results = Model.parseModelList(cls, elements);
            } catch (Exception e) {
                Log.e(e);
                results = new ArrayList<T>();
            }
        }
    }

    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * connected. A missing service or no active network gives false.
     */
    public static boolean isNetworkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager)Globals.getInstance().getBaseContext()
        	.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo net = connectivityManager.getActiveNetworkInfo();
            if (net != null) {
                return net.isConnected();
            }
        }
        return false;
    }

    public static void registerConnectivityReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets connectivity-change broadcasts until unregisterConnectivityReceiver is
        // called with the same context and receiver.
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregisterConnectivityReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
