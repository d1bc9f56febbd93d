/*
 * Checks the moments handlers and the place search of BackendServer. setUp seeds three users, with
 * user 1 in user 2's contacts, three moments by user 2 at visible_range 0, 1 and 2, and three
 * places. Session "me" acts as signed-in user 1, and "bo" and "cy" are bound to users 2 and 3.
 * Most tests send TL requests through TestServer and check replies or the updates queued in
 * server.state. The upload test instead posts multipart HTTP to getUrl() and reads the written
 * images from getFilesDir().
 */
package org.telegram.server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TestServer;
import org.telegram.tgnet.TLRPC;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The backend stand-in's moments rules (who sees what, likes, comments, deleting, publishing,
 * the photo sizes) and its place search.
 */
public class MomentsRulesTest {

    /**
     * Replaced in every setUp, so moment ids and likes start from the seed in each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The tests show range 0 readable by anyone, range 1 also by contacts, and range 2 only by
        // the publisher. publish_urls is a JSON string whose media_urls give the small image
        // paths. Place b is 0.002 degrees of latitude (about 222 m) from a, and c is 0.05 degrees
        // (about 5.5 km) away.
        server = new BackendServer(Seed.parse("{\"signed_in\": 1, \"users\": [{\"id\": 1, \"first_name\": \"Ann\", \"access_hash\": 11},"
                + " {\"id\": 2, \"first_name\": \"Bo\"}, {\"id\": 3, \"first_name\": \"Cy\"}],"
                + " \"contacts\": {\"2\": [{\"user_id\": 1}]},"
                + " \"moments\": ["
                + "  {\"publish_message_id\": 1, \"publish_user_id\": 2, \"publish_content\": \"all\", \"visible_range\": 0, \"publish_urls\": \"{\\\"media_urls\\\":[{\\\"small\\\":\\\"files/s1\\\"}]}\"},"
                + "  {\"publish_message_id\": 2, \"publish_user_id\": 2, \"publish_content\": \"contacts\", \"visible_range\": 1, \"publish_urls\": \"{\\\"media_urls\\\":[{\\\"small\\\":\\\"files/s2\\\"}]}\"},"
                + "  {\"publish_message_id\": 3, \"publish_user_id\": 2, \"publish_content\": \"self\", \"visible_range\": 2, \"publish_urls\": \"{\\\"media_urls\\\":[{\\\"small\\\":\\\"files/s3\\\"}]}\"}],"
                + " \"places\": ["
                + "  {\"id\": \"a\", \"title\": \"Alpha Tower\", \"city\": \"Beijing\", \"township\": \"T1\", \"lat\": 40.0, \"lng\": 116.0},"
                + "  {\"id\": \"b\", \"title\": \"Beta Park\", \"city\": \"Beijing\", \"lat\": 40.002, \"lng\": 116.0},"
                + "  {\"id\": \"c\", \"title\": \"Gamma Mall\", \"city\": \"Shanghai\", \"lat\": 40.05, \"lng\": 116.0}]}")).start(0);
        server.bind("bo", 2);
        server.bind("cy", 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passes the session name straight through, unlike the numeric helpers of the other tests.
     */
    private TLObject send(String session, TLObject request) throws Exception {
        return TestServer.send(server, session, request);
    }

    /**
     * Gives null for any reply that is not a TL_error.
     */
    private static String error(TLObject answer) {
        return answer instanceof TLRPC.TL_error ? ((TLRPC.TL_error) answer).text : null;
    }

    /**
     * A page of 20 holds all three seeded moments, so these checks never depend on paging.
     */
    private TLRPC.TL_friend_circle_UserDynamics timeline(String session, int userId) throws Exception {
        TLRPC.TL_friend_circle_getUserDynamics req = new TLRPC.TL_friend_circle_getUserDynamics();
        req.user_id = userId;
        req.page_size = 20;
        return (TLRPC.TL_friend_circle_UserDynamics) send(session, req);
    }

    @Test
    public void visibilityRangeDecidesWhoReads() throws Exception {
        // The publisher sees all 3. Contact user 1 sees 2, newest first. Stranger 3 sees only the
        // public one.
        assertEquals(3, timeline("bo", 2).dynamic_list.size());
        assertEquals("contacts", timeline("me", 2).dynamic_list.get(0).publish_content);
        assertEquals(2, timeline("me", 2).dynamic_list.size());
        assertEquals("all", timeline("cy", 2).dynamic_list.get(0).publish_content);
        assertEquals(1, timeline("cy", 2).dynamic_list.size());

        // Thumbnails follow the same visibility and order as the timeline for viewer 1. Each small
        // path is prefixed with the server URL.
        TLRPC.TL_friend_circle_getUserDynamicThumbnails thumbs = new TLRPC.TL_friend_circle_getUserDynamicThumbnails();
        thumbs.user_id = 2;
        assertEquals("[" + server.getUrl() + "/files/s2, " + server.getUrl() + "/files/s1]",
                ((TLRPC.TL_friend_circle_UserDynamicThumbnails) send("me", thumbs)).thumbnail_list.toString());

        TLRPC.TL_friend_circle_getUserDynamicInfo info = new TLRPC.TL_friend_circle_getUserDynamicInfo();
        info.user_id = 2;
        info.message_id = 3;
        // A visible-to-self moment answers MOMENT_PRIVATE to others. A message id the named user
        // never published answers MESSAGE_ID_INVALID.
        assertEquals("MOMENT_PRIVATE", error(send("me", info)));
        info.user_id = 1;
        info.message_id = 1;
        assertEquals("MESSAGE_ID_INVALID", error(send("me", info)));
        // The like request names only the message id. A stranger liking the contacts-only moment
        // is refused.
        TLRPC.TL_friend_circle_likeUserDynamic like = new TLRPC.TL_friend_circle_likeUserDynamic();
        like.message_id = 2;
        like.state = 1;
        assertEquals("MOMENT_PRIVATE", error(send("cy", like)));
    }

    @Test
    public void likesCommentsAndRepliesAreCheckedAndNotified() throws Exception {
        // state 1 likes and 2 unlikes; repeating either gives an error, and any other state is
        // invalid.
        TLRPC.TL_friend_circle_likeUserDynamic like = new TLRPC.TL_friend_circle_likeUserDynamic();
        like.message_id = 1;
        like.state = 1;
        assertTrue(send("me", like) instanceof TLRPC.TL_boolTrue);
        assertEquals("ALREADY_LIKED", error(send("me", like)));
        like.state = 2;
        assertTrue(send("me", like) instanceof TLRPC.TL_boolTrue);
        assertEquals("NOT_LIKED", error(send("me", like)));
        like.state = 3;
        assertEquals("STATE_INVALID", error(send("me", like)));

        TLRPC.TL_friend_circle_commentUserDynamic comment = new TLRPC.TL_friend_circle_commentUserDynamic();
        comment.message_id = 1;
        // Whitespace-only text counts as empty.
        comment.content = "  ";
        assertEquals("CONTENT_EMPTY", error(send("me", comment)));
        comment.content = "Nice";
        // target_user_id must name a user who has commented on that moment. User 3 has not yet,
        // and 0 makes a plain comment.
        comment.target_user_id = 3;
        assertEquals("TARGET_USER_INVALID", error(send("me", comment)));
        comment.target_user_id = 0;
        assertTrue(send("me", comment) instanceof TLRPC.TL_boolTrue);
        comment.content = "Thanks";
        comment.target_user_id = 1;
        // User 3 replies to user 1's comment, which makes 1 a valid target.
        assertTrue(send("cy", comment) instanceof TLRPC.TL_boolTrue);

        // The publisher hears of the like and both comments; the replied-to user of the reply.
        assertEquals(3, server.state.updates.get(2).size());
        // User 1 hears only of the reply to it, not of its own like or comment.
        assertEquals(1, server.state.updates.get(1).size());
        // The reply update carries the replier, its text and the moment it belongs to.
        TLRPC.TL_updateFriendCircle reply = (TLRPC.TL_updateFriendCircle) server.state.updates.get(1).get(0);
        assertEquals(3, reply.info.user_id);
        assertEquals("Thanks", reply.info.content);
        assertEquals(1, reply.moment.publish_message_id);
    }

    @Test
    public void onlyThePublisherDeletesAndEmptyMomentsAreRefused() throws Exception {
        // Only the publisher may delete. Once deleted, the id no longer resolves.
        TLRPC.TL_friend_circle_removeMyDynamics remove = new TLRPC.TL_friend_circle_removeMyDynamics();
        remove.message_id = 1;
        assertEquals("MESSAGE_AUTHOR_REQUIRED", error(send("me", remove)));
        assertTrue(send("bo", remove) instanceof TLRPC.TL_boolTrue);
        assertEquals("MESSAGE_ID_INVALID", error(send("bo", remove)));

        TLRPC.TL_friend_circle_publishDynamic publish = new TLRPC.TL_friend_circle_publishDynamic();
        // Blank content with media_urls "null" has nothing to publish.
        publish.content = " ";
        publish.media_urls = "null";
        assertEquals("MOMENT_EMPTY", error(send("me", publish)));
        publish.content = "Hi";
        // Range 5 is refused; range 2 is accepted.
        publish.visible_range = 5;
        assertEquals("RANGE_INVALID", error(send("me", publish)));
        publish.visible_range = 2;
        assertTrue(send("me", publish) instanceof TLRPC.TL_boolTrue);
        // The new moment takes id 4, after the seeded 1 to 3, even though moment 1 was deleted.
        // media_urls "null" is stored as an empty publish_urls.
        TLRPC.friend_circle_UserDynamic stored = timeline("me", 1).dynamic_list.get(0);
        assertEquals(4, stored.publish_message_id);
        assertEquals("", stored.publish_urls);
        // The range 2 moment is hidden from user 2.
        assertEquals(0, timeline("bo", 1).dynamic_list.size());
    }

    @Test
    public void uploadStoresEachPictureInFourSizes() throws Exception {
        // A 1600 by 800 image, wide enough that every resized copy is smaller than the original.
        BufferedImage image = new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String boundary = "xyz";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Multipart parts are separated by "--" plus the boundary and CRLF. user_id 1 and
        // access_hash 11 match the seeded user 1, and the file part is named k.png.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n1\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"access_hash\"\r\n\r\n11\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"k.png\"; filename=\"k.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // setDoOutput(true) makes HttpURLConnection send a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/moments/upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // getInputStream throws on an HTTP error status, which fails the test.
        String json = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Four paths per picture, with widths 0 (the original), 800, 640 and 320 in the names.
        assertEquals("{\"error\":0,\"data\":{\"k.png\":[{\"path\":\"files/m1_0_k.png\"},{\"path\":\"files/m1_800_k.png\"},"
                + "{\"path\":\"files/m1_640_k.png\"},{\"path\":\"files/m1_320_k.png\"}]}}", json);
        assertEquals(1600, ImageIO.read(new File(server.getFilesDir(), "m1_0_k.png")).getWidth());
        BufferedImage small = ImageIO.read(new File(server.getFilesDir(), "m1_320_k.png"));
        // The 320 copy keeps the 2:1 ratio: 1600/800 becomes 320/160.
        assertEquals(320, small.getWidth());
        assertEquals(160, small.getHeight());
    }

    @Test
    public void placesAreSearchedAroundAPointAndAddressed() throws Exception {
        // Within 1000 m of (40, 116) in the city, places a (0 m) and b (about 222 m) match. With
        // one per page that makes 2 pages, nearest first.
        TLRPC.TL_places_search search = new TLRPC.TL_places_search();
        search.city = "Beijing";
        search.lat = 40.0;
        search.lng = 116.0;
        search.radius = 1000;
        search.page_size = 1;
        TLRPC.TL_places_found found = (TLRPC.TL_places_found) send("me", search);
        assertEquals(2, found.page_count);
        assertEquals("Alpha Tower", found.places.get(0).title);
        // page_num counts from 0, so 1 is the second page.
        search.page_num = 1;
        assertEquals("Beta Park", ((TLRPC.TL_places_found) send("me", search)).places.get(0).title);
        // With radius 0 and an empty city, c is still found by keyword, even though it is about
        // 5.5 km away and in another city.
        search.keyword = "Mall";
        search.radius = 0;
        search.city = "";
        search.page_num = 0;
        assertEquals("Gamma Mall", ((TLRPC.TL_places_found) send("me", search)).places.get(0).title);

        TLRPC.TL_places_regeocode regeocode = new TLRPC.TL_places_regeocode();
        // About 11 m from a: a is the building and gives the township. a and b fall within 300 m,
        // and c does not.
        regeocode.lat = 40.0001;
        regeocode.lng = 116.0;
        regeocode.radius = 300;
        TLRPC.TL_places_address address = (TLRPC.TL_places_address) send("me", regeocode);
        assertEquals("Alpha Tower", address.building);
        assertEquals("T1", address.township);
        assertEquals(2, address.pois.size());
        // Now a is about 133 m away and b about 89 m. The building is empty, and b becomes the
        // neighborhood.
        regeocode.lat = 40.0012;
        address = (TLRPC.TL_places_address) send("me", regeocode);
        assertEquals("", address.building);
        assertEquals("Beta Park", address.neighborhood);
    }
}
