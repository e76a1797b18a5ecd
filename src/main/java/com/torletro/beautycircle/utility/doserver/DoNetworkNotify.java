/*
 * Generic response wrapper whose result field is read from JSON "results" or, alternately,
 * "result".
 */
package com.torletro.beautycircle.utility.doserver;

import com.google.gson.annotations.SerializedName;
import com.renvivel.model.Model;

public final class DoNetworkNotify {

    public static class Result<T> extends Model {
        @SerializedName(value = "results", alternate = {"result"})
        private T result;
    }
}
