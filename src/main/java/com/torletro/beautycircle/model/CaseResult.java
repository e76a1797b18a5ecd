/*
 * Holds a status, a modify time that starts at 0 and a list of cases, where each case has an id, a
 * result string and a tracking flag.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class CaseResult extends Model {
    public String status = null;
    public Long modifyTime = 0L;
    public ArrayList<CaseResult.Case> cases = null;
    public static class Case extends Model {
        public String caseId = null;
        public String result = null;
        public boolean isTracking = false;
    }
}
