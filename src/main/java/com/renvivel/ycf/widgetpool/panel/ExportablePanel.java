/*
 * Panel contract that also takes an Exporter.ExportListener through setExporter.
 */
package com.renvivel.ycf.widgetpool.panel;

import com.renvivel.ycf.masteraccess.Exporter;

public interface ExportablePanel extends EffectPanelListener
{
    void setExporter(Exporter.ExportListener listener);
}
