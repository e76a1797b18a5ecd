/*
 * Builds and reports a BC_Email_Verify event from an operation, a page type and a source, using
 * the enum constant names directly as the reported strings.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BC_Email_Verify extends AnalyticsEvent {
    
    public enum Operation {
        show,
        verify_email_button,
        send_email_button,
        back,
    }

    public enum PageType {
        verify_email,
        send_email,
    }

    // BC_Email_Verify
    public BC_Email_Verify(Operation operation, PageType page_type, String source) {
        super("BC_Email_Verify");
        // Set operation
        Map<String, String> param = new HashMap<>();
        // toString on these enums gives the constant name, such as verify_email_button; a null
        // operation or page_type throws NullPointerException here.
        param.put("operation", operation.toString());
        param.put("page_type", page_type.toString());
        param.put("source", source);
        param.put("ver", "1");

        setParams(param);
        addCommonParamsAndReport();
    }
}
