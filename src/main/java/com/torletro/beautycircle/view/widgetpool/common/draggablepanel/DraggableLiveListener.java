/*
 * Declares four state-change callbacks: expand, collapse, show and hide.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

public interface DraggableLiveListener {
    public void expand();

    public void collapse();

    public void show();

    public void hide();
}
