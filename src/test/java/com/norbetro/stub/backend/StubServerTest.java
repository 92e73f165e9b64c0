package com.norbetro.stub.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stand-in's lookup rules and request log, over real HTTP on loopback (data: stub-backend/). */
public class StubServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private File log;

    @Before
    public void start() throws Exception {
        log = tmp.newFile("requests.jsonl");
        File data = new File(getClass().getResource("/stub-backend").toURI());
        server = new StubServer(data, log, tmp.newFile("trust.p12")).start(0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anExactNameComesBeforeTheAnySegment() throws Exception {
        assertEquals("owner", file(call("GET", "/webapp/users/owner", null)));
        assertEquals("store-S1", file(call("GET", "/webapp/stores/S1/detail", null)));
        assertEquals("any-store", file(call("GET", "/webapp/stores/S2/detail", null)));
    }

    @Test
    public void theVariantWithTheMostMatchingPairsWins() throws Exception {
        assertEquals("page1-size10", file(call("GET", "/webapp/items?size=10&page=1&x=y", null)));
        assertEquals("page1", file(call("GET", "/webapp/items?page=1&size=20", null)));
        assertEquals("items", file(call("GET", "/webapp/items?page=0", null)));
        assertEquals("groups-a-b", file(call("GET", "/webapp/items?groupIds=b&groupIds=a", null)));
        assertEquals("items", file(call("GET", "/webapp/items?groupIds=a", null)));
    }

    @Test
    public void aStatusFileSetsTheStatusAndMissingDataIs404Json() throws Exception {
        HttpURLConnection c = call("POST", "/webapp/oauth/token/r1", "{}".getBytes(StandardCharsets.UTF_8));
        assertEquals(401, c.getResponseCode());
        assertEquals("token expired", json(c).get("errorDescription").getAsString());

        c = call("GET", "/webapp/stores/S1", null);
        assertEquals(404, c.getResponseCode());
        assertEquals("STUB_NO_DATA", json(c).get("errorCode").getAsString());
    }

    @Test
    public void everyRequestIsLogged() throws Exception {
        HttpURLConnection c = call("POST", "/webapp/oauth/token/r1?password=p%20w",
                "{\"model\":\"x\"}".getBytes(StandardCharsets.UTF_8));
        c.getResponseCode();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        call("PUT", "/webapp/files/a.png", png).getResponseCode();

        List<String> lines = server.requests();
        assertEquals(lines, Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
        JsonObject first = JsonParser.parseString(lines.get(0)).getAsJsonObject();
        assertEquals("POST", first.get("method").getAsString());
        assertEquals("/webapp/oauth/token/r1", first.get("path").getAsString());
        assertEquals("password=p%20w", first.get("rawQuery").getAsString());
        assertEquals("p w", first.getAsJsonObject("query").getAsJsonArray("password").get(0).getAsString());
        assertEquals("Bearer t", first.getAsJsonObject("headers").getAsJsonArray("Authorization").get(0).getAsString());
        assertEquals("{\"model\":\"x\"}", first.get("body").getAsString());
        assertEquals(401, first.get("status").getAsInt());
        assertEquals("POST/webapp/oauth/token/_.json", first.get("dataFile").getAsString());
        JsonObject second = JsonParser.parseString(lines.get(1)).getAsJsonObject();
        assertArrayEquals(png, Base64.getDecoder().decode(second.get("bodyBase64").getAsString()));
        assertEquals(404, second.get("status").getAsInt());
    }

    private HttpURLConnection call(String method, String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer t");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body);
            }
        }
        return c;
    }

    private static JsonObject json(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
    }

    private static String file(HttpURLConnection c) throws Exception {
        return json(c).get("file").getAsString();
    }
}
