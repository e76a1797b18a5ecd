package com.torletro.beautycircle.controller.adapter;

/**
 * What a post list tells the post page it opens, so that the post page's events name the list:
 * the page key, the source tag and the request id of the page the post came from.
 */
public interface TrackingInfoProvider {
    String getPageKey();

    String getSourceTag();

    String getRequestId();
}
