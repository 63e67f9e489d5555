/*
 * Stand-in: the data store of the inspection-server stand-in (not the product's server). It is
 * seeded from stubs/server/data/seed.json and keeps everything in memory as one JSON document:
 *   messages    the error texts the server answers with
 *   users       UserName, Password, OTP, UserId, PhoneNo, Email, isSelfInsp, isRaiseInsp, isRecommend
 *   branches    [{ID, Value}]
 *   cases       one object per case: owner, kind (inbox | customer), IRNumber, the inbox fields,
 *               and what the server learns: TabIrnNo, submitted, processed, UpdatedDate, report
 *   makeModels  make/model master rows, each with the Tick it changed at
 *   tokens      {token: user name}
 *   responses   every UploadResponse body as received
 *   media       every UploadMedia body as received
 *   resends     every resend-link request {IRNo, withSmsEmail, Result}
 * Tests read it through StandIns.store(); all access is synchronized on the store.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Store {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Path seedFile;
    private JsonObject data;

    /** Loads the seed file (default stubs/server/data/seed.json, or -Dstandin.data). */
    public Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** A read-only copy of a snapshot (what GET /standin/store answers). */
    public Store(JsonObject snapshot) {
        this.seedFile = null;
        this.data = snapshot;
    }

    public static Path defaultSeed() {
        return Paths.get(System.getProperty("standin.data", "stubs/server/data/seed.json"));
    }

    /** Back to the seed data: forgets tokens, uploads and everything the server learnt. */
    public synchronized void reset() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String list : new String[]{"responses", "media", "resends"}) {
            data.add(list, new JsonArray());
        }
        data.add("tokens", new JsonObject());
        for (JsonObject c : cases()) {
            if (!c.has("submitted")) c.addProperty("submitted", false);
            if (!c.has("processed")) c.addProperty("processed", false);
        }
    }

    public synchronized JsonObject snapshot() {
        return data.deepCopy();
    }

    public synchronized String message(String key) {
        return data.getAsJsonObject("messages").get(key).getAsString();
    }

    public synchronized JsonObject user(String userName) {
        for (JsonObject u : objects("users")) {
            if (u.get("UserName").getAsString().equalsIgnoreCase(String.valueOf(userName))) return u;
        }
        return null;
    }

    public synchronized JsonArray branches() {
        return data.getAsJsonArray("branches");
    }

    public synchronized List<JsonObject> cases() {
        return objects("cases");
    }

    /** The case whose IRNumber or TabIrnNo is the given key. */
    public synchronized JsonObject caseByKey(String key) {
        if (key == null || key.isEmpty()) return null;
        for (JsonObject c : cases()) {
            if (key.equals(text(c, "IRNumber")) || key.equals(text(c, "TabIrnNo"))) return c;
        }
        return null;
    }

    /** A new case with a fresh 20-character IR number. */
    public synchronized JsonObject newCase(String owner, String kind) {
        String irNo;
        int n = cases().size() + 1;
        do {
            irNo = String.format("IR2024%014d", 500 + n++);
        } while (caseByKey(irNo) != null);
        JsonObject c = new JsonObject();
        c.addProperty("owner", owner);
        c.addProperty("kind", kind);
        c.addProperty("IRNumber", irNo);
        c.addProperty("submitted", false);
        c.addProperty("processed", false);
        data.getAsJsonArray("cases").add(c);
        return c;
    }

    public synchronized String issueToken(String userName) {
        String token = UUID.randomUUID().toString();
        data.getAsJsonObject("tokens").addProperty(token, userName);
        return token;
    }

    /** The user a token was issued to, or null for an unknown token. */
    public synchronized String tokenUser(String token) {
        JsonElement user = token == null ? null : data.getAsJsonObject("tokens").get(token);
        return user == null ? null : user.getAsString();
    }

    public synchronized List<JsonObject> makeModels() {
        return objects("makeModels");
    }

    public synchronized List<JsonObject> responses() {
        return objects("responses");
    }

    public synchronized List<JsonObject> resends() {
        return objects("resends");
    }

    public synchronized void record(String list, JsonObject item) {
        data.getAsJsonArray(list).add(item);
    }

    public static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private List<JsonObject> objects(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }
}
