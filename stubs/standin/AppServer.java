/*
 * Stand-in for the app API server (what ApiEndpoint.getBaseUrl() names; the uriDomain, adDomain and feedbackDomain
 * that its init answers all point back here): a plain stand-in on port 18080 answering the calls of the app's jobs
 * (init, status, fun sticker, frame, scene, collage, effect and text bubble lists with their thumbnails and zips,
 * the frame and collage category trees and names, notices, feedback, push switch, campaigns, fonts) from data made
 * in code: two fun stickers, two frames, two scenes, two collage templates (of 2 and 3 photos, in the collage
 * category 1420023), two effects (presets), two text bubbles, two notices, two campaigns (one due now, one
 * tomorrow); each font asked for is a copy of the machine's DejaVu Sans Mono (Debian's fonts-dejavu-core).
 * What the app sends is kept in memory (received()). The brand activation call is a licence check: it always refuses.
 */
package standin;

import static standin.StandInServers.q;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public final class AppServer {
    /** lastModified of every item, and of the lists. */
    static final long MODIFIED = 1700000000000L;
    static final long FRAME_CATEGORY = 10;
    /** The one collage category: the id the collage panel's shop item asks for (ExtraDownloadActivity.DEFAULT_ID). */
    static final long COLLAGE_CATEGORY = 1420023;

    /** One template of the store: tid, guid, type (as the app's CategoryType names it), name, colour of its art. */
    static final class Template {
        final long tid;
        final String guid;
        final String type;
        final String name;
        final int colour;

        Template(long tid, String guid, String type, String name, int colour) {
            this.tid = tid;
            this.guid = guid;
            this.type = type;
            this.name = name;
            this.colour = colour;
        }
    }

    static final List<Template> TEMPLATES = Arrays.asList(
            new Template(2001, "standin_sticker_bunny", "fun_sticker_16to9", "Bunny Ears", 0xE91E63),
            new Template(2002, "standin_sticker_stars", "fun_sticker_16to9", "Star Glasses", 0xFFC107),
            new Template(3001, "standin_frame_blue", "frames", "Blue Frame", 0x2196F3),
            new Template(3002, "standin_frame_green", "frames", "Green Frame", 0x4CAF50),
            new Template(4001, "standin_scene_beach", "imagechefs", "Beach Scene", 0x00BCD4),
            new Template(4002, "standin_scene_night", "imagechefs", "Night Scene", 0x3F51B5),
            new Template(7002, "standin_collage_stacked", "collages", "Two Stacked", 0x9C27B0),
            new Template(7003, "standin_collage_tall", "collages", "Tall And Two", 0xFF5722),
            new Template(5001, "standin_effect_warm", "effects", "Warm Light", 0xFF9800),
            new Template(5002, "standin_effect_mono", "effects", "Mono", 0x9E9E9E),
            new Template(6001, "standin_bubble_red", "bubbleText", "Red Bubble", 0xF44336),
            new Template(6002, "standin_bubble_purple", "bubbleText", "Purple Bubble", 0x9C27B0));

    private final String base;
    private final List<StandInServers.Request> received = StandInServers.newLog();

    AppServer(String host) throws IOException {
        base = "http://" + host + ":" + StandInServers.APP_PORT;
        StandInServers.serve(host, StandInServers.APP_PORT, received, this::answer);
    }

    /** The requests this server got whose path ends with pathEnd (e.g. "/brandActivation"), oldest first. */
    public List<StandInServers.Request> received(String pathEnd) {
        return StandInServers.find(received, pathEnd);
    }

    private StandInServers.Answer answer(StandInServers.Request r) throws IOException {
        String p = r.path;
        if (p.startsWith("/files/")) {
            return file(p.substring("/files/".length()));
        }
        switch (p.substring(p.lastIndexOf('/') + 1)) {
            case "init":
                return ok("\"uriDomain\":" + q(base) + ",\"testUriDomain\":" + q(base) + ",\"adDomain\":" + q(base)
                        + ",\"testAdDomain\":" + q(base) + ",\"feedbackDomain\":" + q(base) + ",\"testFeedbackDomain\":" + q(base)
                        + ",\"countryCode\":\"US\",\"latestVersion\":\"1.0\",\"allowNotifyFrom\":0,\"allowNotifyTo\":24");
            case "getStatus":
                return ok("\"ymkStatus\":{},\"noticeStatus\":{\"maxId\":2,\"lastModified\":" + MODIFIED + "},"
                        + "\"templateStatus\":{\"contentStatus\":[" + contentStatus("fun_sticker_16to9", 2002) + ","
                        + contentStatus("frames", 3002) + "," + contentStatus("imagechefs", 4002) + ","
                        + contentStatus("collages", 7003).replace("{", "{\"subtype\":\"modern\",") + "],"
                        + "\"frameStatus\":{\"lastModified\":" + MODIFIED + ",\"categoryList\":[],\"category\":[{\"categoryId\":"
                        + FRAME_CATEGORY + ",\"lastModified\":" + MODIFIED + ",\"maxTid\":3002,\"mode\":\"New\",\"showNew\":true,"
                        + "\"subCategoryList\":[]}]}," + collageStatus() + "}");
            case "getTemplateList":
            case "getTemplateListWithBrandId":
                return templates(r.get("type"), null, null, null);
            case "gettemplates":
            case "getTemplates":
                return templates(r.get("type"), r.get("tids"), r.get("sindex"), r.get("count"));
            case "getTree":
                if (p.endsWith("/collage/getTree")) {
                    return collageTree();
                }
                return ok("\"frameTree\":[{\"categoryId\":" + FRAME_CATEGORY + ",\"lastModified\":" + MODIFIED
                        + ",\"frames\":[{\"tid\":3001,\"lastModified\":" + MODIFIED + "},{\"tid\":3002,\"lastModified\":" + MODIFIED
                        + "}],\"subCategoryList\":[]}]");
            case "getCategory":
                return categories(r.get("categoryIds"));
            case "getDownloadItems":
                return downloadItems(r.get("names"));
            case "getFonts":
                return fonts(r.get("fonts"));
            case "getNotices":
                return ok("\"totalCount\":2,\"notices\":[" + notice(2, "New stickers", "Two new fun stickers are in the camera.")
                        + "," + notice(1, "Welcome", "Frames and scenes are in the store.") + "]");
            case "feedback.jsp":
            case "templateDownloadCount":
            case "updatePushSwitch":
                return ok("\"result\":\"OK\"");
            case "brandActivation":
                // A licence server: no brand is ever activated here.
                return StandInServers.Answer.json("{\"status\":\"NOTFOUND\"}");
            case "getCampaigns":
                long now = System.currentTimeMillis();
                return ok("\"campaigns\":[" + campaign("standin_campaign_now", now - 3600000L, "New stickers") + ","
                        + campaign("standin_campaign_tomorrow", now + 86400000L, "New frames") + "]");
            default:
                return ok("\"results\":[]");
        }
    }

    /** A campaign whose one rule starts at start (UTC, for a day) and that ends two days after it, with one message. */
    private static String campaign(String id, long start, String title) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"campaignID\":" + q(id) + ",\"campaignVersion\":\"1.0\",\"endDate\":" + q(utc.format(new Date(start + 2 * 86400000L)))
                + ",\"lastModified\":" + MODIFIED + ",\"rules\":[{\"ruleType\":\"UTCDateTime\",\"utcDateTime\":"
                + q(utc.format(new Date(start))) + ",\"utcDateTimeEnd\":" + q(utc.format(new Date(start + 86400000L)))
                + "}],\"actions\":[{\"actionType\":\"Message\",\"message\":{\"title\":" + q(title)
                + ",\"body\":" + q(title + " are in the app") + ",\"url\":\"ycf://notice_page\"}}]}";
    }

    private static StandInServers.Answer ok(String fields) {
        return StandInServers.Answer.json("{\"status\":\"OK\"," + fields + "}");
    }

    private static String contentStatus(String type, long maxTid) {
        return "{\"type\":" + q(type) + ",\"maxTid\":" + maxTid + ",\"lastModified\":" + MODIFIED + ",\"rankingLastModified\":" + MODIFIED + "}";
    }

    /** getStatus's collageStatus: the one collage category, shown as New. */
    private static String collageStatus() {
        return "\"collageStatus\":{\"lastModified\":" + MODIFIED + ",\"categoryList\":[],\"category\":[{\"categoryId\":" + COLLAGE_CATEGORY
                + ",\"lastModified\":" + MODIFIED + ",\"maxTid\":7003,\"mode\":\"New\",\"showNew\":true,\"subCategoryList\":[]}]}";
    }

    /** collage/getTree: the collage category with its templates, each with its number of photos (frameNum). */
    private static StandInServers.Answer collageTree() {
        List<String> collages = new ArrayList<>();
        for (Template t : TEMPLATES) {
            if (t.type.equals("collages")) {
                collages.add("{\"tid\":" + t.tid + ",\"lastModified\":" + MODIFIED + ",\"frameNum\":" + collageCells(t).length + "}");
            }
        }
        return ok("\"collageTree\":[{\"categoryId\":" + COLLAGE_CATEGORY + ",\"lastModified\":" + MODIFIED + ",\"collages\":["
                + String.join(",", collages) + "],\"subCategoryList\":[]}]");
    }

    /** getCategory: the frame and the collage category, those of the comma list ids (all without it). */
    private StandInServers.Answer categories(String ids) {
        List<String> asked = ids != null ? Arrays.asList(ids.split(",")) : null;
        List<String> items = new ArrayList<>();
        if (asked == null || asked.contains(String.valueOf(FRAME_CATEGORY))) {
            items.add("{\"categoryId\":" + FRAME_CATEGORY + ",\"name\":\"Plain frames\",\"internalName\":\"plain_frames\","
                    + "\"coverImgURL\":" + q(base + "/files/thumb/3001.png") + ",\"lastModified\":" + MODIFIED + "}");
        }
        if (asked == null || asked.contains(String.valueOf(COLLAGE_CATEGORY))) {
            items.add("{\"categoryId\":" + COLLAGE_CATEGORY + ",\"name\":\"Photo collages\",\"internalName\":\"photo_collages\","
                    + "\"coverImgURL\":" + q(base + "/files/thumb/7002.png") + ",\"lastModified\":" + MODIFIED + "}");
        }
        return ok("\"categoryList\":[" + String.join(",", items) + "]");
    }

    private static String notice(long id, String feature, String text) {
        return "{\"nid\":" + id + ",\"feature\":" + q(feature) + ",\"description\":" + q(text) + ",\"publishDate\":"
                + (MODIFIED + id * 86400000L) + ",\"actionName\":\"\",\"actionUrl\":\"\"}";
    }

    /**
     * The templates of a type (matched ignoring case), or those whose tid is in the comma list tids; a page of count
     * of them from position sindex when these are given.
     */
    private StandInServers.Answer templates(String type, String tids, String sindex, String count) {
        List<String> wanted = tids != null ? Arrays.asList(tids.split(",")) : null;
        List<String> items = new ArrayList<>();
        for (Template t : TEMPLATES) {
            if (wanted != null ? wanted.contains(String.valueOf(t.tid)) : t.type.equalsIgnoreCase(type)) {
                items.add("{\"tid\":" + t.tid + ",\"guid\":" + q(t.guid) + ",\"type\":" + q(t.type) + ",\"name\":" + q(t.name)
                        + ",\"lastModified\":\"" + MODIFIED + "\",\"thumbnail\":" + q(base + "/files/thumb/" + t.tid + ".png")
                        + ",\"downloadurl\":" + q(base + "/files/template/" + t.tid + ".zip")
                        + ",\"downloadFileSize\":\"" + templateZip(t).length + "\"}");
            }
        }
        int total = items.size();
        int from = sindex != null ? Math.min(Integer.parseInt(sindex), total) : 0;
        items = items.subList(from, count != null ? Math.min(from + Integer.parseInt(count), total) : total);
        return ok("\"totalSize\":" + items.size() + ",\"totalCount\":" + total + ",\"templates\":[" + String.join(",", items) + "]");
    }

    private StandInServers.Answer downloadItems(String names) {
        List<String> items = new ArrayList<>();
        for (Template t : TEMPLATES) {
            if (names != null && Arrays.asList(names.split(",")).contains(t.guid)) {
                items.add("{\"name\":" + q(t.guid) + ",\"url\":" + q(base + "/files/template/" + t.tid + ".zip")
                        + ",\"urlFileSize\":" + templateZip(t).length + ",\"lastModified\":" + MODIFIED + "}");
            }
        }
        return ok("\"items\":[" + String.join(",", items) + "]");
    }

    /** Each font of the comma list names (as FontDownloadTask asks, one "fonts" parameter a font) with its file's address. */
    private StandInServers.Answer fonts(String names) {
        List<String> fonts = new ArrayList<>();
        for (String name : names != null ? names.split(",") : new String[0]) {
            fonts.add("{\"fontId\":" + (fonts.size() + 1) + ",\"name\":" + q(name)
                    + ",\"url\":" + q(base + "/files/font/" + name + ".ttf") + "}");
        }
        return ok("\"fonts\":[" + String.join(",", fonts) + "]");
    }

    /** files/thumb/<tid>.png, files/template/<tid>.zip and files/font/<name>.ttf (the system's DejaVu Sans Mono). */
    private static StandInServers.Answer file(String name) throws IOException {
        if (name.startsWith("font/") && name.endsWith(".ttf")) {
            return new StandInServers.Answer(200, "font/ttf", Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf")));
        }
        for (Template t : TEMPLATES) {
            if (name.equals("thumb/" + t.tid + ".png")) {
                return new StandInServers.Answer(200, "image/png", StandInServers.png(64, t.colour));
            }
            if (name.equals("template/" + t.tid + ".zip")) {
                return new StandInServers.Answer(200, "application/zip", templateZip(t));
            }
        }
        return null;
    }

    /**
     * A template zip as the app unpacks it: a fun sticker is <guid>/sticker_template.json, its thumbnail and
     * look/makeup_template.xml; a frame <tid>/frame.json (one line), layout.xml, its border (around a clear middle, as
     * the built-in frames in assets/frame) and thumbnail; a scene <tid>/catalog.plist (the scene named by its guid,
     * where its art places the user's photo), its art <guid>.png (a border around a clear middle, drawn over the photo)
     * and thumbnail, as the built-in scenes in assets/scene.
     */
    static byte[] templateZip(Template t) {
        if (t.type.equals("effects")) {
            return effectZip(t);
        }
        if (t.type.equals("bubbleText")) {
            return bubbleZip(t);
        }
        byte[] art = StandInServers.png(64, t.colour);
        if (t.type.startsWith("fun_sticker")) {
            String dir = t.guid + "/";
            return StandInServers.zip(dir + "sticker_template.json", "{\"guid\":" + q(t.guid)
                            + ",\"version\":3,\"thumbnail\":\"thumb.png\",\"multi_face_sticker\":[]}",
                    dir + "thumb.png", art, dir + "look/makeup_template.xml", "<makeup version=\"1.0\"></makeup>");
        }
        String dir = t.tid + "/";
        if (t.type.equals("collages")) {
            return collageZip(t, dir, art);
        }
        if (t.type.equals("frames")) {
            return StandInServers.zip(dir + "frame.json", "{\"version\":1.0,\"name\":" + q(t.name) + "}\n", dir + "thumb.png", art,
                    dir + "border.png", borderArt(128, 12, t.colour), dir + "layout.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                            + "<frames><frame guid=" + q(t.guid) + " version=\"1\" thumbImage=\"thumb.png\" borderImage=\"border.png\"/></frames>\n");
        }
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>version</key><string>1.0</string>"
                + "<key>cataloginfo</key><array><dict><key>2</key><array><string>" + t.guid + "</string></array></dict></array>"
                + "<key>templateinfo</key><dict><key>" + t.guid + "|text</key><string>" + t.name + "</string><key>" + t.guid
                + "|userphotomatrix</key><string>0.75, 0, 0, 0.75, 40, 40</string></dict></dict></plist>\n";
        return StandInServers.zip(dir + "catalog.plist", plist, dir + t.guid + ".png", borderArt(320, 40, t.colour), dir + "thumb.png", art);
    }

    /** The photo cells ("x,y,w,h") of a collage template: 7002 two photos one above the other, 7003 a tall photo beside two. */
    private static String[] collageCells(Template t) {
        return t.tid == 7002 ? new String[] {"0,0,400,400", "0,400,400,400"} : new String[] {"0,0,400,800", "400,0,400,400", "400,400,400,400"};
    }

    /**
     * A collage zip as the built-in collages in assets/collage: <tid>/collage_modern.json (one line: the manifest's
     * version and CollageSourceAmount, and the layout with a cell for each photo) and its thumbnail.
     */
    private static byte[] collageZip(Template t, String dir, byte[] art) {
        String[] cells = collageCells(t);
        List<String> images = new ArrayList<>();
        int width = 0;
        int height = 0;
        for (String cell : cells) {
            String[] xywh = cell.split(",");
            width = Math.max(width, Integer.parseInt(xywh[0]) + Integer.parseInt(xywh[2]));
            height = Math.max(height, Integer.parseInt(xywh[1]) + Integer.parseInt(xywh[3]));
            images.add("{\"layout\":" + q(cell) + ",\"type\":\"dynamic\",\"zIndex\":\"" + (images.size() + 1) + "\"}");
        }
        return StandInServers.zip(dir + "collage_modern.json", "{\"guid\":" + q(t.guid) + ",\"version\":\"1\",\"CollageSourceAmount\":" + cells.length
                + ",\"type\":\"modern\",\"width\":\"" + width + "\",\"height\":\"" + height + "\",\"bgColor\":\"#ffffff\","
                + "\"thumbImage\":\"thumb.png\",\"images\":[" + String.join(",", images) + "]}\n", dir + "thumb.png", art);
    }

    /**
     * An effect (preset) zip as PresetSettingParser reads it: <tid>/preset.pdadj, the preset as JSON in the EffectSetting
     * shape (its one global command warms or greys the photo), and its thumbnail.jpg.
     */
    private static byte[] effectZip(Template t) {
        String dir = t.tid + "/";
        String preset = "{\"guid\":" + q(t.guid) + ",\"name\":{\"enu\":" + q(t.name) + ",\"def\":" + q(t.name) + "},\"version\":\"6\","
                + "\"smart_focus_mode\":\"(1,1,1)\",\"mode\":{\"edit\":\"true\",\"capture\":\"false\",\"live\":\"false\"},"
                + "\"global\":{" + (t.guid.endsWith("mono") ? "\"Saturation\":\"-100\"" : "\"Temperature\":\"30\"") + "}}";
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        try {
            ImageIO.write(ImageIO.read(new ByteArrayInputStream(StandInServers.png(64, t.colour))), "jpg", thumbnail);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return StandInServers.zip(dir + "preset.pdadj", preset, dir + "thumbnail.jpg", thumbnail.toByteArray());
    }

    /**
     * A text bubble zip as TextBubbleParser reads it: <tid>/template.xml holding the bubble as JSON (every key
     * Bubble.toTemplate reads: its name as white text in the middle of the bubble, in the 320x320 space the bubble is
     * laid out in), the bubble art (a block of the template's colour) and its thumbnail.
     */
    private static byte[] bubbleZip(Template t) {
        String dir = t.tid + "/";
        String template = "{\"font\":\"sans-serif\",\"textColor\":\"#FFFFFF\",\"strokeColor\":\"#000000\",\"shadow\":\"false\","
                + "\"textMatrix\":\"1,0,0,1,0,0\",\"textRect\":\"40,40,240,240\",\"textOpacity\":\"100\",\"bubbleImage\":\"bubble.png\","
                + "\"thumbImage\":\"thumb.png\",\"version\":\"1.0\",\"guid\":" + q(t.guid) + ",\"type\":\"download\","
                + "\"bubbleOpacity\":\"100\",\"normalText\":{\"def\":" + q(t.name) + "}}";
        return StandInServers.zip(dir + "template.xml", template, dir + "bubble.png", StandInServers.png(320, t.colour),
                dir + "thumb.png", StandInServers.png(64, t.colour));
    }

    /** A square PNG of the size: a border of the colour, width wide, around a clear middle (where the photo shows). */
    private static byte[] borderArt(int size, int width, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (x < width || y < width || x >= size - width || y >= size - width) {
                    image.setRGB(x, y, 0xff000000 | rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
