package com.renvivel.ycf.widgetpool.template.callback;

/**
 * Told when a template of the category it is registered for becomes available (downloaded or
 * registered) or is taken away, by its template id.
 */
public interface TemplateListener {
    void onTemplateAdded(long templateId);

    void onTemplateRemoved(long templateId);
}
