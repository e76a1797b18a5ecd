package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.StringResourceIds;
import com.twitter.Autolink;
import com.pf.common.utility.ResUtils;

/**
 * The one link maker of post texts: URLs become links and hashtags link to the tag search screen
 * of this app (its scheme and search-tag host).
 */
public final class AutoLinkHelper {

    private static final class Holder {
        static final AutoLinkHelper INSTANCE = new AutoLinkHelper();
    }

    public final Autolink autoLink = new Autolink();

    private AutoLinkHelper() {
        autoLink.setNoFollow(false);
        autoLink.setHashtagUrlBase(ResUtils.getString(StringResourceIds.bc_scheme) + "://"
                + ResUtils.getString(StringResourceIds.bc_host_search_tag) + "/");
    }

    public static AutoLinkHelper getInstance() {
        return Holder.INSTANCE;
    }
}
