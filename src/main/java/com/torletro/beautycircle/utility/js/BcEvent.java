/*
 * Wraps any Model as an event that calls the page's sendBCEvent function with the model's JSON,
 * sent through a JsEventHandler.
 */
package com.torletro.beautycircle.utility.js;

import com.renvivel.model.Model;

public class BcEvent implements JsEventHandler.JsEvent {
    private final Model model;

    private BcEvent(Model model) {
        this.model = model;
    }

    public static void send(JsEventHandler handler, Model model) {
        handler.dispatch(new BcEvent(model));
    }

    @Override
    public final String toJavascript() {
        return "javascript:sendBCEvent(" + Model.toJson(model) + ")";
    }
}
