// Stand-in for KKBOX's Open API server (test side): a MockWebServer on this machine answering
// GET <base>/search over the catalogue of tracks it is given, in the API's JSON shape.
package kkbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class KkboxApiServer implements Closeable {
    private static final String BASE_PATH = "/v1.1";
    private final MockWebServer server = new MockWebServer();
    private final String accessToken;
    private final JsonArray tracks;

    /**
     * tracks: track objects as the API gives them (id, name, duration, track_number, url, album with
     * id, name, images[] and artist {id, name}); requests must carry "Bearer accessToken".
     */
    public KkboxApiServer(String accessToken, JsonArray tracks) {
        this.accessToken = accessToken;
        this.tracks = tracks;
    }

    /** Starts the server and returns its base URL, the value for the SDK's kkbox.api.url setting. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        // The base is plain HTTP on a local port that MockWebServer picks, unlike the real Open
        // API, which is served over HTTPS from KKBOX's own host.
        return server.url(BASE_PATH).toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (!"GET".equals(request.getMethod()) || !url.encodedPath().equals(BASE_PATH + "/search")) {
            return error(404, "Not found");
        }
        if (!("Bearer " + accessToken).equals(request.getHeader("Authorization"))) {
            return error(401, "Invalid access token");
        }
        String q = url.queryParameter("q");
        if (q == null || q.trim().isEmpty() || url.queryParameter("territory") == null) {
            return error(400, "q and territory are required");
        }
        int limit;
        int offset;
        try {
            limit = url.queryParameter("limit") != null ? Integer.parseInt(url.queryParameter("limit")) : 15;
            offset = url.queryParameter("offset") != null ? Integer.parseInt(url.queryParameter("offset")) : 0;
        } catch (NumberFormatException e) {
            return error(400, "limit and offset are numbers");
        }
        String type = url.queryParameter("type");
        if (type == null) {
            type = "track,album,artist,playlist";
        }
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");

        List<JsonElement> foundTracks = new ArrayList<>();
        Map<String, JsonElement> foundAlbums = new LinkedHashMap<>();
        Map<String, JsonElement> foundArtists = new LinkedHashMap<>();
        for (JsonElement element : tracks) {
            JsonObject track = element.getAsJsonObject();
            JsonObject album = track.has("album") ? track.getAsJsonObject("album") : null;
            JsonObject artist = album != null && album.has("artist") ? album.getAsJsonObject("artist") : null;
            String albumName = name(album);
            String artistName = name(artist);
            if (matches(words, name(track) + " " + albumName + " " + artistName)) {
                foundTracks.add(track);
            }
            if (album != null && matches(words, albumName + " " + artistName)) {
                foundAlbums.put(album.get("id").getAsString(), album);
            }
            if (artist != null && matches(words, artistName)) {
                foundArtists.put(artist.get("id").getAsString(), artist);
            }
        }

        JsonObject body = new JsonObject();
        for (String t : type.split(",")) {
            switch (t.trim()) {
                case "track":
                    body.add("tracks", section(foundTracks, limit, offset));
                    break;
                case "album":
                    body.add("albums", section(new ArrayList<>(foundAlbums.values()), limit, offset));
                    break;
                case "artist":
                    body.add("artists", section(new ArrayList<>(foundArtists.values()), limit, offset));
                    break;
                case "playlist":
                    // The catalogue holds no playlists.
                    body.add("playlists", section(new ArrayList<>(), limit, offset));
                    break;
                default:
                    return error(400, "Unknown type " + t.trim());
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static String name(JsonObject object) {
        return object != null && object.has("name") ? object.get("name").getAsString() : "";
    }

    /** Every word of the query occurs in the text, ignoring case. */
    private static boolean matches(String[] words, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject section(List<JsonElement> found, int limit, int offset) {
        JsonArray data = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            data.add(found.get(i));
        }
        // Paging carries only offset and limit here, whereas the real API's paging also gives
        // previous and next links.
        JsonObject paging = new JsonObject();
        paging.addProperty("offset", offset);
        paging.addProperty("limit", limit);
        JsonObject summary = new JsonObject();
        summary.addProperty("total", found.size());
        JsonObject section = new JsonObject();
        section.add("data", data);
        section.add("paging", paging);
        section.add("summary", summary);
        return section;
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
