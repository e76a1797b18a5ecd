/*
 * Adds no members; only exposes the parent WXEntryActivity under this package.
 */
package com.renvivel.ycn.wxapi;

public class WXEntryActivity extends
        com.renvivel.beautycircle.wxapi.WXEntryActivity
{
}
