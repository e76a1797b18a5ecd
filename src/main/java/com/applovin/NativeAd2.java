/*
 * Holds one parsed native ad, plus the tag names and attribute values AdXmlParser matches against.
 * The parser fills fields through the setters and NativeAdLoader reads them through the getters. A
 * field stays null when the response had no matching element.
 */
package com.applovin;

public class NativeAd2 {

    /**
     * Element names compared case-sensitively with the current tag name.
     */
    public static String imageType = "Image";
    public static String videoType = "Video";
    public static String textType = "Text";
    public static String actionType = "Action";
    public static String trackerType = "Tracker";
    /**
     * Names the attribute whose value picks the field a tag fills. "main" serves both Image and
     * Text, giving the main image and the body text.
     */
    public static String typeKey = "type";
    public static String mainValue = "main";
    public static String iconValue = "icon";
    public static String headlineValue = "headline";
    public static String ctaValue = "cta";
    public static String clickEvent = "click";
    public static String impressionEvent = "impression";
    public static String completionEvent = "completion";

    /**
     * Each field holds the element text exactly as read, untrimmed; NativeAdLoader trims the click
     * URL itself before use.
     */
    private String mainImageUrl;
    private String iconImageUrl;
    private String videoUrl;
    private String headline;
    private String bodyText;
    private String ctaText;
    private String clickUrl;
    private String impressionUrl;
    private String completionUrl;


    public String getMainImageUrl() {
        return this.mainImageUrl;
    }

    public void setMainImageUrl(String url) {
        this.mainImageUrl = url;
    }

    public String getIconImageUrl() {
        return this.iconImageUrl;
    }

    public void setIconImageUrl(String url) {
        this.iconImageUrl = url;
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public String getHeadline() {
        return this.headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBodyText() {
        return this.bodyText;
    }

    public void setBodyText(String text) {
        this.bodyText = text;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setClickUrl(String url) {
        this.clickUrl = url;
    }

    public String getCtaText() {
        return this.ctaText;
    }

    public void setCtaText(String text) {
        this.ctaText = text;
    }

    public String getImpressionUrl() {
        return this.impressionUrl;
    }

    public void setImpressionUrl(String url) {
        this.impressionUrl = url;
    }

    public void setCompletionUrl(String url) {
        this.completionUrl = url;
    }

}
