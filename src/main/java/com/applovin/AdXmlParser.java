package com.applovin;

import org.xmlpull.v1.XmlPullParser;

/**
 * Maps ad XML onto a single NativeAd2. The element name picks the asset group and the "type"
 * attribute picks the field.
 */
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
     * Any exception ends parsing silently. Fields set before it remain, and the others stay null.
     * A second call fills the same NativeAd2, so earlier values persist unless they are
     * overwritten.
     */
    public void parseXml(String xml) {
        int eventType;
        String type;
        try {
            xmlReader.setInput(xml);
            for (eventType = xmlReader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlReader.next()) {
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Null when the tag has no "type" attribute. Video tags never read it.
                        type = xmlReader.getAttributeValue(NativeAd2.typeKey);
                        if (xmlReader.getName().equals(NativeAd2.imageType)) {
                            if (type.equals(NativeAd2.mainValue)) {
                                // nextText leaves the parser on the END_TAG, so the loop's next()
                                // moves past the element.
                                assets.setMainImageUrl(xmlReader.nextText());
                            } else if (type.equals(NativeAd2.iconValue)) {
                                assets.setIconImageUrl(xmlReader.nextText());
                            }
                        } else if (xmlReader.getName().equals(NativeAd2.textType)) {
                            if (type.equals(NativeAd2.headlineValue)) {
                                assets.setHeadline(xmlReader.nextText());
                            } else if (type.equals(NativeAd2.mainValue)) {
                                assets.setBodyText(xmlReader.nextText());
                            } else if (type.equals(NativeAd2.ctaValue)) {
                                assets.setCtaText(xmlReader.nextText());
                            }
                        } else if (xmlReader.getName().equals(NativeAd2.videoType)) {
                            assets.setVideoUrl(xmlReader.nextText());
                        } else if (xmlReader.getName().equals(NativeAd2.trackerType)) {
                            if (type.equals(NativeAd2.impressionEvent)) {
                                assets.setImpressionUrl(xmlReader.nextText());
                            } else if (type.equals(NativeAd2.completionEvent)) {
                                assets.setCompletionUrl(xmlReader.nextText());
                            }
                        } else if (xmlReader.getName().equals(NativeAd2.actionType)) {
                            if (type.equals(NativeAd2.clickEvent)) {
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
