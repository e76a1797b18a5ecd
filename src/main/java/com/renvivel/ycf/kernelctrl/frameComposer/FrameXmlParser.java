package com.renvivel.ycf.kernelctrl.frameComposer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FrameXmlParser {
    /**
     * Used only by parseFrame, to reach packaged assets.
     */
    public Context context;

    public FrameXmlParser(Context context) {
        this.context = context;
    }

    /**
     * Null or blank text gives 0. Any other non-numeric text throws NumberFormatException, which
     * parseFrame does not catch.
     */
    static private float parseFloatOrZero(String value) {
        return value != null && !value.equals("") ? Float.parseFloat(value) : 0f;
    }

    /**
     * Same blank-to-zero rule for integers. For example, "12" gives 12 and "" gives 0, while "1.5"
     * throws NumberFormatException.
     */
    static int parseIntOrZero(String value) {
        return value != null && !value.equals("") ? Integer.parseInt(value) : 0;
    }

    /**
     * Colour strings go through Color.parseColor, which throws IllegalArgumentException for text
     * it cannot read. Blank text gives 0.
     */
    static private int parseColorOrZero(String value) {
        return value != null && !value.equals("") ? Color.parseColor(value) : 0;
    }

    /**
     * Builds the inner rectangle left after insets on a w by h area, or returns null if any inset
     * is 0. Right and bottom are measured from the far edges and then widened by one. For example,
     * w=100, h=80, top=5, left=5, bottom=10, right=10 gives left 5, top 5, right 91, bottom 71.
     */
    static Rect createRect(int w, int h, int top, int left, int bottom, int right) {
        if (left == 0 || top == 0 || right == 0 || bottom == 0)
            return null;
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = w - right;
        rect.bottom = h - bottom;
        rect.right += 1;
        rect.bottom += 1;
        return rect;
    }

    /**
     * Expects "left,top,right,bottom". Parts are trimmed and blank parts become 0, so " 1, 2,,4"
     * gives 1, 2, 0, 4. Any other part count yields null, including the empty string that
     * getAttribute returns for an absent layout attribute.
     */
    private FrameData.Padding parseLayoutRect(String value) {
        if(value == null) return null;

        String[] numbers = value.split(",");
        if(numbers.length != 4) return null;
        FrameData.Padding padding = new FrameData.Padding();
        padding.left = parseIntOrZero(numbers[0].trim());
        padding.top = parseIntOrZero(numbers[1].trim());
        padding.right = parseIntOrZero(numbers[2].trim());
        padding.bottom = parseIntOrZero(numbers[3].trim());
        return padding;
    }

    /**
     * Returns the guid attribute of the first frame element. It returns null for an empty path or
     * on any failure, including a missing frame element, whose NullPointerException is caught
     * here. An absent guid attribute gives an empty string.
     */
    public String readFrameGuid(String frameFolderPath) {
        if (frameFolderPath.equals("")) {
            return null;
        }
        FileInputStream inputStream = null;
        String guid = null;
        boolean ok = true;
        try {
            String xmlPath = frameFolderPath;
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            inputStream = new FileInputStream(xmlPath);
            Document doc = builder.parse(inputStream);
            doc.getDocumentElement().normalize();
            Element item = (Element) doc.getElementsByTagName("frame").item(0);
            guid = item.getAttribute("guid");
        } catch (Exception e) {
            ok = false;
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        // A failure while closing also discards a guid that was already read.
        return ok ? guid : null;
    }

    /**
     * Returns null when no frame element exists or when reading, parsing or closing fails. Numbers
     * or colours that fail to parse escape as unchecked exceptions, after finally has closed the
     * stream.
     */
    public FrameData parseFrame(String frameXmlFilepath) {
        FrameData frame = new FrameData();

        InputStream inputStream = null;
        boolean ok = true;
        try {
            if(frameXmlFilepath.indexOf("assets://") == 0) {
                inputStream = context.getAssets().open(frameXmlFilepath.substring("assets://".length()));
            } else {
                inputStream = new FileInputStream(frameXmlFilepath);
            }

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            doc.getDocumentElement().normalize();

            Element item = (Element) doc.getElementsByTagName("frame").item(0);
            // Returning here still runs the finally block, so the stream is closed.
            if (item == null) {
                return null;
            }
            frame.title = item.getAttribute("guid");
            // The ratio never drops below 1. A version of "0.5", or an absent one parsed as 0,
            // both give 1.
            frame.ratio = Math.max(parseFloatOrZero(item.getAttribute("version")), 1);
            frame.path = item.getAttribute("thumbImage");
            frame.format = item.getAttribute("borderImage");
            // Absent inset attributes give 0, because getAttribute returns an empty string for
            // them.
            frame.right = parseIntOrZero(item.getAttribute("capInsetBottom"));
            frame.left = parseIntOrZero(item.getAttribute("capInsetTop"));
            frame.top = parseIntOrZero(item.getAttribute("capInsetLeft"));
            frame.bottom = parseIntOrZero(item.getAttribute("capInsetRight"));
            String watermarkPath = item.getAttribute("watermarkImage");
            frame.type = watermarkPath;
            // Only direct children of the frame element are examined, in document order.
            // Whitespace text and comment nodes fail the type check and are skipped.
            NodeList items = item.getChildNodes();
            frame.items = new ArrayList<>();
            for (int idx = 0; idx < items.getLength(); ++idx) {
                Node node = items.item(idx);
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Element element = (Element) node;
                if (element.getNodeName().equals("text")) {
                    FrameData.FrameAsset asset;
                    // Datetime text keeps its format pattern in fileName, and normal text keeps
                    // its literal content in folder. Text of any other type is dropped. Both kinds
                    // store the parsed colour in width and the size in height.
                    if (element.getAttribute("type").equals("datetime")) {
                        asset = new FrameData.FrameAsset();
                        asset.sourceName = element.getAttribute("align");
                        asset.width = parseColorOrZero(element.getAttribute("color"));
                        asset.sourceType = element.getAttribute("fontFamily");
                        asset.colorMode = element.getAttribute("fontStyle");
                        asset.fileName = element.getAttribute("format");
                        asset.padding = parseLayoutRect(element.getAttribute("layout"));
                        asset.height = parseIntOrZero(element.getAttribute("size"));
                        asset.source = element.getAttribute("type");
                        parseIntOrZero(element.getAttribute("zIndex"));
                        parseIntOrZero(element.getAttribute("line"));
                        frame.items.add(asset);
                    } else {
                        String type = element.getAttribute("type");
                        if (type.equals("normal")) {
                            asset = new FrameData.FrameAsset();
                            asset.sourceName = element.getAttribute("align");
                            asset.width = parseColorOrZero(element.getAttribute("color"));
                            asset.sourceType = element.getAttribute("fontFamily");
                            asset.colorMode = element.getAttribute("fontStyle");
                            asset.padding = parseLayoutRect(element.getAttribute("layout"));
                            asset.height = parseIntOrZero(element.getAttribute("size"));
                            asset.source = element.getAttribute("type");
                            parseIntOrZero(element.getAttribute("zIndex"));
                            asset.folder = element.getAttribute("content");
                            parseIntOrZero(element.getAttribute("line"));
                            frame.items.add(asset);
                        }
                    }
                } else if (element.getNodeName().equals("image")) {
                    String type = element.getAttribute("type");
                    // Only watermark images are kept. Each one replaces frame.border, so the last
                    // one in the document wins.
                    if(type.equals("watermark")) {
                        FrameData.Border border = new FrameData.Border();
                        border.source = element.getAttribute("type");
                        border.padding = parseLayoutRect(element.getAttribute("layout"));
                        parseIntOrZero(element.getAttribute("zIndex"));
                        frame.border = border;
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            ok = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
        }
        return ok ? frame : null;
    }
}
