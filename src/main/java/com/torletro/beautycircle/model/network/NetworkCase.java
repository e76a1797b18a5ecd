/*
 * Holds case data shared through static fields: a list of case results and a list of case names.
 * The nested `Model` subclass carries a set of case ids with a modify time and a status.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CaseResult;
import com.renvivel.model.Model;

import java.util.ArrayList;

public class NetworkCase {
    private static final Long oneDayMillis = 1000L * 60 * 60 * 24;
    public static ArrayList<CaseResult.Case> cases;
    public static ArrayList<String> caseNames;
    public static class CaseIds extends Model {
        public ArrayList<String> caseIds;
        /**
         * Starts at zero rather than null, so reading it before a time is set gives 0.
         */
        public Long modifyTime = 0L;
        public String status;
    }
}
