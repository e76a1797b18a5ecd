/*
 * Declares no members of its own, so all of its behaviour comes from the same-named superclass.
 */
package com.torletro.youcammakeup.wxapi;

public class WXEntryActivity extends com.renvivel.beautycircle.wxapi.WXEntryActivity {
}
