package com.lanrenor.sport.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] body = new byte[50000];

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/watch.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File download(String path) throws Exception {
        File dir = new File(folder.getRoot(), "update");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("flag", "start")
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + path)
                .putExtra("down_dir", dir.getPath() + "/")
                .putExtra("file_name", "watch.zip");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        File target = new File(dir, "watch.zip");
        for (int i = 0; i < 60 && (!target.exists() || new File(dir, "watch.zip.part").exists()); i++) {
            Thread.sleep(50);
        }
        return target;
    }

    @Test
    public void writesTheWholeBodyToTheGivenFile() throws Exception {
        assertArrayEquals(body, Files.readAllBytes(download("/watch.zip").toPath()));
    }

    @Test
    public void missingFileLeavesNothingBehind() throws Exception {
        File target = download("/missing.zip");
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + ".part").exists());
    }
}
