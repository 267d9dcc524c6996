/*
 * Tests the blocking fetch and post and the async fetchAsync and postAsync of HttpRequests against
 * the JDK's built-in HttpServer on loopback. Each test starts a fresh server on a free port and
 * stops it afterwards. The handler records every request in seen and echoes the body back after
 * "got ", so a test can check both what HttpRequests sent and what it returned. The tests show
 * that post gives null on a non-2xx status, fetch returns the body whatever the status, and fetch
 * gives null when the connection is refused.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpRequestsTest {

    private HttpServer server;
    private String base;
    /** "METHOD path body" of each request the server took. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single root context receives every path, including /fail.
        server.createContext("/", this::answer);
        server.start();
        // The URL is built from the port that was actually bound, since the port is chosen only at
        // bind time.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** /fail answers 500, anything else 200; the answer is "got " plus the request body. */
    private void answer(HttpExchange exchange) throws IOException {
        // A GET carries an empty body, which is why its record ends in a bare space, as in "GET /a
        // ".
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        seen.add(exchange.getRequestMethod() + " " + path + " " + body);
        byte[] reply = ("got " + body).getBytes(StandardCharsets.UTF_8);
        // The exact reply length is declared up front: for an empty request body "got " is 4
        // bytes.
        exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
        // Closing the response stream completes the exchange, so the client's read can finish.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Test
    public void fetchAndPostReturnTheBody() {
        assertEquals("got ", HttpRequests.fetch(base + "/a"));
        assertEquals("got {\"k\":1}", HttpRequests.post(base + "/b", "{\"k\":1}"));
        // The calls block until they are answered, so seen holds the requests in call order.
        assertEquals(List.of("GET /a ", "POST /b {\"k\":1}"), seen);
    }

    @Test
    public void postOfNon2xxAndFetchOfDeadServerGiveNull() {
        assertNull(HttpRequests.post(base + "/fail", "{}"));
        assertEquals(List.of("POST /fail {}"), seen);
        // fetch does not look at the status, but a refused connection gives null
        assertEquals("got ", HttpRequests.fetch(base + "/fail"));
        // After stop(0) nothing listens on the port, so the next fetch cannot connect.
        server.stop(0);
        assertNull(HttpRequests.fetch(base + "/a"));
    }

    @Test
    public void asyncCallsDeliverToTheCallback() throws Exception {
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // Each async call waits on its own latch before the next one starts, which keeps the order
        // in seen fixed.
        CountDownLatch fetched = new CountDownLatch(1);
        HttpRequests.fetchAsync(base + "/g", recorder(answers, fetched));
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        CountDownLatch posted = new CountDownLatch(1);
        HttpRequests.postAsync(base + "/p", recorder(answers, posted));
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        // Both calls get a 200 with an empty echo; postAsync is given no body, and the server
        // records "POST /p " with an empty one.
        assertEquals(List.of("true got ", "true got "), answers);
        assertEquals(List.of("GET /g ", "POST /p "), seen);
    }

    /**
     * Builds a callback that records either "failure <exception>" or "<isSuccessful> <body>" and
     * counts the latch down on both paths, so a failure shows up in the list rather than as an
     * await timeout.
     */
    private static Callback recorder(List<String> answers, CountDownLatch done) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answers.add("failure " + e);
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp's string() reads the whole body and closes it.
                answers.add(response.isSuccessful() + " " + response.body().string());
                done.countDown();
            }
        };
    }
}
