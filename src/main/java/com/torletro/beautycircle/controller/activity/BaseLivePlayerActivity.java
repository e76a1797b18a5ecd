/*
 * Sets the content view in onCreate from the layout id a subclass returns, and ignores trigger
 * parameters.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.model.BCMTriggerParam;
import com.torletro.beautycircle.utility.MarkerType;

public abstract class BaseLivePlayerActivity extends BaseArcMenuActivity {
    protected MarkerType playerHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }
    @Override
    public void onTriggerParam(BCMTriggerParam param) {
        // do nothing
    }

    /**
     * Read in onCreate right after the superclass onCreate.
     */
    abstract protected int getLayoutResId();
}
