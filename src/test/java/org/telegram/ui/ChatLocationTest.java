/*
 * Opens the chat with user 1002, gives the location service a mocked GPS position, and picks a
 * nearby place from the Location screen in the chat menu. The test then checks both sides. The
 * server's newest stored message must be a venue sent to 1002, with the picked title and a
 * latitude near the mocked one. Tapping that message in the chat must open a view whose name and
 * address match the venue. The launched activity is kept in ChatTest's static controller, so this
 * class's teardown destroys it there.
 */
package org.telegram.ui;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.ActionBar.ActionBarMenuItem;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A place picked from the chat's menu is sent as a location message, which opens the place's view. */
@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {

    private BackendServer server;

    /**
     * Clears ChatTest.controller as well, because openChat stores the activity in that static
     * field and a leftover one would carry into the next test.
     */
    @After
    public void stop() {
        if (ChatTest.controller != null) {
            ChatTest.controller.pause().stop().destroy();
            ChatTest.controller = null;
        }
        server.stop();
    }

    @Test
    public void sendLocationFromMenuAndOpenIt() throws Exception {
        server = TestServer.start(ChatTest.seed());
        LaunchActivity activity = ChatTest.openChat("userId", 1002);
        assertTrue(TestServer.waitFor(() -> ChatTest.find(activity, "Na Wang") != null));
        // Permissions and an enabled GPS provider are set up first, so the location simulated
        // below can reach the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        LocationManager manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9140);
        fix.setLongitude(116.4108);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(true);
        shadowOf(manager).simulateLocation(fix);

        ChatTest.menu(activity, "Location");
        View root = activity.getWindow().getDecorView();
        RecyclerView places = root.findViewById(R.id.recyclerview);
        // The list must hold more than one row because the place taken is the one at position 1. A
        // short idle afterwards lets that row's view holder be bound before it is read.
        assertTrue(TestServer.waitFor(() -> places.getAdapter() != null && places.getAdapter().getItemCount() > 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = places.findViewHolderForAdapterPosition(1).itemView;
        String picked = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
        row.performClick();
        // The Send action is found by its text and clicked through its ActionBarMenuItem parent.
        // Only the first shown match is clicked.
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, "Send", View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && view.getParent() instanceof ActionBarMenuItem) {
                ((View) view.getParent()).performClick();
                break;
            }
        }

        assertTrue(TestServer.waitFor(() -> ChatTest.find(activity, "[Location] " + picked) != null));
        TLRPC.TL_message sent;
        synchronized (server.state) {
            sent = server.state.messages.get(server.state.messages.size() - 1);
        }
        assertEquals(1002, sent.to_id.user_id);
        assertTrue(sent.media instanceof TLRPC.TL_messageMediaVenue);
        assertEquals(picked, sent.media.title);
        // Only a tolerance of 0.1 degrees is checked, so the venue's own coordinates may differ
        // from the 39.9140 that was simulated.
        assertTrue(Math.abs(sent.media.geo.lat - 39.91) < 0.1);

        ChatTest.find(activity, "[Location] " + picked).performClick();
        assertTrue(TestServer.waitFor(() -> {
            TextView name = activity.getWindow().getDecorView().findViewById(R.id.tv_location_name);
            return name != null && name.isShown() && picked.equals(name.getText().toString());
        }));
        TextView address = activity.getWindow().getDecorView().findViewById(R.id.tv_location_address);
        assertEquals(sent.media.address, address.getText().toString());
        assertTrue(address.getText().length() > 0);
    }
}
