/*
 * Stand-in for the feed API server (the init URL of string bc_init_domain, and every URL that its init answers):
 * a plain stand-in on port 18081. /api/init answers a URL on this server (/api/<group>/<call>) for every call of
 * the app, message.domainUrl = the chat stand-in (http://HOST:18082), misc.chatType and store.home (/files/store.html,
 * the store's page: the products, each a link to its store page). It keeps users (signed in
 * by their token), posts with comments, circles, products and uploaded files in memory from data made in code,
 * and what the app sends (posts, comments, likes of posts and comments, follows and blocks of users, follows of circles,
 * circles, uploads, notification settings, product ratings) is kept, so a later read returns it.
 * Events, challenges, notifications, product details, horoscope looks and each sign's look, the look salon's looks, top keywords,
 * recommended users, users by type and who liked or commented (engagement lists) are made from that data. It signs
 * users in by email and password (user/signIn, the account server's answer) and pages the feeds by limit and seq.
 * A token it does not know answers 420 (the app's "token expired"). The official account's rooms of message requests
 * (keyed by msrId, each with its messages) answer message/queryBroadcastMessages as XML: a messages element (the room)
 * holding message stanzas; an unknown msrId has no room (404).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests are dispatched by answer: paths under /files/ go to file, /api/init is built while
 * initHold is locked, and any other /api/group/call path is handled under the instance lock, which
 * addUser and removeUser also hold. That handler either signs a user in, checks the token, or
 * passes the call to the call switch, which answers an empty object for calls it does not handle.
 * Posts, comments, circles and uploads all draw their ids from the one nextId counter. The list
 * helper reverses the kept insertion order so results come newest first, and page then slices that
 * reversed array by offset and limit.
 */
public final class FeedServer {
    /** The token of each stand-in user (userId 1, 2, 3), as its account server gives it at sign-in. */
    public static final String[] TOKENS = {"standin-token-ann", "standin-token-bo", "standin-token-cy"};
    /** The password of every stand-in user; each signs in with its email, its name at example.com (ann@example.com). */
    public static final String PASSWORD = "standin-password";

    private static final String CALLS = "post:like,unlike,listLike,createPosts,updatePosts,listPostByUser,createPost,updatePost,"
            + "deletePost,queryPostById,listPostByCircle,listTrending,listCircleIn,createComment,deleteComment,listComment,"
            + "listSubPost,queryCompletePostById,listLikedTarget,circleInPost,listRelatedPost,reportInappropriate,listHoroscope,listPostByHoroscope,listPostByTopKeyword;"
            + "feed:listMyFeed,listFeedReact;file:uploadFile,getUploadUrl,downloadFile;"
            + "user:userInfo,signIn,signOut,updateUser,updateSetting,getSetting,follow,unfollow,followUser,unfollowUser,listFollowing,"
            + "listFollower,changePassword,forgetPassword,subscribeMail,querySocialRelation,listByType,blockUser,unblockUser,recommandUser,reportUser;"
            + "search:listPostTagSuggestion,searchPost,searchPeople,searchCircle,listTopPostKeyword,listPostKeywordSuggestion;"
            + "circle:listCircleType,listCircleByUser,listCircle,createCircle,updateCircle,getCircleInfo,followCircle,"
            + "unfollowCircle,deleteCircle,listCircleGroup,listFollowerByCircle,listGroupPost;"
            + "notify:listNotify,checkNewNotify,getNotifySetting,setNotifySetting,registerNotify,setNotifyReaded;"
            + "campaign:listGroup;event:listBeautyBuzz,getBeautyBuzzInfo,viewEventDetail,loadFreeGiftAddressInputPage,listBrandEvent,getChallengeInfo;"
            + "product:queryProdInfo,listComment,createComment,getSkuInfo,listProducts,updateRating;cloud:getFileDetail,listFiles,deleteFile;"
            + "message:listBroadcastMessages,queryBroadcastMessages,heartbeatOfBroadcastMessages";

    private final String base;
    private final String host;
    private final List<StandInServers.Request> received = StandInServers.newLog();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> posts = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> comments = new LinkedHashMap<>();
    private final Map<Long, JsonObject> circles = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Long, byte[]> files = new LinkedHashMap<>();
    private final List<String> likes = new ArrayList<>();
    /** Who follows whom: "followerId/followedId". */
    private final List<String> follows = new ArrayList<>();
    /** Who blocks whom: "blockerId/blockedId". */
    private final List<String> blocks = new ArrayList<>();
    /** The kinds of notification each user does not want (notify/setNotifySetting), by user id. */
    private final Map<Long, JsonElement> nonNotifyTypes = new LinkedHashMap<>();
    /** Who follows which circle: "followerId/circleId". */
    private final List<String> circleFollows = new ArrayList<>();
    /** The official account's room of each message request (msrId): its room id, name, then its messages' texts. */
    private final Map<String, String[]> requestRooms = new LinkedHashMap<>();
    private long nextId = 1000;
    /** The time of the last thing made: the seed data's clock from AppServer.MODIFIED, then (once seeded) the real time. */
    private long now = AppServer.MODIFIED;
    private boolean seeded;
    /** While a test holds this lock, the init answer waits (a cold start whose screens come before the session). */
    public final Object initHold = new Object();

    FeedServer(String host) throws IOException {
        this.host = host;
        base = "http://" + host + ":" + StandInServers.FEED_PORT;
        user(1, "Ann", "Makeup and selfies");
        user(2, "Bo", "Fun stickers every day");
        user(3, "Cy", "Frames and scenes");
        follows.add("1/3");
        follows.add("2/3");
        follows.add("3/1");
        circle(1, 1, "My looks");
        circle(2, 2, "Sticker fun");
        product(1, "Pink Lipstick", "A soft pink for every day");
        product(2, "Blue Eye Shadow", "Bright blue for the evening");
        post(11, 1, "First look", "Bunny ears and a pink lip", 5, 0xE91E63);
        post(12, 2, "Second", "Star glasses on a sunny day", 2, 0xFFC107);
        post(13, 3, "Beach frame", "The blue frame at the beach", 1, 0x2196F3);
        comment(11, 2, "Nice");
        comment(11, 3, "Wow");
        comment(12, 1, "Love the stars");
        circleIn(posts.get(12L), 2);
        seeded = true;
        requestRooms.put("7", new String[] {"9007", "Official News", "Welcome! New looks every week.", "Try the bunny ears today."});
        StandInServers.serve(host, StandInServers.FEED_PORT, received, this::answer);
    }

    /** The requests this server got whose path ends with pathEnd (e.g. "/createComment"), oldest first. */
    public List<StandInServers.Request> received(String pathEnd) {
        return StandInServers.find(received, pathEnd);
    }

    /** Adds a user of the type (e.g. "Brand") for a test and gives its id; removeUser takes it away. */
    public synchronized long addUser(String name, String userType) {
        long id = nextId++;
        user(id, name, name);
        users.get(id).addProperty("userType", userType);
        return id;
    }

    public synchronized void removeUser(long id) {
        users.remove(id);
    }

    // The data

    private void user(long id, String name, String about) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", id);
        u.addProperty("id", id);
        u.addProperty("displayName", name);
        u.addProperty("description", about);
        u.addProperty("email", name.toLowerCase() + "@example.com");
        u.addProperty("avatarUrl", base + "/files/avatar/" + id + ".png");
        u.addProperty("avatar", base + "/files/avatar/" + id + ".png");
        u.addProperty("iconUrl", base + "/files/avatar/" + id + ".png");
        u.addProperty("isChatable", true);
        u.addProperty("userType", "Normal");
        users.put(id, u);
    }

    private JsonObject creator(long userId) {
        JsonObject u = users.get(userId);
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        c.add("displayName", u.get("displayName"));
        c.add("avatar", u.get("avatar"));
        c.addProperty("userType", "Normal");
        return c;
    }

    private void circle(long id, long creatorId, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("circleId", id);
        c.addProperty("circleName", name);
        c.addProperty("description", name + " of " + users.get(creatorId).get("displayName").getAsString());
        c.addProperty("circleCreatorId", creatorId);
        c.addProperty("creatorName", users.get(creatorId).get("displayName").getAsString());
        c.addProperty("circleTypeId", 1);
        c.addProperty("defaultType", "");
        c.addProperty("isSecret", false);
        c.addProperty("followerCount", 4);
        c.addProperty("postCount", 0);
        c.addProperty("lastModified", made(0));
        c.add("postThumbnails", new JsonArray());
        circles.put(id, c);
    }

    private void product(long id, String title, String about) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", id);
        p.addProperty("displayTitle", title);
        p.addProperty("description", about);
        p.addProperty("imgOriginal", base + "/files/product/" + id + ".png");
        p.addProperty("productStoreLink", base + "/files/store/" + id + ".html");
        p.add("ratings", new JsonObject());
        products.put(id, p);
    }

    private JsonObject post(long id, long userId, String title, String content, int likeCount, int colour) {
        JsonObject p = new JsonObject();
        p.addProperty("postId", id);
        p.addProperty("title", title);
        p.addProperty("content", content);
        p.addProperty("postType", "YCP_LOOK");
        p.addProperty("likeCount", likeCount);
        p.addProperty("commentCount", 0);
        p.addProperty("circleInCount", 0);
        p.addProperty("isLiked", false);
        p.addProperty("createdTime", made(60000));
        p.addProperty("lastModified", now);
        p.add("creator", creator(userId));
        p.add("circleIds", new JsonArray());
        if (colour != 0) {
            files.put(id, StandInServers.png(96, colour));
            p.add("attachments", attachments(id, null));
        }
        posts.put(id, p);
        comments.put(id, new ArrayList<JsonObject>());
        return p;
    }

    private JsonObject attachments(long fileId, JsonElement metadata) {
        JsonObject f = new JsonObject();
        f.addProperty("fileId", fileId);
        f.addProperty("metadata", metadata != null ? metadata.toString() : "{\"width\":96,\"height\":96,\"originalUrl\":\"" + base + "/files/" + fileId + "\"}");
        f.addProperty("originalUrl", base + "/files/" + fileId);
        f.addProperty("thumbnailUrl", base + "/files/" + fileId);
        JsonArray list = new JsonArray();
        list.add(f);
        JsonObject a = new JsonObject();
        a.add("files", list);
        return a;
    }

    private JsonObject comment(long postId, long userId, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("commentId", ++nextId);
        c.addProperty("comment", text);
        c.addProperty("likeCount", 0);
        c.addProperty("createdTime", made(60000));
        c.add("creator", creator(userId));
        comments.get(postId).add(c);
        JsonObject post = posts.get(postId);
        post.addProperty("commentCount", comments.get(postId).size());
        return c;
    }

    /** Puts the post into the circle and counts it in the post's circleInCount. */
    private static void circleIn(JsonObject post, long circleId) {
        post.getAsJsonArray("circleIds").add(circleId);
        post.addProperty("circleInCount", post.get("circleInCount").getAsInt() + 1);
    }

    /** The time of a thing made now: the seed data's a step after the last; what a call makes, the time it is, as a server's. */
    private long made(long step) {
        now = seeded ? System.currentTimeMillis() : now + step;
        return now;
    }

    /** Adds (on) or removes the key of keys, and counts the change in the target's count when there is one. */
    private static void keep(List<String> keys, String key, boolean on, JsonObject target, String count) {
        if (on != keys.contains(key)) {
            if (on) {
                keys.add(key);
            } else {
                keys.remove(key);
            }
            target.addProperty(count, target.get(count).getAsLong() + (on ? 1 : -1));
        }
    }

    /** The comment of the id, on whichever post, or null. */
    private JsonObject commentOf(long commentId) {
        for (List<JsonObject> onPost : comments.values()) {
            for (JsonObject c : onPost) {
                if (c.get("commentId").getAsLong() == commentId) {
                    return c;
                }
            }
        }
        return null;
    }

    // Answers

    private StandInServers.Answer answer(StandInServers.Request r) throws IOException {
        if (r.path.startsWith("/files/")) {
            return file(r.path.substring(7));
        }
        if (r.path.equals("/api/init")) {
            synchronized (initHold) {
                return json(init());
            }
        }
        String[] parts = r.path.split("/");
        if (parts.length != 4 || !parts[1].equals("api")) {
            return null;
        }
        synchronized (this) {
            if (parts[3].equals("signIn")) {
                return signIn(r.get("email"), r.get("password"));
            }
            String token = r.get("token");
            Long me = token == null || token.isEmpty() ? null : userOf(token);
            if (token != null && !token.isEmpty() && me == null) {
                return new StandInServers.Answer(420, "text/plain", "token expired".getBytes(StandardCharsets.UTF_8));
            }
            if (parts[2].equals("message") && parts[3].equals("queryBroadcastMessages")) {
                return requestRoom(r.get("msrId"));
            }
            return json(call(parts[2], parts[3], r, me));
        }
    }

    /** The room of a message request and its messages, from the official account's address. */
    private StandInServers.Answer requestRoom(String msrId) {
        String[] room = requestRooms.get(msrId);
        if (room == null) {
            return null;
        }
        String from = "official@" + host;
        StringBuilder xml = new StringBuilder("<messages groupId=\"" + room[0] + "\" displayName=\"" + room[1] + "\" avatar=\""
                + base + "/files/avatar/official.png\" cursor=\"" + (room.length - 2) + "\" from=\"" + from + "\">");
        for (int i = 2; i < room.length; i++) {
            xml.append("<message id=\"request-").append(msrId).append('-').append(i - 1).append("\" type=\"chat\" from=\"")
                    .append(from).append("\"><body>").append(room[i]).append("</body></message>");
        }
        xml.append("</messages>");
        return new StandInServers.Answer(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Long userOf(String token) {
        for (int i = 0; i < TOKENS.length; i++) {
            if (TOKENS[i].equals(token)) {
                return (long) i + 1;
            }
        }
        return null;
    }

    private JsonObject init() {
        JsonObject init = new JsonObject();
        for (String group : CALLS.split(";")) {
            String name = group.substring(0, group.indexOf(':'));
            JsonObject urls = new JsonObject();
            for (String call : group.substring(name.length() + 1).split(",")) {
                urls.addProperty(call, base + "/api/" + name + "/" + call);
            }
            init.add(name, urls);
        }
        init.getAsJsonObject("event").addProperty("challengeListPageUrl", base + "/files/challenges.html");
        init.getAsJsonObject("event").addProperty("challengeDetailPageUrl", base + "/files/challenge.html");
        JsonObject store = new JsonObject();
        store.addProperty("home", base + "/files/store.html");
        init.add("store", store);
        init.getAsJsonObject("message").addProperty("domainUrl", "http://" + host + ":" + StandInServers.CHAT_HTTP_PORT);
        JsonObject misc = new JsonObject();
        JsonArray chatType = new JsonArray();
        chatType.add("chat");
        misc.add("chatType", chatType);
        misc.addProperty("bcWebsiteUrl", base + "/files/web.html");
        init.add("misc", misc);
        return init;
    }

    private JsonObject call(String group, String name, StandInServers.Request r, Long me) {
        long id = number(r.get("postId"), number(r.get("targetId"), -1));
        Long viewer = me != null ? me : r.get("curUserId") != null ? number(r.get("curUserId"), -1) : null;
        switch (group + "/" + name) {
            case "feed/listMyFeed": {
                // The posts of the users whom userId follows; signed out (no userId), every post, as listTrending.
                String userId = r.get("userId");
                List<JsonObject> feed = new ArrayList<>();
                for (JsonObject p : posts.values()) {
                    if (userId == null || follows.contains(userId + "/" + p.getAsJsonObject("creator").get("userId").getAsLong())) {
                        feed.add(p);
                    }
                }
                return page(list(feed), r);
            }
            case "post/listTrending":
                return page(list(new ArrayList<>(posts.values())), r);
            case "feed/listFeedReact": {
                // The users of an engagement, actKey "<Post|Comment>_<id>[_Like|_Comment]": who liked the target, or
                // who commented on the post.
                String[] act = String.valueOf(r.get("actKey")).split("_");
                long target = act.length > 1 ? number(act[1], -1) : -1;
                Map<Long, JsonObject> people = new LinkedHashMap<>();
                if (act.length > 2 && act[2].equals("Comment")) {
                    for (JsonObject c : comments.containsKey(target) ? comments.get(target) : new ArrayList<JsonObject>()) {
                        people.put(c.getAsJsonObject("creator").get("userId").getAsLong(), c.getAsJsonObject("creator"));
                    }
                } else {
                    String prefix = act[0].equals("Comment") ? "Comment:" : "";
                    for (String key : likes) {
                        if (key.startsWith(prefix) && key.endsWith("/" + target) && Character.isDigit(key.charAt(prefix.length()))) {
                            long userId = Long.parseLong(key.substring(prefix.length(), key.indexOf('/')));
                            people.put(userId, creator(userId));
                        }
                    }
                }
                // The likers' last page carries the seq of its end too: the list sends it back on More and gets nobody.
                JsonObject answer = page(list(new ArrayList<>(people.values())), r);
                if (!answer.has("seq")) {
                    answer.addProperty("seq", String.valueOf(people.size()));
                }
                return answer;
            }
            case "search/searchPost": {
                String keyword = String.valueOf(r.get("keyword")).toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : posts.values()) {
                    if ((text(p, "title") + " " + text(p, "content")).toLowerCase().contains(keyword)) {
                        found.add(p);
                    }
                }
                return page(list(found), r);
            }
            case "post/listPostByUser": {
                // userId may name several users, comma-joined (3,2,1): the posts of each of them.
                List<String> userIds = java.util.Arrays.asList(r.get("userId") != null ? r.get("userId").split(",") : new String[] {String.valueOf(me)});
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject p : posts.values()) {
                    if (userIds.contains(p.getAsJsonObject("creator").get("userId").getAsString())) {
                        mine.add(p);
                    }
                }
                return list(mine);
            }
            case "post/updatePost": {
                // The look salon's list (content YMK or YCN): the looks, posts of a look type with a picture.
                List<JsonObject> looks = new ArrayList<>();
                for (JsonObject p : posts.values()) {
                    if (String.valueOf(text(p, "postType")).endsWith("_LOOK") && p.has("attachments")) {
                        looks.add(viewOf(p, viewer));
                    }
                }
                return page(list(looks), r);
            }
            case "post/listPostByCircle":
                return postsIn(number(r.get("circleId"), -1));
            case "post/queryPostById":
            case "post/queryCompletePostById": {
                JsonObject p = viewOf(posts.get(id), viewer);
                if (p == null) {
                    return null;
                }
                if (name.equals("queryPostById")) {
                    return p;
                }
                JsonObject complete = new JsonObject();
                complete.add("mainPost", p);
                complete.add("subPosts", p.has("subPosts") ? p.get("subPosts") : new JsonArray());
                return complete;
            }
            case "post/listComment": {
                List<JsonObject> seen = new ArrayList<>();
                for (JsonObject c : comments.containsKey(id) ? comments.get(id) : new ArrayList<JsonObject>()) {
                    JsonObject view = c.deepCopy();
                    view.addProperty("isLiked", viewer != null && likes.contains("Comment:" + viewer + "/" + c.get("commentId").getAsLong()));
                    seen.add(view);
                }
                return list(seen);
            }
            case "post/createComment":
                return me == null || !posts.containsKey(id) ? null : comment(id, me, r.get("comment"));
            case "post/like":
            case "post/unlike": {
                // A comment's likes are kept as "Comment:me/commentId", a post's as "me/postId".
                boolean onComment = "Comment".equals(r.get("targetType"));
                JsonObject p = onComment ? commentOf(id) : posts.get(id);
                if (me == null || p == null) {
                    return null;
                }
                String key = (onComment ? "Comment:" : "") + me + "/" + id;
                keep(likes, key, name.equals("like"), p, "likeCount");
                return new JsonObject();
            }
            case "post/listLikedTarget": {
                List<JsonObject> liked = new ArrayList<>();
                for (String key : likes) {
                    if (me != null && key.startsWith(me + "/")) {
                        liked.add(posts.get(Long.parseLong(key.substring(key.indexOf('/') + 1))));
                    }
                }
                return list(liked);
            }
            case "post/createPosts":
                return me == null ? null : createPosts(me, r);
            case "post/deletePost":
                // Only its creator deletes a post.
                if (me == null || !posts.containsKey(id) || posts.get(id).getAsJsonObject("creator").get("userId").getAsLong() != me) {
                    return null;
                }
                posts.remove(id);
                comments.remove(id);
                return new JsonObject();
            case "post/createPost":
            case "post/circleInPost": {
                JsonObject p = posts.get(id);
                long circleId = number(r.get("circleId"), -1);
                if (me == null || p == null || !circles.containsKey(circleId)) {
                    return null;
                }
                circleIn(p, circleId);
                List<JsonObject> one = new ArrayList<>();
                one.add(p);
                return list(one);
            }
            case "file/uploadFile": {
                String data = r.get("file");
                if (me == null || data == null) {
                    return null;
                }
                long fileId = ++nextId;
                files.put(fileId, data.getBytes(StandardCharsets.ISO_8859_1));
                JsonObject f = new JsonObject();
                f.addProperty("fileId", fileId);
                f.addProperty("download", base + "/files/" + fileId);
                return f;
            }
            case "user/userInfo":
                return userView(number(r.get("userId"), me != null ? me : -1), number(r.get("curUserId"), me != null ? me : -1));
            case "user/follow":
            case "user/followUser":
            case "user/unfollow":
            case "user/unfollowUser":
            case "user/blockUser":
            case "user/unblockUser": {
                long target = number(r.get("targetId"), number(r.get("userId"), -1));
                if (me == null || !users.containsKey(target)) {
                    return null;
                }
                List<String> keys = name.endsWith("blockUser") ? blocks : follows;
                keys.remove(me + "/" + target);
                if (!name.startsWith("un")) {
                    keys.add(me + "/" + target);
                }
                return new JsonObject();
            }
            case "user/listByType": {
                // The users of the userType asked for (any type when none is asked), as the viewer sees them.
                String type = r.get("userType");
                List<JsonObject> people = new ArrayList<>();
                for (long userId : users.keySet()) {
                    if (type == null || type.equals(text(users.get(userId), "userType"))) {
                        people.add(userView(userId, viewer != null ? viewer : -1));
                    }
                }
                return list(people);
            }
            case "user/listFollower":
            case "user/listFollowing": {
                long userId = number(r.get("userId"), me != null ? me : -1);
                boolean followers = name.equals("listFollower");
                List<JsonObject> people = new ArrayList<>();
                for (String key : follows) {
                    String[] pair = key.split("/");
                    if (Long.parseLong(pair[followers ? 1 : 0]) == userId) {
                        people.add(userView(Long.parseLong(pair[followers ? 0 : 1]), viewer != null ? viewer : -1));
                    }
                }
                if (followers) {
                    return list(people);
                }
                JsonObject following = new JsonObject();
                following.add("users", list(people));
                return following;
            }
            case "circle/listCircleType": {
                List<JsonObject> types = new ArrayList<>();
                String[] typeNames = {"Makeup", "Fun"};
                for (int i = 0; i < typeNames.length; i++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", i + 1);
                    t.addProperty("circleTypeName", typeNames[i]);
                    t.addProperty("defaultType", i == 0 ? "Makeup" : "");
                    types.add(t);
                }
                return list(types);
            }
            case "circle/listCircle":
            case "circle/listCircleByUser": {
                long userId = number(r.get("userId"), me != null ? me : -1);
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject c : circles.values()) {
                    if (name.equals("listCircle") || c.get("circleCreatorId").getAsLong() == userId) {
                        own.add(circleView(c, viewer));
                    }
                }
                return list(own);
            }
            case "circle/getCircleInfo": {
                JsonObject c = circles.get(number(r.get("circleId"), -1));
                return c != null ? list(Collections.singletonList(circleView(c, viewer))) : null;
            }
            case "circle/followCircle":
            case "circle/unfollowCircle": {
                JsonObject c = circles.get(number(r.get("circleId"), -1));
                if (me == null || c == null) {
                    return null;
                }
                String key = me + "/" + c.get("circleId").getAsLong();
                keep(circleFollows, key, name.equals("followCircle"), c, "followerCount");
                return new JsonObject();
            }
            case "circle/createCircle": {
                if (me == null) {
                    return null;
                }
                long circleId = ++nextId;
                circle(circleId, me, r.get("circleName"));
                update(circles.get(circleId), r);
                JsonObject created = new JsonObject();
                created.addProperty("circleId", circleId);
                return created;
            }
            case "circle/updateCircle":
            case "circle/deleteCircle": {
                JsonObject c = circles.get(number(r.get("circleId"), -1));
                if (me == null || c == null || c.get("circleCreatorId").getAsLong() != me) {
                    return null;
                }
                if (name.equals("deleteCircle")) {
                    circles.remove(c.get("id").getAsLong());
                } else {
                    update(c, r);
                }
                return new JsonObject();
            }
            case "product/queryProdInfo": {
                return products.get(number(r.get("productId"), number(r.get("prodId"), 1)));
            }
            case "product/listProducts":
                return list(new ArrayList<>(products.values()));
            case "product/getSkuInfo": {
                JsonObject p = products.get(number(r.get("bcSkuId"), -1));
                JsonObject sku = new JsonObject();
                sku.add("results", p == null ? null : ratings(p, sku(p)));
                if (p != null && r.get("curUserId") != null) {
                    sku.getAsJsonObject("results").add("curRating", p.getAsJsonObject("ratings").get(r.get("curUserId")));
                }
                return p == null ? null : sku;
            }
            case "product/updateRating": {
                JsonObject p = products.get(number(r.get("bcSkuId"), -1));
                if (me == null || p == null) {
                    return null;
                }
                p.getAsJsonObject("ratings").addProperty(String.valueOf(me), number(r.get("curRating"), 0));
                return ratings(p, new JsonObject());
            }
            case "event/listBeautyBuzz": {
                List<JsonObject> events = new ArrayList<>();
                for (long postId : new long[] {11, 12}) {
                    events.add(event(postId));
                }
                return page(list(events), r);
            }
            case "event/getBeautyBuzzInfo": {
                long postId = 10 + number(r.get("eventId"), -1);
                if (!posts.containsKey(postId)) {
                    return null;
                }
                JsonObject info = new JsonObject();
                info.add("result", event(postId));
                return info;
            }
            case "event/getChallengeInfo": {
                long challengeId = number(r.get("challengeId"), -1);
                JsonObject post = posts.get(10 + challengeId);
                if (post == null) {
                    return null;
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", challengeId);
                c.addProperty("title", "Challenge: " + text(post, "title"));
                c.addProperty("comparable", false);
                JsonObject sample = new JsonObject();
                sample.addProperty("thumb", base + "/files/" + (10 + challengeId));
                sample.addProperty("ori", base + "/files/" + (10 + challengeId));
                JsonArray samples = new JsonArray();
                samples.add(sample);
                c.add("sample", samples);
                JsonObject preFill = new JsonObject();
                preFill.addProperty("title", text(post, "title"));
                preFill.addProperty("desc", text(post, "content"));
                c.add("postPreFill", preFill);
                c.addProperty("endTime", System.currentTimeMillis() + 7 * 86400000L);
                JsonObject info = new JsonObject();
                info.add("result", c);
                return info;
            }
            case "notify/listNotify": {
                // Who follows the signed-in user: every other user, newest first, older than timeOffset.
                List<JsonObject> notices = new ArrayList<>();
                long before = number(r.get("timeOffset"), Long.MAX_VALUE);
                for (JsonObject u : users.values()) {
                    long from = u.get("userId").getAsLong();
                    long time = AppServer.MODIFIED + from * 60000;
                    if (me == null || from == me || time >= before) {
                        continue;
                    }
                    JsonObject n = new JsonObject();
                    n.addProperty("id", from);
                    n.addProperty("notifyType", "FollowUser");
                    n.addProperty("refId", from);
                    n.addProperty("senderId", from);
                    n.add("senderName", u.get("displayName"));
                    n.add("avatarUrl", u.get("avatar"));
                    n.addProperty("msg", u.get("displayName").getAsString() + " follows you");
                    n.addProperty("createTime", time);
                    n.addProperty("createTimeUuid", String.valueOf(time));
                    notices.add(n);
                }
                return list(notices);
            }
            case "notify/setNotifySetting": {
                JsonElement setting = me == null || r.get("setting") == null ? null : JsonParser.parseString(r.get("setting"));
                if (setting == null || !setting.isJsonObject()) {
                    return null;
                }
                nonNotifyTypes.put(me, setting.getAsJsonObject().get("nonNotifyType"));
                return new JsonObject();
            }
            case "notify/getNotifySetting": {
                JsonObject setting = new JsonObject();
                JsonElement types = nonNotifyTypes.get(number(r.get("userId"), me != null ? me : -1));
                setting.add("nonNotifyType", types != null ? types : new JsonArray());
                return setting;
            }
            case "circle/listCircleGroup": {
                List<JsonObject> groups = new ArrayList<>();
                for (JsonObject c : circles.values()) {
                    groups.add(circleView(c, viewer));
                }
                return page(list(groups), r);
            }
            case "circle/listGroupPost":
                return page(postsIn(number(r.get("groupId"), -1)), r);
            case "post/listHoroscope": {
                List<JsonObject> looks = new ArrayList<>();
                for (JsonObject p : posts.values()) {
                    if (p.has("attachments")) {
                        JsonObject look = new JsonObject();
                        look.add("id", p.get("postId"));
                        look.add("postId", p.get("postId"));
                        look.add("title", p.get("title"));
                        look.addProperty("imageUrl", base + "/files/" + p.get("postId").getAsLong());
                        look.add("likeCount", p.get("likeCount"));
                        look.add("commentCount", p.get("commentCount"));
                        look.add("lastModified", p.get("lastModified"));
                        looks.add(look);
                    }
                }
                return page(list(looks), r);
            }
            case "post/listPostByHoroscope": {
                // The horoscope of period k (0 the latest) gives sign s (Aquarius first) the look (k + s) mod the looks
                // (posts with a picture, newest first); by horoscopeId, that horoscope's twelve post ids.
                List<JsonObject> looks = new ArrayList<>();
                for (JsonObject p : posts.values()) {
                    if (p.has("attachments")) {
                        looks.add(0, viewOf(p, viewer));
                    }
                }
                JsonArray periods = new JsonArray();
                for (int k = 0; k < looks.size(); k++) {
                    JsonArray signs = new JsonArray();
                    for (int sign = 0; sign < 12; sign++) {
                        JsonObject look = looks.get((k + sign) % looks.size());
                        signs.add(r.get("horoscopeId") != null ? look.get("postId") : look);
                    }
                    periods.add(signs);
                }
                JsonObject answer = new JsonObject();
                if (r.get("horoscopeId") != null) {
                    JsonArray ids = periods.size() == 0 ? new JsonArray() : periods.get((int) (number(r.get("horoscopeId"), 0) % periods.size())).getAsJsonArray();
                    answer.addProperty("totalSize", ids.size());
                    answer.add("results", ids);
                    return answer;
                }
                int from = (int) number(r.get("next"), 0);
                int to = (int) Math.min(periods.size(), from + number(r.get("limit"), periods.size()));
                JsonArray page = new JsonArray();
                for (int k = from; k < to; k++) {
                    page.add(periods.get(k));
                }
                answer.addProperty("totalSize", periods.size());
                answer.add("results", page);
                if (to < periods.size()) {
                    answer.addProperty("nextToken", String.valueOf(to));
                }
                return answer;
            }
            case "post/listPostByTopKeyword": {
                JsonArray keywords = new JsonArray();
                int postLimit = (int) number(r.get("postLimit"), 3);
                for (String tag : new String[] {"look", "star"}) {
                    JsonObject keyword = new JsonObject();
                    keyword.addProperty("tag", tag);
                    keyword.add("posts", postImages(p -> (text(p, "title") + " " + text(p, "content")).toLowerCase().contains(tag),
                            postLimit, "postId", "originalUrl"));
                    keywords.add(keyword);
                }
                JsonObject answer = new JsonObject();
                answer.add("results", keywords);
                return answer;
            }
            case "user/recommandUser": {
                JsonArray recommended = new JsonArray();
                long userId = number(r.get("userId"), -1);
                for (JsonObject u : users.values()) {
                    long id2 = u.get("userId").getAsLong();
                    if (id2 == userId) {
                        continue;
                    }
                    JsonObject one = new JsonObject();
                    one.addProperty("user_id", id2);
                    one.add("user_name", u.get("displayName"));
                    one.add("avatar_url", u.get("avatar"));
                    one.add("follower_count", userView(id2, -1).get("followerCount"));
                    one.addProperty("source", "UGC");
                    one.add("post", postImages(p -> p.getAsJsonObject("creator").get("userId").getAsLong() == id2 && p.has("attachments"),
                            Integer.MAX_VALUE, "post_id", "post_img"));
                    recommended.add(one);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("totalSize", recommended.size());
                answer.add("result", recommended);
                return answer;
            }
            case "cloud/deleteFile": {
                JsonObject deleted = new JsonObject();
                deleted.addProperty("fileSize", 0);
                deleted.addProperty("totalSize", 1L << 30);
                deleted.addProperty("used", 0);
                return me == null ? null : deleted;
            }
            default:
                return new JsonObject();
        }
    }

    private JsonObject createPosts(long me, StandInServers.Request r) {
        JsonObject sent = JsonParser.parseString(r.get("post")).getAsJsonObject();
        JsonObject main = sent.getAsJsonObject("mainPost");
        long postId = ++nextId;
        JsonObject p = post(postId, me, text(main, "title"), text(main, "content"), 0, 0);
        p.addProperty("postType", r.get("postType"));
        if (main.has("attachments")) {
            p.add("attachments", fileAttachments(main.get("attachments")));
        }
        JsonObject answer = new JsonObject();
        JsonObject mainId = new JsonObject();
        mainId.addProperty("postId", postId);
        answer.add("mainPost", mainId);
        JsonArray subIds = new JsonArray();
        JsonArray subPosts = new JsonArray();
        if (sent.has("subPosts") && sent.get("subPosts").isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray("subPosts")) {
                JsonObject sub = e.getAsJsonObject().deepCopy();
                long subId = ++nextId;
                sub.addProperty("subPostId", subId);
                sub.addProperty("postId", subId);
                if (sub.has("attachments")) {
                    sub.add("attachments", fileAttachments(sub.get("attachments")));
                }
                subPosts.add(sub);
                JsonObject id = new JsonObject();
                id.addProperty("postId", subId);
                subIds.add(id);
            }
        }
        p.add("subPosts", subPosts);
        answer.add("subPosts", subIds);
        return answer;
    }

    /** The attachments the app sent (files by fileId) with the URLs of the stored uploads. */
    private JsonElement fileAttachments(JsonElement sent) {
        JsonElement parsed = sent.isJsonPrimitive() ? JsonParser.parseString(sent.getAsString()) : sent;
        if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has("files")) {
            return parsed;
        }
        for (JsonElement e : parsed.getAsJsonObject().getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            if (f.has("fileId")) {
                JsonElement sentMetadata = f.has("metadata") && f.get("metadata").isJsonPrimitive()
                        ? JsonParser.parseString(f.get("metadata").getAsString()) : null;
                JsonObject metadata = sentMetadata != null && sentMetadata.isJsonObject() ? sentMetadata.getAsJsonObject() : new JsonObject();
                metadata.addProperty("originalUrl", base + "/files/" + f.get("fileId").getAsLong());
                f.addProperty("metadata", metadata.toString());
                f.addProperty("originalUrl", base + "/files/" + f.get("fileId").getAsLong());
                f.addProperty("thumbnailUrl", base + "/files/" + f.get("fileId").getAsLong());
            }
        }
        return parsed;
    }

    /** A user as the viewer sees him (isFollowed, isBlocked) with his counts of posts, followers and followed users, or null. */
    private JsonObject userView(long id, long viewer) {
        if (!users.containsKey(id)) {
            return null;
        }
        JsonObject view = users.get(id).deepCopy();
        int followers = 0;
        int following = 0;
        for (String key : follows) {
            followers += key.endsWith("/" + id) ? 1 : 0;
            following += key.startsWith(id + "/") ? 1 : 0;
        }
        int postCount = 0;
        for (JsonObject p : posts.values()) {
            postCount += p.getAsJsonObject("creator").get("userId").getAsLong() == id ? 1 : 0;
        }
        view.addProperty("followerCount", followers);
        view.addProperty("followingCount", following);
        view.addProperty("postCount", postCount);
        view.addProperty("isFollowed", follows.contains(viewer + "/" + id));
        view.addProperty("isBlocked", blocks.contains(viewer + "/" + id));
        return view;
    }

    /** A post as the given user sees it (isLiked, and isFollowed of its creator), or null. */
    private JsonObject viewOf(JsonObject post, Long me) {
        if (post == null) {
            return null;
        }
        JsonObject view = post.deepCopy();
        view.addProperty("isLiked", me != null && likes.contains(me + "/" + post.get("postId").getAsLong()));
        JsonObject creator = view.getAsJsonObject("creator");
        creator.addProperty("isFollowed", me != null && follows.contains(me + "/" + creator.get("userId").getAsLong()));
        return view;
    }

    /** The ids and picture URLs (under the given keys) of at most most posts that match. */
    private JsonArray postImages(java.util.function.Predicate<JsonObject> match, int most, String idKey, String urlKey) {
        JsonArray found = new JsonArray();
        for (JsonObject p : posts.values()) {
            if (found.size() < most && match.test(p)) {
                JsonObject one = new JsonObject();
                one.add(idKey, p.get("postId"));
                one.addProperty(urlKey, base + "/files/" + p.get("postId").getAsLong());
                found.add(one);
            }
        }
        return found;
    }

    private JsonObject postsIn(long circleId) {
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (p.getAsJsonArray("circleIds").contains(new com.google.gson.JsonPrimitive(circleId))) {
                in.add(p);
            }
        }
        return list(in);
    }

    /** Puts the sum (ratingCount) and number (reviewerCount) of the product's ratings, kept by user id, into answer. */
    private static JsonObject ratings(JsonObject product, JsonObject answer) {
        long sum = 0;
        for (Map.Entry<String, JsonElement> rating : product.getAsJsonObject("ratings").entrySet()) {
            sum += rating.getValue().getAsLong();
        }
        answer.addProperty("ratingCount", sum);
        answer.addProperty("reviewerCount", product.getAsJsonObject("ratings").size());
        return answer;
    }

    /** The product as a SKU of the product page: its names, brand, image and one item. */
    private static JsonObject sku(JsonObject product) {
        JsonObject item = new JsonObject();
        item.addProperty("guid", "sku-item-" + product.get("productId").getAsLong());
        item.add("nameL", product.get("displayTitle"));
        item.add("nameS", product.get("displayTitle"));
        item.add("imgOri", product.get("imgOriginal"));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject metadata = new JsonObject();
        metadata.add("skuName", product.get("displayTitle"));
        metadata.add("skuLongName", product.get("displayTitle"));
        metadata.add("description", product.get("description"));
        metadata.addProperty("vendor", "Stand-in Beauty");
        metadata.add("skuItems", items);
        JsonObject sku = new JsonObject();
        sku.add("id", product.get("productId"));
        sku.addProperty("exSkuId", "standin-sku-" + product.get("productId").getAsLong());
        sku.add("skuName", product.get("displayTitle"));
        sku.addProperty("brandName", "Stand-in Beauty");
        sku.add("imgOri", product.get("imgOriginal"));
        sku.add("imgURL", product.get("imgOriginal"));
        sku.add("metadata", metadata);
        return sku;
    }

    /** A circle as the given user sees it: its creator may edit it; whether he follows it. */
    private JsonObject circleView(JsonObject circle, Long viewer) {
        JsonObject view = circle.deepCopy();
        view.addProperty("isEditable", viewer != null && circle.get("circleCreatorId").getAsLong() == viewer);
        view.addProperty("isFollowed", circleFollows.contains(viewer + "/" + circle.get("circleId").getAsLong()));
        return view;
    }

    private static void update(JsonObject circle, StandInServers.Request r) {
        for (String key : new String[] {"circleName", "description", "isSecret"}) {
            if (r.get(key) != null) {
                circle.addProperty(key, r.get(key));
            }
        }
        if (r.get("circleTypeId") != null) {
            circle.addProperty("circleTypeId", number(r.get("circleTypeId"), 1));
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long number(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The account server's sign-in: the answer of the ybc://login link (token, userInfo, source), or a refusal. */
    private StandInServers.Answer signIn(String email, String password) {
        for (int i = 0; i < TOKENS.length; i++) {
            JsonObject u = users.get((long) i + 1);
            if (u.get("email").getAsString().equals(email) && PASSWORD.equals(password)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("token", TOKENS[i]);
                answer.add("userInfo", u);
                answer.addProperty("source", "email");
                return json(answer);
            }
        }
        return new StandInServers.Answer(401, "text/plain", "Wrong email or password".getBytes(StandardCharsets.UTF_8));
    }

    /** One page of a list answer: limit results from the offset in seq (or next), and the seq of the next page while more follow. */
    private static JsonObject page(JsonObject all, StandInServers.Request r) {
        JsonArray results = all.getAsJsonArray("results");
        int from = (int) number(r.get("seq") != null ? r.get("seq") : r.get("next") != null ? r.get("next") : r.get("offset"), 0);
        int to = (int) Math.min(results.size(), from + number(r.get("limit"), results.size()));
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(results.get(i));
        }
        all.add("results", page);
        if (to < results.size()) {
            all.addProperty("seq", String.valueOf(to));
        }
        return all;
    }

    /** The beauty buzz event of a seed post (id: the post's less 10): a free sample that opens the post. */
    private JsonObject event(long postId) {
        JsonObject post = posts.get(postId);
        JsonObject e = new JsonObject();
        e.addProperty("id", postId - 10);
        e.addProperty("title", "Free sample: " + text(post, "title"));
        e.addProperty("description", text(post, "content"));
        e.addProperty("imgUrl", base + "/files/" + postId);
        e.addProperty("redirectUrl", "ybc://post/" + postId);
        e.addProperty("metadata", "{\"postId\":" + postId + "}");
        return e;
    }

    /** A list answer, newest first: totalSize and results. */
    private static JsonObject list(List<JsonObject> items) {
        JsonArray results = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) {
            results.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalSize", items.size());
        o.add("results", results);
        return o;
    }

    private StandInServers.Answer file(String name) {
        if (name.startsWith("avatar/") || name.startsWith("product/")) {
            return new StandInServers.Answer(200, "image/png", StandInServers.png(48, name.startsWith("avatar/") ? 0x9C27B0 : 0xFF5722));
        }
        if (name.equals("store.html")) {
            StringBuilder html = new StringBuilder("<html><body>");
            synchronized (this) {
                for (JsonObject p : products.values()) {
                    html.append("<p><a href=\"").append(text(p, "productStoreLink")).append("\">").append(text(p, "displayTitle")).append("</a></p>");
                }
            }
            return new StandInServers.Answer(200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        if (name.endsWith(".html")) {
            return new StandInServers.Answer(200, "text/html", "<html><body>Stand-in page</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        synchronized (this) {
            byte[] data = files.get(number(name, -1));
            return data == null ? null : new StandInServers.Answer(200, "image/png", data);
        }
    }

    private static StandInServers.Answer json(JsonElement json) {
        return json == null ? null : StandInServers.Answer.json(json.toString());
    }
}
