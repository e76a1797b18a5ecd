/*
 * Stand-in for the chat module's servers (a plain stand-in, not a rebuild), on the host of the setting ycf.servers.host:
 * - the chat HTTP API at http://HOST:18082 ({domainUrl}/api/{category}/{method}.action, POST form): app/loadApi,
 *   user/userInfo, chat/heartbeatV2, followship/listFollowings, user/listUsers, user/search, group/createGroup,
 *   group/listGroups and group/listGroupMembers (the rooms it made), group/updateGroup (a group's new name and a
 *   member's mute are kept), group/leaveGroup, group/addGroupMembers and group/deleteMembers (a group's members change),
 *   group/groupInfo (one of the user's rooms, as listGroups answers it), user/blockUser and user/unblockUser (who each
 *   user blocks is kept), user/listBlockedUsers (the users the user blocked),
 *   media/uploadMedia with its upload URLs (PUT, on a port of their own) and complete URL, media/copyMedia, sticker
 *   calls (no stickers);
 * - the XMPP server on port 5222: plain TCP (no STARTTLS offered), SASL PLAIN with the jid's local part (the user id)
 *   and the session token, resource bind and session, relay of chat and groupchat messages as they were sent (with
 *   their media, video and post extensions), and the echo of each sent message with its id to its sender (the app's
 *   ack). The accounts are the feed stand-in's users: FeedServer.TOKENS are their session tokens (user ids 1, 2, 3).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatServer {
    public static final int HTTP_PORT = 18082;
    public static final int XMPP_PORT = 5222;

    /** Every HTTP call the server got, as "category/method" (or the path) and its form parameters. */
    public static final List<Map.Entry<String, Map<String, List<String>>>> requests = Collections.synchronizedList(new ArrayList<>());

    private static String host;
    private static String base;
    private static String uploadBase;
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final Map<Long, String> names = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> rooms = new ConcurrentHashMap<>();
    private static final Map<String, Long> duals = new ConcurrentHashMap<>();
    private static final Map<String, String> roomNames = new ConcurrentHashMap<>();
    /** The users each user blocked. */
    private static final Map<Long, java.util.Set<Long>> blocks = new ConcurrentHashMap<>();
    /** "roomId/userId" of each member who muted a room. */
    private static final java.util.Set<String> mutes = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, String> albums = new ConcurrentHashMap<>();
    private static final List<Session> sessions = new CopyOnWriteArrayList<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    private ChatServer() {
    }

    /** Starts the HTTP API and the XMPP server on host once; later calls do nothing. */
    public static synchronized void start(String host) {
        if (ChatServer.host != null) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
            http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-chat-http")));
            http.createContext("/", ChatServer::serve);
            http.start();
            // The upload URLs: a raw HTTP server, since the app reads the answer's "ETag" header by that exact name.
            final ServerSocket upload = new ServerSocket(0, 50, InetAddress.getByName(host));
            uploadBase = "http://" + host + ":" + upload.getLocalPort();
            // Each PUT on its own thread: the app opens a photo's connections before it writes their bodies, in turn.
            daemon(() -> {
                while (true) {
                    try {
                        Socket s = upload.accept();
                        daemon(() -> {
                            try (Socket put = s) {
                                receiveUpload(put);
                            } catch (IOException e) {
                                // the app gave up this upload
                            }
                        }, "standin-chat-put").start();
                    } catch (IOException e) {
                        if (upload.isClosed()) {
                            return;
                        }
                    }
                }
            }, "standin-chat-upload").start();
            final ServerSocket xmpp = new ServerSocket(XMPP_PORT, 50, InetAddress.getByName(host));
            daemon(() -> {
                while (true) {
                    try {
                        Session session = new Session(xmpp.accept());
                        daemon(session, "standin-xmpp-session").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "standin-xmpp").start();
        } catch (IOException e) {
            throw new IllegalStateException("chat stand-in could not start on " + host, e);
        }
        ChatServer.host = host;
        base = "http://" + host + ":" + HTTP_PORT;
        String[] userNames = {"Ann", "Bo", "Cy"};
        for (int i = 0; i < FeedServer.TOKENS.length; i++) {
            tokens.put(FeedServer.TOKENS[i], i + 1L);
            names.put(i + 1L, userNames[i]);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, List<String>> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(body, StandardCharsets.UTF_8), p);
        Matcher api = Pattern.compile("/api/(\\w+)/([\\w.]+)\\.action").matcher(path);
        String call = api.matches() ? api.group(1) + "/" + api.group(2) : path;
        requests.add(new java.util.AbstractMap.SimpleEntry<>(call, p));
        String answer;
        int status = 200;
        String token = one(p, "token");
        Long self = token != null ? tokens.get(token) : null;
        if (path.startsWith("/files/") && files.containsKey(path)) {
            reply(ex, 200, files.get(path));
            return;
        } else if (path.startsWith("/complete/")) {
            String id = path.substring("/complete/".length());
            answer = "{\"result\":{\"mediaId\":" + id + ",\"albumId\":\"" + albums.get(id) + "\",\"mediaType\":\"Photo\","
                    + "\"thumbnail\":{\"url\":\"" + base + "/files/" + id + "/thumbnail\"},"
                    + "\"original\":{\"url\":\"" + base + "/files/" + id + "/original\"}}}";
        } else if (call.startsWith("sticker/")) {
            answer = "{\"results\":[]}";
        } else if (call.equals("chat/heartbeatV2")) {
            answer = "1";
        } else if (self == null) {
            status = 401;
            answer = "{\"status\":\"InvalidToken\"}";
        } else {
            switch (call) {
                case "app/loadApi":
                    answer = "{\"whenToConnect\":\"afterLogin\",\"maxParticipants\":50,\"serverTime\":" + System.currentTimeMillis()
                            + ",\"urls\":{\"xmppServers\":\"" + host + "\",\"mediaUrl\":\"" + base + "/files\"}}";
                    break;
                case "user/userInfo":
                    answer = user(self).replace("{", "{\"clientType\":\"android\",");
                    break;
                case "followship/listFollowings":
                case "user/listUsers":
                case "user/search": {
                    StringBuilder list = new StringBuilder();
                    List<String> wanted = p.getOrDefault("userId", Collections.emptyList());
                    String keyword = one(p, "keyword");
                    boolean firstPage = one(p, "pageIndex") == null || "1".equals(one(p, "pageIndex")) || "0".equals(one(p, "offset"));
                    for (Long id : names.keySet()) {
                        boolean pick = call.equals("user/listUsers") ? wanted.contains(String.valueOf(id))
                                : !id.equals(self) && firstPage && (keyword == null || names.get(id).contains(keyword));
                        if (pick) {
                            list.append(list.length() > 0 ? "," : "").append(user(id));
                        }
                    }
                    answer = "{\"results\":[" + list + "]}";
                    break;
                }
                case "group/createGroup": {
                    List<Long> members = new ArrayList<>();
                    members.add(self);
                    for (String member : p.getOrDefault("userId", Collections.emptyList())) {
                        members.add(Long.parseLong(member));
                    }
                    boolean dual = "Dual".equals(one(p, "groupType")) && members.size() == 2;
                    // Two users have one one-to-one room.
                    long id = dual ? duals.computeIfAbsent(Math.min(self, members.get(1)) + "-" + Math.max(self, members.get(1)),
                            k -> ids.incrementAndGet()) : ids.incrementAndGet();
                    String jid = dual ? members.get(1) + "@" + host : "g" + id + "@" + host;
                    if (!dual) {
                        rooms.put(jid, new CopyOnWriteArrayList<>(members));
                    }
                    String name = one(p, "displayName") != null ? one(p, "displayName") : dual ? names.get(members.get(1)) : "Group " + id;
                    roomNames.put(jid, name);
                    answer = room(id, dual ? "Dual" : "Group", jid, name, members.size());
                    break;
                }
                case "group/listGroups": {
                    // The user's rooms, as createGroup answered them, with the user's mute: one-to-one rooms carry the other user's address.
                    StringBuilder list = new StringBuilder();
                    boolean firstPage = one(p, "pageIndex") == null || "1".equals(one(p, "pageIndex"));
                    List<String> ids = new ArrayList<>();
                    for (Long dual : duals.values()) {
                        ids.add(String.valueOf(dual));
                    }
                    for (String room : rooms.keySet()) {
                        ids.add(room.substring(1, room.indexOf('@')));
                    }
                    for (String id : ids) {
                        if (firstPage && members(id).contains(self)) {
                            list.append(list.length() > 0 ? "," : "").append(roomOf(id, self));
                        }
                    }
                    answer = "{\"results\":[" + list + "]}";
                    break;
                }
                case "group/listGroupMembers": {
                    // The members of one of the user's rooms, by its id.
                    StringBuilder list = new StringBuilder();
                    boolean firstPage = one(p, "pageIndex") == null || "1".equals(one(p, "pageIndex"));
                    List<Long> members = members(one(p, "groupId"));
                    if (firstPage && members != null && members.contains(self)) {
                        for (Long member : members) {
                            list.append(list.length() > 0 ? "," : "").append(user(member));
                        }
                    }
                    answer = "{\"results\":[" + list + "]}";
                    break;
                }
                case "group/updateGroup":
                case "group/leaveGroup":
                case "group/addGroupMembers":
                case "group/deleteMembers": {
                    // Changes one of the user's rooms: a group's name, the user's mute of the room, who is in a group.
                    String id = one(p, "groupId");
                    List<Long> members = members(id);
                    boolean group = rooms.containsKey("g" + id + "@" + host);
                    if (members == null || !members.contains(self) || (!group && !call.equals("group/updateGroup"))) {
                        status = 404;
                        answer = "{\"status\":\"NotFound\"}";
                        break;
                    }
                    if (group && one(p, "displayName") != null) {
                        roomNames.put("g" + id + "@" + host, one(p, "displayName"));
                    }
                    if ("true".equals(one(p, "isNotificationDisabled"))) {
                        mutes.add(id + "/" + self);
                    } else if ("false".equals(one(p, "isNotificationDisabled"))) {
                        mutes.remove(id + "/" + self);
                    }
                    if (call.equals("group/leaveGroup")) {
                        members.remove(self);
                    }
                    for (String user : p.getOrDefault("userId", Collections.emptyList())) {
                        if (call.equals("group/deleteMembers")) {
                            members.remove(Long.valueOf(user));
                        } else if (!members.contains(Long.valueOf(user))) {
                            members.add(Long.valueOf(user));
                        }
                    }
                    answer = call.equals("group/updateGroup") || call.equals("group/addGroupMembers") ? roomOf(id, self) : "{\"status\":\"OK\"}";
                    break;
                }
                case "group/groupInfo": {
                    // One of the user's rooms, by its id, in a list.
                    List<Long> members = members(one(p, "groupId"));
                    if (members == null || !members.contains(self)) {
                        status = 404;
                        answer = "{\"status\":\"NotFound\"}";
                        break;
                    }
                    answer = "{\"results\":[" + roomOf(one(p, "groupId"), self) + "]}";
                    break;
                }
                case "user/blockUser":
                case "user/unblockUser": {
                    // The user blocks another user, or takes the block back.
                    Long user = one(p, "userId") != null && one(p, "userId").matches("\\d+") ? Long.valueOf(one(p, "userId")) : null;
                    if (user == null || !names.containsKey(user)) {
                        status = 404;
                        answer = "{\"status\":\"NotFound\"}";
                        break;
                    }
                    java.util.Set<Long> blocked = blocks.computeIfAbsent(self, k -> ConcurrentHashMap.newKeySet());
                    if (call.equals("user/blockUser")) {
                        blocked.add(user);
                    } else {
                        blocked.remove(user);
                    }
                    answer = "{\"status\":\"OK\"}";
                    break;
                }
                case "user/listBlockedUsers": {
                    // The users the user blocked, 20 a page.
                    StringBuilder list = new StringBuilder();
                    int page = one(p, "pageIndex") != null ? Integer.parseInt(one(p, "pageIndex")) : 1;
                    List<Long> blocked = new ArrayList<>(blocks.getOrDefault(self, Collections.emptySet()));
                    Collections.sort(blocked);
                    for (Long user : blocked.subList(Math.min(blocked.size(), (page - 1) * 20), Math.min(blocked.size(), page * 20))) {
                        list.append(list.length() > 0 ? "," : "").append(user(user));
                    }
                    answer = "{\"results\":[" + list + "]}";
                    break;
                }
                case "media/uploadMedia": {
                    long id = ids.incrementAndGet();
                    albums.put(String.valueOf(id), String.valueOf(one(p, "albumId")));
                    answer = "{\"thumbnail\":{\"1\":\"" + uploadBase + "/files/" + id + "/thumbnail\"},\"original\":{\"1\":\"" + uploadBase + "/files/" + id
                            + "/original\"},\"complete\":\"" + base + "/complete/" + id + "\",\"timeout\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                    break;
                }
                case "media/copyMedia": {
                    StringBuilder copies = new StringBuilder();
                    for (String media : p.getOrDefault("mediaId", Collections.emptyList())) {
                        copies.append(copies.length() > 0 ? "," : "").append('"').append(media).append("\":").append(ids.incrementAndGet());
                    }
                    answer = "{" + copies + "}";
                    break;
                }
                default:
                    status = 404;
                    answer = "{\"status\":\"NotFound\"}";
            }
        }
        reply(ex, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** One PUT of a file: kept under its path, answered with its MD5 as ETag. */
    private static void receiveUpload(Socket socket) throws IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
        String path = null;
        int length = 0;
        for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
            if (path == null) {
                path = line.split(" ")[1];
            } else if (line.toLowerCase(java.util.Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        files.put(path, body);
        requests.add(new java.util.AbstractMap.SimpleEntry<>("PUT " + path, new LinkedHashMap<>()));
        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nETag: " + md5(body) + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
    }

    private static String readLine(java.io.DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String user(long id) {
        return "{\"userId\":" + id + ",\"jid\":\"" + id + "@" + host + "\",\"displayName\":\"" + names.get(id) + "\",\"avatar\":\"\"}";
    }

    private static String room(long id, String type, String jid, String name, int members) {
        return "{\"groupId\":" + id + ",\"groupType\":\"" + type + "\",\"jid\":\"" + jid + "\",\"displayName\":\"" + name
                + "\",\"albumId\":\"album" + id + "\",\"memberCount\":" + members + "}";
    }

    /** The members of the room of the id (a group's own list, or the two users of a one-to-one room); null for none. */
    private static List<Long> members(String id) {
        List<Long> members = rooms.get("g" + id + "@" + host);
        for (Map.Entry<String, Long> dual : duals.entrySet()) {
            if (String.valueOf(dual.getValue()).equals(id)) {
                members = new ArrayList<>();
                for (String member : dual.getKey().split("-")) {
                    members.add(Long.parseLong(member));
                }
            }
        }
        return members;
    }

    /** The room of the id as the user sees it (a one-to-one room by the other user's address), with the user's mute. */
    private static String roomOf(String id, long self) {
        String jid = "g" + id + "@" + host;
        List<Long> members = members(id);
        long other = members.get(0) == self ? members.get(members.size() - 1) : members.get(0);
        String room = rooms.containsKey(jid) ? room(Long.parseLong(id), "Group", jid, roomNames.get(jid), members.size())
                : room(Long.parseLong(id), "Dual", other + "@" + host, names.get(other), 2);
        return room.replaceFirst("}$", ",\"isNotificationDisabled\":" + mutes.contains(id + "/" + self) + "}");
    }

    private static String one(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void form(String form, Map<String, List<String>> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- XMPP --------------------------------------------------------------------------------

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=[\"']([^\"']*)[\"']").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** One client stream: reads its stanzas one by one (a small tokenizer over the XML) and answers them. */
    private static final class Session implements Runnable {
        private final Socket socket;
        private final Reader in;
        private final Writer out;
        private String local;
        private String resource = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }

        /** The next tag ("<...>", quotes respected) with the text before it, or null at the end of the stream. */
        private String[] next() throws IOException {
            StringBuilder text = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '<') {
                text.append((char) c);
            }
            if (c == -1) {
                return null;
            }
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            while ((c = in.read()) != -1) {
                tag.append((char) c);
                if (quote != 0) {
                    quote = c == quote ? 0 : quote;
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    return new String[] {text.toString(), tag.toString()};
                }
            }
            return null;
        }

        @Override
        public void run() {
            try {
                StringBuilder stanza = new StringBuilder();
                int depth = 0;
                for (String[] token; (token = next()) != null; ) {
                    String tag = token[1];
                    if (depth > 1) {
                        stanza.append(token[0]);
                    }
                    if (tag.startsWith("<?")) {
                        continue;
                    }
                    if (tag.startsWith("<stream:stream")) {
                        depth = 1;
                        openStream();
                    } else if (tag.startsWith("</stream:stream")) {
                        break;
                    } else if (tag.startsWith("</")) {
                        stanza.append(tag);
                        if (--depth == 1) {
                            handle(stanza.toString());
                            stanza.setLength(0);
                        }
                    } else {
                        stanza.append(tag);
                        if (!tag.endsWith("/>")) {
                            depth++;
                        } else if (depth == 1) {
                            handle(stanza.toString());
                            stanza.setLength(0);
                        }
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            close();
        }

        private void openStream() {
            String features = local == null
                    ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s"
                    + ids.incrementAndGet() + "' from='" + host + "' version='1.0'><stream:features>" + features + "</stream:features>");
        }

        private String fullJid() {
            return local + "@" + host + "/" + resource;
        }

        private void handle(String xml) {
            String head = xml.substring(0, xml.indexOf('>') + 1);
            if (xml.startsWith("<auth")) {
                String[] plain = new String(Base64.getMimeDecoder().decode(xml.replaceAll("<[^>]*>", "").trim()), StandardCharsets.UTF_8).split("\u0000");
                Long id = plain.length == 3 ? tokens.get(plain[2]) : null;
                if (id != null && String.valueOf(id).equals(plain[1])) {
                    local = plain[1];
                    send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else {
                    send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                }
            } else if (local == null) {
                send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                close();
            } else if (xml.startsWith("<iq")) {
                String type = attr(head, "type");
                String id = attr(head, "id");
                if (!"get".equals(type) && !"set".equals(type)) {
                    return;
                }
                String content = "";
                if (xml.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
                    Matcher r = Pattern.compile("<resource>([^<]*)</resource>").matcher(xml);
                    resource = r.find() ? r.group(1) : "standin";
                    sessions.add(this);
                    content = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + fullJid() + "</jid></bind>";
                } else if (xml.contains("jabber:iq:roster") && "get".equals(type)) {
                    content = "<query xmlns='jabber:iq:roster'/>";
                }
                send("<iq type='result' id='" + id + "' to='" + fullJid() + "'>" + content + "</iq>");
            } else if (xml.startsWith("<message")) {
                relay(xml, head);
            }
        }

        /** Echoes the message to its sender (its ack) and hands it to the addressee's or the room's other members' streams. */
        private void relay(String xml, String head) {
            String to = attr(head, "to");
            String bare = to != null && to.contains("/") ? to.substring(0, to.indexOf('/')) : to;
            String rest = head.endsWith("/>") ? "/>" : xml.substring(head.length() - 1);
            String open = head.substring(0, head.length() - (head.endsWith("/>") ? 2 : 1)).replaceAll("\\sfrom=[\"'][^\"']*[\"']", "");
            send(open + " from='" + fullJid() + "'" + rest);
            List<Long> members = bare != null ? rooms.get(bare) : null;
            String from = members != null ? bare + "/" + local : fullJid();
            for (Session s : sessions) {
                boolean addressee = members != null ? members.contains(Long.valueOf(s.local)) : bare != null && bare.equals(s.local + "@" + host);
                if (addressee && s != this && !(members != null && s.local.equals(local))) {
                    s.send(open + " from='" + from + "'" + rest);
                }
            }
        }
    }
}
