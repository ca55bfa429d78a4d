/*
 * Runs the four transcoding submissions against a local HTTP server, then prints each listener
 * report and every request body the server recorded. The server answers requests in order with the
 * four queued replies, and the last reply repeats for any further request. Replies therefore line
 * up with submissions only if no request is sent twice.
 */
package com.tencent.liteav.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays the caller of the transcoding HTTP manager against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TranscodingExample {

    @Test
    public void submitEachRequest() throws Exception {
        TranscodingHttpTest.Server server = new TranscodingHttpTest.Server("200 {\"code\":0}",
                "200 {\"code\":0,\"ErrorCode\":0}", "200 {\"code\":0,\"ErrorCode\":20,\"ErrorInfo\":\"stream not found\"}",
                "200 {\"code\":3,\"message\":\"not mixing\"}");
        TranscodingHttpTest.Reports reports = new TranscodingHttpTest.Reports();
        a.getInstance().setListener(reports);
        a.getInstance().submitTranscodingUpdate(server.url, "{\"mixStreams\":[\"a\",\"b\"]}");
        a.getInstance().submitStreamPublish(server.url, "{\"streamId\":\"a\"}");
        a.getInstance().submitStreamUnpublish(server.url, "{\"streamId\":\"b\"}");
        a.getInstance().submitCancelTranscoding(server.url, "{}");
        // Waits up to 10 seconds for each of four reports; a report that never comes prints as
        // null.
        for (int i = 0; i < 4; i++) {
            System.out.println("listener got: " + reports.next(10));
        }
        System.out.println("server got: " + server.bodies);
        server.stop();
    }
}
