/*
 * Drives the module's JS-facing methods as the APICloud engine would, under Robolectric, and
 * checks the JSON each callback receives and the views added to the window. Each User bundles an
 * Activity, a UZWebView set as its content, a module on that window, and a list that collects
 * every callback string in order. Two Users given the same roomId see each other's events and
 * views, so each test picks its own roomId to keep users from other tests out of it. The calls go
 * in this order: initRoom, then the views, then enterRoom.
 */
package com.fendebex.trtcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrtcApiTest {

    /** One user's app as the APICloud engine runs it: a window in an Activity and the module on it. */
    static class User {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final UZWebView window = new UZWebView(activity);
        final TrtcApi module = new TrtcApi(window);
        final List<String> events = new ArrayList<>();

        User() {
            activity.setContentView(window);
        }

        /**
         * Wraps the params in a context whose callback appends each JSON result to events; null
         * params give a context with no JSONObject, which the last test relies on. The keys are
         * unquoted and the strings single-quoted, which org.json's lenient parser accepts.
         */
        UZModuleContext call(String params) throws Exception {
            return new UZModuleContext(params == null ? null : new JSONObject(params), activity, events::add);
        }

        /**
         * Only initRoom runs here, and nothing enters the room until enterRoom, so callers can
         * init several users before any of them joins, as the example does.
         */
        User init(String userId, int roomId) throws Exception {
            module.jsmethod_initRoom(call("{roomId:" + roomId + ",userId:'" + userId + "',sdkAppId:1400000001,userSig:'sig'}"));
            return this;
        }

        /**
         * The views are set before enterRoom. The second test expects the remote view's w:0 and
         * h:-1 to give a view that fills its parent.
         */
        User joinWithViews() throws Exception {
            module.jsmethod_setLocalView(call("{x:10,y:20,w:300,h:400}"));
            module.jsmethod_setRemoteView(call("{x:0,y:0,w:0,h:-1}"));
            module.jsmethod_enterRoom(call("{}"));
            return this;
        }

        /**
         * Children keep insertion order: after joinWithViews, index 0 is the local preview and
         * index 1 the remote view. The cast holds because the SDK's video view extends TextView.
         */
        TextView view(int index) {
            return (TextView) window.getChildAt(index);
        }

        String events() {
            return String.join("\n", events);
        }
    }

    @Test
    public void twoUsersInOneRoomSeeAndRenderEachOther() throws Exception {
        User alice = new User().init("alice", 101).joinWithViews();
        User bob = new User().init("bob", 101).joinWithViews();

        // Alice's first event is her own enter result. Its elapsed value must be a positive
        // integer and never 0, because the cloud rounds elapsed milliseconds up.
        assertTrue(alice.events.get(0).matches("\\{\"elapsed\":[1-9]\\d*,\"status\":1}"));
        // All of Alice's remaining events come from Bob entering: first his arrival with status 5,
        // then two availability events for him, in that order.
        assertEquals("{\"userId\":\"bob\",\"status\":5}\n"
                + "{\"userId\":\"bob\",\"available\":true,\"status\":7}\n"
                + "{\"userId\":\"bob\",\"available\":true,\"status\":8}",
                String.join("\n", alice.events.subList(1, alice.events.size())));
        // Bob's index 0 is his own enter result, so Alice, who was already in the room, shows up
        // as his second event.
        assertEquals("{\"userId\":\"alice\",\"status\":5}", bob.events.get(1));
        // Each user's remote view is labelled with the other user's id, so each shows the peer it
        // renders.
        assertEquals("bob", alice.view(1).getText().toString());
        assertEquals("alice", bob.view(1).getText().toString());
    }

    @Test
    public void setLocalViewPlacesThePreviewOnceAndRemoteViewFillsParent() throws Exception {
        User alice = new User().init("alice", 102).joinWithViews();
        // A second setLocalView on the same user must reuse the preview view, so the window keeps
        // two children rather than three.
        alice.module.jsmethod_setLocalView(alice.call("{x:10,y:20,w:300,h:400}"));

        assertEquals(2, alice.window.getChildCount());
        RelativeLayout.LayoutParams local = (RelativeLayout.LayoutParams) alice.view(0).getLayoutParams();
        // Joins width, height, left and top margins into one string so all four layout values are
        // compared in one assertion.
        assertEquals("300x400+10+20", local.width + "x" + local.height + "+" + local.leftMargin + "+" + local.topMargin);
        assertEquals("front camera", alice.view(0).getText().toString());
        // The preview carries its own user's id as content description, not as text.
        assertEquals("alice", alice.view(0).getContentDescription());
        RelativeLayout.LayoutParams remote = (RelativeLayout.LayoutParams) alice.view(1).getLayoutParams();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, remote.width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, remote.height);
    }

    @Test
    public void unusableParamsGiveAnErrorAndANegativeEnterResult() throws Exception {
        User alice = new User();
        // userSig is missing, so the cloud rejects the params. It sends an error with -3316, then
        // an enter result that carries the same negative code in elapsed.
        alice.module.jsmethod_initRoom(alice.call("{roomId:103,userId:'alice',sdkAppId:1400000001}"));
        alice.module.jsmethod_enterRoom(alice.call("{}"));

        assertEquals("{\"errCode\":-3316,\"errMsg\":\"enterRoom params invalid\",\"status\":3}\n"
                + "{\"elapsed\":-3316,\"status\":1}", alice.events());
    }

    @Test
    public void audioRouteSwitchCameraAndStopRemoteView() throws Exception {
        User alice = new User().init("alice", 104).joinWithViews();
        new User().init("bob", 104).joinWithViews();
        // Clears the enter events so only the three calls below are compared; Bob's presence gives
        // Alice's remote view something to clear.
        alice.events.clear();

        alice.module.jsmethod_setAudioRoute(alice.call("{audioRoute:1}"));
        alice.module.jsmethod_switchCamera(alice.call("{}"));
        alice.module.jsmethod_stopRemoteView(alice.call("{}"));

        // Only setAudioRoute reports, going from route 0 to 1; switchCamera and stopRemoteView
        // change views without any event.
        assertEquals("{\"newRoute\":1,\"oldRoute\":0,\"status\":9}", alice.events());
        assertEquals("back camera", alice.view(0).getText().toString());
        // stopRemoteView blanks the remote view's text but leaves the view in the window.
        assertEquals("", alice.view(1).getText().toString());
    }

    @Test
    public void switchCameraWithoutPreviewWarns() throws Exception {
        User alice = new User().init("alice", 105);
        // Alice never entered a room or set a preview, so switchCamera has no view to flip and
        // warns instead.
        alice.module.jsmethod_switchCamera(alice.call("{}"));

        assertEquals("{\"warningCode\":1,\"warningMsg\":\"switchCamera: no preview running\",\"status\":4}", alice.events());
    }

    @Test
    public void exitRoomAndDestoryLeaveTheRoom() throws Exception {
        User alice = new User().init("alice", 106).joinWithViews();
        User bob = new User().init("bob", 106).joinWithViews();
        User carol = new User().init("carol", 106).joinWithViews();
        alice.events.clear();
        bob.events.clear();

        // exitRoom reports only to Bob himself, with status 2. destory gives Carol no exit event,
        // but the others are still told she left.
        bob.module.jsmethod_exitRoom(bob.call("{}"));
        carol.module.jsmethod_destory(carol.call("{}"));
        // After destory the cloud has no listener, so neither setAudioRoute nor a fresh enterRoom
        // may report anything to Carol.
        carol.events.clear();
        carol.module.jsmethod_setAudioRoute(carol.call("{audioRoute:1}"));
        carol.module.jsmethod_enterRoom(carol.call("{}"));

        assertEquals("{\"reason\":0,\"status\":2}", bob.events());
        assertEquals("{\"userId\":\"bob\",\"reason\":0,\"status\":6}\n"
                + "{\"userId\":\"carol\",\"reason\":0,\"status\":6}", alice.events());
        assertEquals("", carol.events());
        // Both users Alice's remote view could have shown have left, so its text is empty.
        assertEquals("", alice.view(1).getText().toString());
    }

    @Test
    public void everyMethodBeforeInitRoomDoesNothing() throws Exception {
        User alice = new User();
        TrtcApi m = alice.module;
        m.jsmethod_setLocalView(alice.call("{}"));
        m.jsmethod_setRemoteView(alice.call("{}"));
        m.jsmethod_enterRoom(alice.call("{}"));
        m.jsmethod_stopRemoteView(alice.call("{}"));
        m.jsmethod_setAudioRoute(alice.call("{audioRoute:1}"));
        m.jsmethod_switchCamera(alice.call("{}"));
        m.jsmethod_exitRoom(alice.call("{}"));
        m.jsmethod_destory(alice.call("{}"));

        // Before initRoom, no view is added and no callback is made.
        assertEquals(0, alice.window.getChildCount());
        assertEquals("", alice.events());
    }

    @Test
    public void eventsAreDroppedWhenInitRoomHandedNoParams() throws Exception {
        User alice = new User();
        // initRoom gets a context with null params; the enterRoom that follows must produce no
        // callback.
        alice.module.jsmethod_initRoom(alice.call(null));
        alice.module.jsmethod_enterRoom(alice.call("{}"));

        assertEquals("", alice.events());
    }
}
