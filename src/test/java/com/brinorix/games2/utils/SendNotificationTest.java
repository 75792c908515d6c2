package com.brinorix.games2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for Google's token endpoint and the FCM endpoint: every https URL opened in this JVM
 * is sent to a local HTTP server, whose port is read from the "standin.port" property.
 */
@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    HttpServer server;
    /**
     * Filled on the server's threads and read on the test thread. Each entry is {path,
     * Authorization header, body}.
     */
    final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new String[]{exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"), body});
            if (exchange.getRequestURI().getPath().equals("/token")) {
                reply(exchange, "{\"access_token\":\"stand-in-token\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
            } else {
                reply(exchange, "{\"name\":\"projects/your-project-id/messages/1\"}");
            }
        });
        server.start();
        // The handler reads this property on every open, so each test's new port is used even when
        // the factory from an earlier test stays installed.
        System.setProperty("standin.port", String.valueOf(server.getAddress().getPort()));
        try {
            // setURLStreamHandlerFactory can be called only once per JVM; a second call throws an
            // Error, caught below. Returning null for any other protocol leaves it to the JVM's
            // built-in handlers, and u.getFile() keeps the path and query.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("standin.port"), u.getFile()).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    // The proxy argument is dropped and the request goes straight to the local
                    // server.
                    return openConnection(u);
                }
            });
        } catch (Error alreadySet) {
            // installed by an earlier run in this JVM; it reads the port property each time
        }
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The exact byte count is sent as the length, so the client reads a fixed-length body.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void sendsTheMessageToTheTopicWithABearerToken() throws Exception {
        SendNotification.getInstance().sendNotificationToDevice(RuntimeEnvironment.getApplication(), "ADMIN", "Stand-in check", "Username: ravi\nPhone: 9876543210");

        // Sends started by other tests may also reach the stand-in; pick this one by its title.
        boolean tokenAsked = false;
        JSONObject message = null;
        while (message == null) {
            // Waits up to 20 seconds for each request. A timeout returns null, and request[0] then
            // throws, which fails the test.
            String[] request = requests.poll(20, TimeUnit.SECONDS);
            if (request[0].equals("/token")) {
                // |= keeps tokenAsked true once any token request carries the form-encoded grant
                // type.
                tokenAsked |= request[2].contains("grant_type=urn%3Aietf%3Aparams%3Aoauth%3Agrant-type%3Ajwt-bearer");
            } else if (request[2].contains("Stand-in check")) {
                // Only the request with this test's title is checked, since sends from other tests
                // may also reach the server.
                assertEquals("/v1/projects/your-project-id/messages:send", request[0]);
                assertEquals("Bearer stand-in-token", request[1]);
                message = new JSONObject(request[2]).getJSONObject("message");
            }
        }
        // The token request must have arrived before the matching message did, because the loop
        // stops at the message.
        assertTrue(tokenAsked);
        assertEquals("ADMIN", message.getString("topic"));
        assertEquals("Stand-in check", message.getJSONObject("notification").getString("title"));
        assertEquals("Username: ravi\nPhone: 9876543210", message.getJSONObject("notification").getString("body"));
    }
}
