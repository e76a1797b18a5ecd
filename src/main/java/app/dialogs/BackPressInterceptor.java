package app.dialogs;

/** Gets the back press of a dialog first; returning true consumes it. */
public interface BackPressInterceptor {
    boolean intercept();
}
