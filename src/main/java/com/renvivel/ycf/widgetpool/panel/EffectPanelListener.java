/*
 * Declares the two callbacks a panel offers: refresh and receiving a ToolBarHost.
 */
package com.renvivel.ycf.widgetpool.panel;

import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;

public interface EffectPanelListener
{
    void refresh();

    void setToolBarListener(ToolBarHost host);
}
