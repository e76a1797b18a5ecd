/*
 * Maps each native ad placement to the layout resource used to render it. Every constant overrides
 * the abstract getLayoutRes, so any new placement must supply its own layout.
 */
package com.renvivel.ycf.utility.ad;

import com.renvivel.ycf.R;

public class ADUtilsConfig {
    public enum RenderType {
        launcher_banner {
            @Override
            public int getLayoutRes() {
                return R.layout.view_launcher_native_ad_banner;
            }
        },

        launcher_tile {
            @Override
            public int getLayoutRes() {
                return R.layout.view_launcher_native_ad_tile_item;
            }
        },

        /**
         * The result and extra download placements share one unit layout, so changing
         * view_ad_unit_item affects both.
         */
        result_page {
            @Override
            public int getLayoutRes() {
                return R.layout.view_ad_unit_item;
            }
        },

        extra_download_page {
            @Override
            public int getLayoutRes() {
                return R.layout.view_ad_unit_item;
            }
        };

        abstract public int getLayoutRes();
    }
}
