package com.dorridex.generali.testsupport;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.InspectionServer;
import standin.Store;
import standin.SurveyBlobs;

/**
 * Starts the stand-ins for tests, once per JVM: the inspection-server stand-in (stubs/server)
 * in-process on 127.0.0.1:8089, the address R.string.serviceurl names, and Azurite (blob,
 * 127.0.0.1:10000) as a child process. One already listening (e.g. from stubs/start.sh) is used as
 * it is.
 *
 *   Store store = StandIns.server();   // the server; its store (tests read what the app sent)
 *   StandIns.azurite();                 // Azure Blob storage
 */
public final class StandIns {

    public static final int SERVER_PORT = 8089;
    public static final int AZURITE_PORT = 10000;

    private static InspectionServer server;
    private static Process azurite;

    private StandIns() {
    }

    /** Starts the inspection-server stand-in unless one is listening; returns its store. */
    public static synchronized Store server() {
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = new InspectionServer(SERVER_PORT, new Store(Store.defaultSeed())).start();
            } catch (BindException e) {
                // one is running already (stubs/start.sh, another test JVM): use that one
                Store running = runningStore();
                if (running != null || attempt == 20) {
                    return running;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.store();
    }

    /**
     * The server's store: the live one when this JVM started the server, else a read-only copy of
     * the running server's store (GET /standin/store).
     */
    public static synchronized Store store() {
        return server != null ? server.store() : server();
    }

    private static Store runningStore() {
        try (InputStream in = new URL("http://127.0.0.1:" + SERVER_PORT + "/standin/store").openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Store(new JsonParser().parse(json).getAsJsonObject());
        } catch (IOException e) {
            return null;
        }
    }

    /** Starts Azurite (installed by stubs/start.sh or `npm install` in stubs/) unless one is listening. */
    public static synchronized void azurite() {
        if (listening(AZURITE_PORT)) {
            return;
        }
        try {
            File dir = Files.createTempDirectory("azurite").toFile();
            azurite = new ProcessBuilder("node", "stubs/node_modules/.bin/azurite-blob", "--blobHost", "127.0.0.1",
                    "--blobPort", String.valueOf(AZURITE_PORT), "--location", dir.getPath(), "--silent",
                    "--skipApiVersionCheck")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(azurite::destroy));
            for (int i = 0; i < 300 && !listening(AZURITE_PORT); i++) {
                if (!azurite.isAlive()) {
                    throw new IllegalStateException("Azurite did not start: run `npm install` in stubs/");
                }
                Thread.sleep(100);
            }
            SurveyBlobs.publish();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
