/*
 * Extends the Facebook SDK login button so it renders in layout editors by skipping the SDK's
 * default style there, and adds a way to drop the current access token.
 */
package com.torletro.beautycircle.view.widgetpool.facebook;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.AccessToken;

public class LoginButton extends com.facebook.login.widget.LoginButton {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultStyleResource() {
        // Edit mode gets no default style resource.
        if (isInEditMode()) {
            return 0;
        }
        return super.getDefaultStyleResource();
    }

    public void clearAccessToken() {
        // Any exception or error thrown by the SDK here is ignored.
        try { AccessToken.setCurrentAccessToken(null); } catch (Throwable t) { }
    }
}
