/*
 * Maps each constant to a fixed lowercase string key, which getType returns; the constants hold no
 * other state or behavior.
 */
package com.renvivel.ycf.clflurry;

public enum CrossType {

    YCF_ANIMAL("ycf_animal"),
    YCF_SHARE_FUNCAM("ycf_share_funcam"),
    YCF_SHARE_PHOTOFUN("ycf_share_photofun"),
    YCF_SHARE_FUNCAM_BCM("ycf_share_funcam_bcm"),
    YCF_SHARE_PHOTOFUN_BCM("ycf_share_photofun_bcm"),

    YCF_NOTICE("ycf_notice");;

    private final String type;

    CrossType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
