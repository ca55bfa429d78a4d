/*
 * Tests the shared transcoding manager's HTTP submissions against a local server: what each submit
 * posts, which report reaches the listener, and with what code. Server records each request and
 * replays scripted replies. Reports turns listener calls into strings on a blocking queue, so a
 * test can wait for them on its own thread. Each test sets the listener before it runs; afterwards
 * it clears the listener and stops its own server, because the same manager instance serves every
 * test.
 */
package com.tencent.liteav.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.tencent.liteav.p;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TranscodingHttpTest {

    /**
     * Stands in for the transcoding / CDN server on 127.0.0.1: records each POST's body and
     * answers the Nth request with replies[N] ("status body"), the last one from then on.
     */
    public static class Server {
        /**
         * The server's handler thread writes this list while the test thread reads it, hence a
         * thread-safe list; each entry is "METHOD body".
         */
        public final List<String> bodies = new CopyOnWriteArrayList<>();
        public final String url;
        private final HttpServer http;

        public Server(String... replies) throws Exception {
            // Port 0 lets the OS pick a free port, which is read back below to build url.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the request body byte by byte until end of stream.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                bodies.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
                // bodies.size() already counts this request, so request 1 uses replies[0]. Past
                // the end it stays on the last reply: with two replies, request 5 gets
                // replies[min(5,2)-1] = replies[1]. Splitting at the first space only keeps spaces
                // in the body, as in "bad layout".
                String[] reply = replies[Math.min(bodies.size(), replies.length) - 1].split(" ", 2);
                byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
                // The status code comes from the reply text, so "500 down" answers with HTTP 500;
                // the content length is the exact UTF-8 byte count.
                exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            http.start();
            // The "/transcode" path is only part of the URL; the context at "/" answers every
            // path.
            url = "http://127.0.0.1:" + http.getAddress().getPort() + "/transcode";
        }

        public void stop() {
            http.stop(0);
        }
    }

    /** A listener as the caller sets one: "method code message" for every report. */
    public static class Reports implements p.a {
        /**
         * Listener calls may come from other threads, so reports go through a blocking queue.
         */
        public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onTranscodingUpdated(int code, String msg) {
            queue.add("onTranscodingUpdated " + code + " " + msg);
        }

        @Override
        public void onCancelTranscoding(int code, String msg) {
            queue.add("onCancelTranscoding " + code + " " + msg);
        }

        @Override
        public void onStreamPublished(int code, String msg) {
            queue.add("onStreamPublished " + code + " " + msg);
        }

        @Override
        public void onStreamUnpublished(int code, String msg) {
            queue.add("onStreamUnpublished " + code + " " + msg);
        }

        /**
         * Returns the oldest report, waiting up to the given number of seconds; null means none
         * arrived in time.
         */
        public String next(int seconds) throws InterruptedException {
            return queue.poll(seconds, TimeUnit.SECONDS);
        }
    }

    private final a manager = a.getInstance();
    private final Reports reports = new Reports();
    private Server server;

    @Before
    public void setListener() {
        manager.setListener(reports);
    }

    @After
    public void stopServer() {
        // Clears the listener so work still running in the shared manager doesn't report into this
        // test's queue later.
        manager.setListener(null);
        server.stop();
    }

    @Test
    public void eachSubmitPostsItsBodyAndReportsSuccess() throws Exception {
        // One reply serves all four requests, so every report carries code 0 and an empty message
        // (not "null").
        server = new Server("200 {\"code\":0}");
        manager.submitTranscodingUpdate(server.url, "{\"mix\":1}");
        manager.submitCancelTranscoding(server.url, "{\"mix\":0}");
        manager.submitStreamPublish(server.url, "{\"streamId\":\"s1\"}");
        manager.submitStreamUnpublish(server.url, "{\"streamId\":\"s1\"}");

        assertEquals("onTranscodingUpdated 0 ", reports.next(5));
        assertEquals("onCancelTranscoding 0 ", reports.next(5));
        assertEquals("onStreamPublished 0 ", reports.next(5));
        assertEquals("onStreamUnpublished 0 ", reports.next(5));
        assertEquals("[POST {\"mix\":1}, POST {\"mix\":0}, POST {\"streamId\":\"s1\"}, POST {\"streamId\":\"s1\"}]", server.bodies.toString());
    }

    @Test
    public void serverErrorsMapPerType() throws Exception {
        server = new Server("200 {\"code\":7,\"message\":\"bad layout\"}",
                "200 {\"code\":0,\"ErrorCode\":30,\"ErrorInfo\":\"no stream\"}");
        // The expected codes show the mapping: a top-level code 7 on an update reports -300007
        // with its message, while an unpublish reply with code 0 but ErrorCode 30 reports -200030
        // with ErrorInfo.
        manager.submitTranscodingUpdate(server.url, "{}");
        assertEquals("onTranscodingUpdated -300007 bad layout", reports.next(5));
        manager.submitStreamUnpublish(server.url, "{}");
        assertEquals("onStreamUnpublished -200030 no stream", reports.next(5));
    }

    @Test
    public void notFoundStreamsAreTriedAgainOnlyForUpdateAndPublish() throws Exception {
        // Replies by request: the update gets 505, then 0 (two posts, report 0). The publish gets
        // 1, then 0 (two posts, report 0). The cancel gets 505 and reports -300505 after a single
        // post. That makes five posts in all.
        server = new Server("200 {\"code\":505}", "200 {\"code\":0}", "200 {\"code\":1}", "200 {\"code\":0}", "200 {\"code\":505}");
        manager.submitTranscodingUpdate(server.url, "{}");
        assertEquals("onTranscodingUpdated 0 ", reports.next(5));
        manager.submitStreamPublish(server.url, "{}");
        assertEquals("onStreamPublished 0 ", reports.next(5));
        manager.submitCancelTranscoding(server.url, "{}");
        assertEquals("onCancelTranscoding -300505 ", reports.next(5));
        assertEquals(5, server.bodies.size());
    }

    @Test
    public void newerSubmitCancelsAnOlderOneStillWaiting() throws Exception {
        server = new Server("200 {\"code\":505}", "200 {\"code\":0}");
        manager.submitTranscodingUpdate(server.url, "{\"layout\":1}");
        // Waits until the first body has reached the server, so the first update is already under
        // way when the second is submitted.
        while (server.bodies.isEmpty()) {
            Thread.sleep(10);
        }
        manager.submitTranscodingUpdate(server.url, "{\"layout\":2}");

        // Only one report arrives, and the server sees just two posts: the first update is neither
        // reported nor posted again.
        assertEquals("onTranscodingUpdated 0 ", reports.next(5));
        assertNull(reports.next(1));
        assertEquals("[POST {\"layout\":1}, POST {\"layout\":2}]", server.bodies.toString());
    }

    @Test
    public void submittingWhileTheHandlerRemovesFinishedTasksKeepsWorking() throws Exception {
        server = new Server("200 {\"code\":0}");
        // Submits 20000 updates back to back while earlier ones may still be completing.
        for (int i = 0; i < 20000; i++) {
            manager.submitTranscodingUpdate(server.url, "{\"layout\":" + i + "}");
        }
        // Drains reports until none arrives for 2 seconds; the number of reports isn't checked.
        while (reports.next(2) != null) {
        }

        // However many submits were dropped, the last body the server received must be the last
        // one submitted.
        assertEquals("POST {\"layout\":19999}", server.bodies.get(server.bodies.size() - 1));
    }

    @Test
    public void httpFailuresAndUnreadableRepliesEndInTheNetworkErrorAfterTenTries() throws Exception {
        // Request 1 fails with HTTP 500, and every later request gets a 200 whose body isn't JSON.
        server = new Server("500 down", "200 not json");
        manager.submitStreamPublish(server.url, "{}");

        // Both kinds of failure are tried again; after ten posts the publish reports -3321 with an
        // empty message. The 40-second wait leaves room for all ten tries.
        assertEquals("onStreamPublished -3321 ", reports.next(40));
        assertEquals(10, server.bodies.size());
    }
}
