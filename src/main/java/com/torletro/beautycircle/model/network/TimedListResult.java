/*
 * Parses a list response that also carries a currentTime value, keeping totalSize and results but
 * leaving seq null.
 */
package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

// used for List Result against time (currentTime)
public class TimedListResult<T extends Model> extends ListResult<T> {
    public Date currentTime = null;

    public TimedListResult(Class<T> classT, String strResp) {
        super();
        try {
            JSONObject json = new JSONObject(strResp);
            totalSize = json.optInt("totalSize", 0);
            long nTime = json.optLong("currentTime", 0);
            // currentTime is read as milliseconds since the epoch, so 1000 gives one second past
            // it; a missing or zero value leaves the field null.
            if (nTime != 0) {
                currentTime = new Date(nTime);
            }
            JSONArray jsonResults = json.getJSONArray("results");
            Log.d("Success on getting result; totalSize: ", totalSize);
            results = Model.parseList(classT, jsonResults);
        } catch(Exception e) {
            Log.e(e);
            totalSize = 0;
            results = new ArrayList<>();
        }
    }
}
