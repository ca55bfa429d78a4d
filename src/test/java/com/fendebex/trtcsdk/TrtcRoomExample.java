/*
 * Prints, step by step, what two users in one room receive as callbacks and what each view in
 * their windows shows. It is a runnable walkthrough rather than a check. Both users are
 * initialised before either joins. After each action, show() prints and clears each user's events,
 * so every printed block holds only what that step caused.
 */
package com.fendebex.trtcsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays the APICloud engine for two users in one room and prints what reaches JS and the windows. */
@RunWith(RobolectricTestRunner.class)
public class TrtcRoomExample {

    @Test
    public void twoUsersInOneRoom() throws Exception {
        TrtcApiTest.User alice = new TrtcApiTest.User().init("alice", 900);
        TrtcApiTest.User bob = new TrtcApiTest.User().init("bob", 900);
        alice.joinWithViews();
        show("alice: setLocalView, setRemoteView, enterRoom", alice, bob);
        bob.joinWithViews();
        show("bob: setLocalView, setRemoteView, enterRoom", alice, bob);
        alice.module.jsmethod_setAudioRoute(alice.call("{audioRoute:1}"));
        alice.module.jsmethod_switchCamera(alice.call("{}"));
        show("alice: setAudioRoute 1, switchCamera", alice, bob);
        bob.module.jsmethod_stopRemoteView(bob.call("{}"));
        show("bob: stopRemoteView", alice, bob);
        alice.module.jsmethod_exitRoom(alice.call("{}"));
        bob.module.jsmethod_destory(bob.call("{}"));
        show("alice: exitRoom; bob: destory", alice, bob);
    }

    /**
     * Events are cleared after printing so the next step starts empty. Views are not cleared, and
     * every child is printed each time, with index 0 as the local preview once it is set.
     */
    private static void show(String step, TrtcApiTest.User alice, TrtcApiTest.User bob) {
        System.out.println("== " + step);
        String[] names = {"alice", "bob"};
        TrtcApiTest.User[] users = {alice, bob};
        for (int u = 0; u < users.length; u++) {
            for (String json : users[u].events) {
                System.out.println("  " + names[u] + " callback: " + json);
            }
            users[u].events.clear();
            for (int i = 0; i < users[u].window.getChildCount(); i++) {
                System.out.println("  " + names[u] + " view " + i + " shows: \"" + users[u].view(i).getText() + "\"");
            }
        }
    }
}
