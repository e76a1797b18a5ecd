/*
 * Parses only the results array of a response, using parseModelList instead of parseList.
 */
package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlainListResult<T extends Model> extends ListResult<T> {
    public PlainListResult(Class<T> classT, String strResp) {
        super();
        try {
            JSONObject json = new JSONObject(strResp);
            JSONArray jsonResults = json.getJSONArray("results");
            // totalSize and seq are never set here, so they stay null, including after a parse
            // failure.
            results = Model.parseModelList(classT, jsonResults);
        } catch (Exception e) {
            Log.e(e);
            results = new ArrayList<>();
        }
    }
}
