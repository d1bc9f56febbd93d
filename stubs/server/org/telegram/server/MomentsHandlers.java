package org.telegram.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import org.telegram.bean.MediaUrlList;
import org.telegram.tgnet.TLRPC;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Moments (publish, timeline pages, thumbnails, likes, comments, delete; the visibility range is
 * checked on every read), the moments photo upload (POST {@value #UPLOAD_PATH}, each picture
 * stored in its raw size and scaled to 800, 640 and 320 px) and the places of the map search.
 */
class MomentsHandlers {

    static final String UPLOAD_PATH = "/moments/upload";
    private static final int[] SIZES = {0, 800, 640, 320};
    private static final Gson gson = new Gson();
    private static int uploads;

    static void register(BackendServer server) {
        Seed s = server.state;
        server.on(TLRPC.TL_friend_circle_publishDynamic.class, (userId, req) -> publish(s, userId, req));
        server.on(TLRPC.TL_friend_circle_getUserDynamics.class, (userId, req) -> timeline(s, userId, req));
        server.on(TLRPC.TL_friend_circle_getUserDynamicThumbnails.class, (userId, req) -> {
            TLRPC.TL_friend_circle_UserDynamicThumbnails res = new TLRPC.TL_friend_circle_UserDynamicThumbnails();
            for (TLRPC.friend_circle_UserDynamic m : visibleMoments(s, userId, req.user_id)) {
                MediaUrlList media = media(m);
                if (media != null && !media.media_urls.isEmpty() && res.thumbnail_list.size() < 3) {
                    MediaUrlList.MediaUrlItem item = media.media_urls.get(0);
                    String path = item.small != null ? item.small : item.raw;
                    res.thumbnail_list.add(path == null || path.contains("://") ? path : server.getUrl() + "/" + path);
                }
            }
            return res;
        });
        server.on(TLRPC.TL_friend_circle_getUserDynamicInfo.class, (userId, req) -> {
            TLRPC.friend_circle_UserDynamic m = readable(s, userId, req.message_id);
            if (m.publish_user_id != req.user_id) {
                throw new BackendServer.Fail(400, "MESSAGE_ID_INVALID");
            }
            TLRPC.TL_friend_circle_UserDynamicInfo res = new TLRPC.TL_friend_circle_UserDynamicInfo();
            res.info_list.addAll(BackendServer.copy(m).info_list);
            return res;
        });
        server.on(TLRPC.TL_friend_circle_likeUserDynamic.class, (userId, req) -> {
            TLRPC.friend_circle_UserDynamic m = readable(s, userId, req.message_id);
            TLRPC.friend_circle_DynamicInfo like = null;
            for (TLRPC.friend_circle_DynamicInfo info : m.info_list) {
                if (info.message_type == 3 && info.user_id == userId) {
                    like = info;
                }
            }
            if (req.state == 1) {
                if (like != null) {
                    throw new BackendServer.Fail(400, "ALREADY_LIKED");
                }
                add(s, m, info(m, userId, 3, m.publish_user_id, null));
            } else if (req.state == 2) {
                if (like == null) {
                    throw new BackendServer.Fail(400, "NOT_LIKED");
                }
                m.info_list.remove(like);
            } else {
                throw new BackendServer.Fail(400, "STATE_INVALID");
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_friend_circle_commentUserDynamic.class, (userId, req) -> {
            TLRPC.friend_circle_UserDynamic m = readable(s, userId, req.message_id);
            String content = req.content == null ? "" : req.content.trim();
            if (content.isEmpty()) {
                throw new BackendServer.Fail(400, "CONTENT_EMPTY");
            }
            if (req.target_user_id != 0 && req.target_user_id != m.publish_user_id && !commented(m, req.target_user_id)) {
                throw new BackendServer.Fail(400, "TARGET_USER_INVALID");
            }
            add(s, m, info(m, userId, 2, req.target_user_id, content));
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_friend_circle_removeMyDynamics.class, (userId, req) -> {
            TLRPC.friend_circle_UserDynamic m = find(s, req.message_id);
            if (m == null) {
                throw new BackendServer.Fail(400, "MESSAGE_ID_INVALID");
            }
            if (m.publish_user_id != userId) {
                throw new BackendServer.Fail(403, "MESSAGE_AUTHOR_REQUIRED");
            }
            s.moments.remove(m);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.TL_places_search.class, (userId, req) -> search(s, req));
        server.on(TLRPC.TL_places_regeocode.class, (userId, req) -> regeocode(s, req));
        server.route(UPLOAD_PATH, exchange -> upload(server, exchange));
    }

    // ---------------------------------------------------------------- moments

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static TLRPC.friend_circle_UserDynamic find(Seed s, long id) {
        for (TLRPC.friend_circle_UserDynamic m : s.moments) {
            if (m.publish_message_id == id) {
                return m;
            }
        }
        return null;
    }

    /** Whether viewer may see the moment: its publisher always; others by its range (0 all, 1 contacts, 2 nobody). */
    static boolean canSee(Seed s, int viewer, TLRPC.friend_circle_UserDynamic m) {
        if (m.publish_user_id == viewer) {
            return true;
        }
        if (m.visible_range == 0) {
            return true;
        }
        return m.visible_range == 1 && isContact(s, m.publish_user_id, viewer);
    }

    /** Whether other is in owner's contacts. */
    static boolean isContact(Seed s, int owner, int other) {
        List<ContactsHandlers.Contact> contacts = s.contacts.get(owner);
        if (contacts != null) {
            for (ContactsHandlers.Contact contact : contacts) {
                if (contact.user_id == other) {
                    return true;
                }
            }
        }
        return false;
    }

    private static TLRPC.friend_circle_UserDynamic readable(Seed s, int viewer, long id) throws BackendServer.Fail {
        TLRPC.friend_circle_UserDynamic m = find(s, id);
        if (m == null) {
            throw new BackendServer.Fail(400, "MESSAGE_ID_INVALID");
        }
        if (!canSee(s, viewer, m)) {
            throw new BackendServer.Fail(403, "MOMENT_PRIVATE");
        }
        return m;
    }

    /** owner's moments that viewer may see, newest first. */
    private static List<TLRPC.friend_circle_UserDynamic> visibleMoments(Seed s, int viewer, int owner) {
        List<TLRPC.friend_circle_UserDynamic> list = new ArrayList<>();
        for (TLRPC.friend_circle_UserDynamic m : s.moments) {
            if (m.publish_user_id == owner && canSee(s, viewer, m)) {
                list.add(0, m);
            }
        }
        return list;
    }

    private static MediaUrlList media(TLRPC.friend_circle_UserDynamic m) {
        try {
            return m.publish_urls == null || m.publish_urls.isEmpty() ? null : gson.fromJson(m.publish_urls, MediaUrlList.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean commented(TLRPC.friend_circle_UserDynamic m, int userId) {
        for (TLRPC.friend_circle_DynamicInfo info : m.info_list) {
            if (info.message_type == 2 && info.user_id == userId) {
                return true;
            }
        }
        return false;
    }

    private static TLRPC.friend_circle_DynamicInfo info(TLRPC.friend_circle_UserDynamic m, int userId, int type, int target, String content) {
        TLRPC.friend_circle_DynamicInfo info = new TLRPC.friend_circle_DynamicInfo();
        info.message_id = m.publish_message_id;
        info.user_id = userId;
        info.message_type = type;
        info.target_user_id = target;
        info.content = content;
        info.create_at = now();
        return info;
    }

    /** Adds a like or comment and tells the publisher and the replied-to user (not the author). */
    private static void add(Seed s, TLRPC.friend_circle_UserDynamic m, TLRPC.friend_circle_DynamicInfo info) {
        m.info_list.add(info);
        if (m.publish_user_id != info.user_id) {
            notify(s, m.publish_user_id, m, info);
        }
        if (info.target_user_id != 0 && info.target_user_id != info.user_id && info.target_user_id != m.publish_user_id) {
            notify(s, info.target_user_id, m, info);
        }
    }

    private static void notify(Seed s, int userId, TLRPC.friend_circle_UserDynamic m, TLRPC.friend_circle_DynamicInfo info) {
        TLRPC.TL_updateFriendCircle update = new TLRPC.TL_updateFriendCircle();
        update.moment = BackendServer.copy(m);
        update.moment.info_list.clear();
        update.info = BackendServer.copy(info);
        s.pushUpdate(userId, update);
    }

    private static TLRPC.TL_boolTrue publish(Seed s, int userId, TLRPC.TL_friend_circle_publishDynamic req) throws BackendServer.Fail {
        String content = req.content == null ? "" : req.content.trim();
        MediaUrlList media;
        try {
            media = req.media_urls == null ? null : gson.fromJson(req.media_urls, MediaUrlList.class);
        } catch (RuntimeException e) {
            throw new BackendServer.Fail(400, "MEDIA_INVALID");
        }
        boolean hasMedia = media != null && media.media_urls != null && !media.media_urls.isEmpty();
        if (content.isEmpty() && !hasMedia) {
            throw new BackendServer.Fail(400, "MOMENT_EMPTY");
        }
        if (req.visible_range < 0 || req.visible_range > 2) {
            throw new BackendServer.Fail(400, "RANGE_INVALID");
        }
        TLRPC.friend_circle_UserDynamic m = new TLRPC.friend_circle_UserDynamic();
        for (TLRPC.friend_circle_UserDynamic other : s.moments) {
            m.publish_message_id = Math.max(m.publish_message_id, other.publish_message_id);
        }
        m.publish_message_id++;
        m.publish_user_id = userId;
        m.publish_content = content;
        m.publish_urls = hasMedia ? gson.toJson(media) : "";
        m.location = req.location == null || "null".equals(req.location) ? "" : req.location;
        m.visible_range = req.visible_range;
        m.publish_time = now();
        s.moments.add(m);
        return new TLRPC.TL_boolTrue();
    }

    private static TLRPC.TL_friend_circle_UserDynamics timeline(Seed s, int userId, TLRPC.TL_friend_circle_getUserDynamics req) throws BackendServer.Fail {
        if (s.user(req.user_id) == null) {
            throw new BackendServer.Fail(400, "USER_ID_INVALID");
        }
        if (req.page_no < 0 || req.page_size <= 0) {
            throw new BackendServer.Fail(400, "PAGE_INVALID");
        }
        List<TLRPC.friend_circle_UserDynamic> list = visibleMoments(s, userId, req.user_id);
        TLRPC.TL_friend_circle_UserDynamics res = new TLRPC.TL_friend_circle_UserDynamics();
        for (int i = req.page_no * req.page_size; i < list.size() && i < (req.page_no + 1) * req.page_size; i++) {
            res.dynamic_list.add(BackendServer.copy(list.get(i)));
        }
        res.front_cover_url = s.moment_covers.get(req.user_id);
        return res;
    }

    // ---------------------------------------------------------------- photo upload

    /**
     * Stores the pictures of a known user's upload (user_id and access_hash must match) and answers
     * {"error":0,"data":{NAME:[{"path":"files/…_0_NAME"},{"path":"files/…_800_NAME"},…]}} with one
     * entry per size (0 is the picture as sent).
     */
    private static void upload(BackendServer server, HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        List<BackendServer.Part> files = new ArrayList<>();
        for (BackendServer.Part part : BackendServer.parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), BackendServer.readAll(exchange.getRequestBody()))) {
            if (part.fileName != null) {
                files.add(part);
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        TLRPC.TL_user user;
        synchronized (server.state) {
            try {
                user = server.state.user(Integer.parseInt(fields.get("user_id")));
            } catch (NumberFormatException e) {
                user = null;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null || !String.valueOf(user.access_hash).equals(fields.get("access_hash")) || files.isEmpty()) {
            answer.put("error", 403);
            answer.put("message", user == null ? "USER_INVALID" : files.isEmpty() ? "FILES_EMPTY" : "ACCESS_HASH_INVALID");
            BackendServer.reply(exchange, 403, gson.toJson(answer));
            return;
        }
        Map<String, List<Map<String, String>>> data = new LinkedHashMap<>();
        for (BackendServer.Part part : files) {
            String name = part.name.replaceAll("[^A-Za-z0-9._-]", "_");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.data));
            if (image == null) {
                answer.put("error", 415);
                answer.put("message", "NOT_AN_IMAGE");
                BackendServer.reply(exchange, 415, gson.toJson(answer));
                return;
            }
            String format = name.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpg";
            int id;
            synchronized (MomentsHandlers.class) {
                id = ++uploads;
            }
            List<Map<String, String>> paths = new ArrayList<>();
            for (int size : SIZES) {
                String stored = "m" + id + "_" + size + "_" + name;
                File file = new File(server.getFilesDir(), stored);
                if (size == 0) {
                    Files.write(file.toPath(), part.data);
                } else {
                    ImageIO.write(scale(image, size, format), format, file);
                }
                Map<String, String> path = new HashMap<>();
                path.put("path", "files/" + stored);
                paths.add(path);
            }
            data.put(part.name, paths);
        }
        answer.put("error", 0);
        answer.put("data", data);
        BackendServer.reply(exchange, 200, gson.toJson(answer));
    }

    /** The picture scaled so that its longer side is at most size px. */
    private static BufferedImage scale(BufferedImage image, int size, String format) {
        double factor = Math.min(1.0, size / (double) Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * factor));
        int h = Math.max(1, (int) Math.round(image.getHeight() * factor));
        BufferedImage out = new BufferedImage(w, h, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        return out;
    }

    // ---------------------------------------------------------------- places

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean contains(String text, String part) {
        return part == null || part.isEmpty() || text != null && text.contains(part);
    }

    /** The places within radius of the point (all when radius is 0), nearest first. */
    private static List<TLRPC.TL_place> around(Seed s, double lat, double lng, int radius) {
        List<TLRPC.TL_place> list = new ArrayList<>();
        for (TLRPC.TL_place place : s.places) {
            if (radius <= 0 || distance(lat, lng, place.lat, place.lng) <= radius) {
                list.add(place);
            }
        }
        list.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.lat, p.lng)));
        return list;
    }

    private static TLRPC.TL_places_found search(Seed s, TLRPC.TL_places_search req) throws BackendServer.Fail {
        if (req.page_size <= 0 || req.page_num < 0) {
            throw new BackendServer.Fail(400, "PAGE_INVALID");
        }
        List<TLRPC.TL_place> hits = new ArrayList<>();
        for (TLRPC.TL_place place : around(s, req.lat, req.lng, req.radius)) {
            if ((contains(place.title, req.keyword) || contains(place.address, req.keyword)) && contains(place.city, req.city)) {
                hits.add(place);
            }
        }
        TLRPC.TL_places_found res = new TLRPC.TL_places_found();
        res.page_count = (hits.size() + req.page_size - 1) / req.page_size;
        for (int i = req.page_num * req.page_size; i < hits.size() && i < (req.page_num + 1) * req.page_size; i++) {
            res.places.add(BackendServer.copy(hits.get(i)));
        }
        return res;
    }

    /**
     * The address of a point: the area of the nearest place; the building when that place is within
     * 50 m, the neighbourhood when within 300 m; the places within the radius.
     */
    private static TLRPC.TL_places_address regeocode(Seed s, TLRPC.TL_places_regeocode req) {
        TLRPC.TL_places_address res = new TLRPC.TL_places_address();
        List<TLRPC.TL_place> all = around(s, req.lat, req.lng, 0);
        if (!all.isEmpty()) {
            TLRPC.TL_place nearest = all.get(0);
            double d = distance(req.lat, req.lng, nearest.lat, nearest.lng);
            res.province = nearest.province;
            res.city = nearest.city;
            res.district = nearest.district;
            res.township = nearest.township;
            res.business_area = nearest.business_area;
            res.adcode = nearest.adcode;
            res.citycode = nearest.citycode;
            res.building = d <= 50 ? nearest.title : "";
            res.neighborhood = d <= 300 ? nearest.title : "";
            res.format_address = str(res.province) + str(res.city) + str(res.district) + str(res.township) + str(res.building);
        }
        for (TLRPC.TL_place place : around(s, req.lat, req.lng, Math.max(req.radius, 1))) {
            res.pois.add(BackendServer.copy(place));
        }
        return res;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
