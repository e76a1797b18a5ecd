/*
 * Runs a local HTTP server that answers the API list path with read and write domains and counts
 * the requests it gets. It then starts DoNetworkManager with that server's URL. The count is
 * checked as soon as init returns, so init must make the request before returning.
 */
package com.torletro.beautycircle.utility.doserver;

import static org.junit.Assert.assertTrue;

import com.renvivel.ycf.AppTestRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The consultation server's manager, started with its server's address, loads the server's API list. */
@RunWith(AppTestRunner.class)
public class DoNetworkManagerTest {

    @Test
    public void initAsksTheServerForItsApiList() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/list", exchange -> {
            asked.incrementAndGet();
            // The answer's domain object names a read address and a write address.
            byte[] body = "{\"domain\":{\"read\":\"http://127.0.0.1/r\",\"write\":\"http://127.0.0.1/w\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Sending a length equal to the body's lets the client read the body to its end.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            DoNetworkManager.init("http://127.0.0.1:" + server.getAddress().getPort() + "/api/list");
            assertTrue(asked.get() > 0);
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            server.stop(0);
        }
    }
}
