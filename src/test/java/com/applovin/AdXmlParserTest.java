/*
 * Checks that AdXmlParser.parseXml maps each child element of the ad, by tag and type attribute,
 * onto a field of the NativeAd2 that getAssets returns, and that an element without a type does
 * not stop the rest of the parse.
 */
package com.applovin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A native ad answer (XML) fills the ad's images, texts and tracking links; a broken answer keeps what came before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdXmlParserTest {
    @Test
    public void nativeAdXmlMapsElementsByTypeAndSkipsAnElementWithoutType() {
        AdXmlParser parser = new AdXmlParser();
        // Text types headline, main and cta fill the headline, body text and call-to-action text;
        // Tracker impression and Action click give the impression and click URLs.
        parser.parseXml("<ad><Image type=\"main\">https://img/main.jpg</Image><Image type=\"icon\">https://img/icon.png</Image>"
                + "<Text type=\"headline\">Fun Cam</Text><Text type=\"main\">Try it</Text><Text type=\"cta\">Install</Text>"
                + "<Tracker type=\"impression\">https://t/imp</Tracker>"
                + "<Action type=\"click\">https://play/store?id=com.example.app</Action></ad>");
        NativeAd2 ad = parser.getAssets();
        assertEquals("https://img/main.jpg", ad.getMainImageUrl());
        assertEquals("https://img/icon.png", ad.getIconImageUrl());
        assertEquals("Fun Cam", ad.getHeadline());
        assertEquals("Try it", ad.getBodyText());
        assertEquals("Install", ad.getCtaText());
        assertEquals("https://t/imp", ad.getImpressionUrl());
        assertEquals("https://play/store?id=com.example.app", ad.getClickUrl());

        AdXmlParser broken = new AdXmlParser();
        // The Image without a type sits between two typed elements; the headline before it and the
        // cta after it are both still read.
        broken.parseXml("<ad><Text type=\"headline\">Fun Cam</Text><Image>no type</Image><Text type=\"cta\">Install</Text></ad>");
        assertEquals("Fun Cam", broken.getAssets().getHeadline());
        assertEquals("Install", broken.getAssets().getCtaText());
    }
}
