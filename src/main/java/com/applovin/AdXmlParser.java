/*
 * Turns the ad response XML into a NativeAd2 with a pull parser. Each start tag's name picks the
 * asset kind, its type attribute picks the field, and the tag's text becomes the value. Every
 * parse fills the one NativeAd2 made in the constructor, so getAssets returns that object, empty
 * if nothing matched.
 */
package com.applovin;

import org.xmlpull.v1.XmlPullParser;

public class AdXmlParser {

    private XmlReader xmlReader;
    private NativeAd2 assets;

    public AdXmlParser() {
        this.xmlReader = new XmlReader();
        this.assets = new NativeAd2();
    }

    public NativeAd2 getAssets() {
        return this.assets;
    }

    /**
     * Image matches type main or icon. Text matches headline, main or cta. Tracker matches
     * impression or completion, Action matches click, and Video matches any type. Other tags are
     * skipped, and a repeated match overwrites the earlier value; nextText consumes the text and
     * the end tag.
     */
    public void parseXml(String xml) {
        int eventType;
        String type;
        // Any exception ends the walk silently, and fields set so far stay in place.
        try {
            xmlReader.setInput(xml);
            for (eventType = xmlReader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlReader.next()) {
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        type = xmlReader.getAttributeValue(NativeAd2.typeKey);
                        if (xmlReader.getName().equals(NativeAd2.imageType)) {
                            if (NativeAd2.mainValue.equals(type)) {
                                assets.setMainImageUrl(xmlReader.nextText());
                            } else if (NativeAd2.iconValue.equals(type)) {
                                assets.setIconImageUrl(xmlReader.nextText());
                            }
                        } else if (xmlReader.getName().equals(NativeAd2.textType)) {
                            if (NativeAd2.headlineValue.equals(type)) {
                                assets.setHeadline(xmlReader.nextText());
                            } else if (NativeAd2.mainValue.equals(type)) {
                                assets.setBodyText(xmlReader.nextText());
                            } else if (NativeAd2.ctaValue.equals(type)) {
                                assets.setCtaText(xmlReader.nextText());
                            }
                        } else if (xmlReader.getName().equals(NativeAd2.videoType)) {
                            assets.setVideoUrl(xmlReader.nextText());
                        } else if (xmlReader.getName().equals(NativeAd2.trackerType)) {
                            if (NativeAd2.impressionEvent.equals(type)) {
                                assets.setImpressionUrl(xmlReader.nextText());
                            } else if (NativeAd2.completionEvent.equals(type)) {
                                assets.setCompletionUrl(xmlReader.nextText());
                            }
                        } else if (xmlReader.getName().equals(NativeAd2.actionType)) {
                            if (NativeAd2.clickEvent.equals(type)) {
                                assets.setClickUrl(xmlReader.nextText());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
