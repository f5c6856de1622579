package pl.pellefen.commons.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerSenderTest {

    private HttpServer server;
    private final List<String> agents = new ArrayList<>();
    private TrackerClient client;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            byte[] body = ("status " + status).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
            if (status != 304) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        client = TrackerClient.getInstance(() -> "TestAgent/1");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private TrackerResponse get(String path) {
        return TrackerSender.readResponse(client.execute(client.newRequest().url(url(path))));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void statusDecidesSuccessAndBodyIsRead() {
        TrackerResponse ok = get("/200");
        assertTrue(ok.isSuccessful());
        assertEquals("status 200", ok.getBody());
        assertNotNull(agents.get(0));

        TrackerResponse notModified = get("/304");
        assertTrue(notModified.isSuccessful());
        assertEquals(304, notModified.getStatusCode());

        TrackerResponse error = get("/500");
        assertTrue(error.isReceived());
        assertFalse(error.isSuccessful());
    }

    @Test
    public void noServerGivesResponseNotReceived() {
        String dead = url("/200");
        server.stop(0);
        TrackerResponse response = TrackerSender.readResponse(client.execute(client.newRequest().url(dead)));
        assertFalse(response.isReceived());
        assertFalse(response.isSuccessful());
        assertNull(response.getBody());
        // A hit on no server is lost without an exception.
        TrackerSender.send(new OkHttpClient(), client.newRequest().url(dead));
    }
}
