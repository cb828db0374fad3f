// Stand-in for the school API server (see SchoolApi.java): the videos sent with channel messages.
package stubs.schoolapi;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MediaApi extends SchoolApi.Part {
    private final Map<Long, List<JsonObject>> videos = new HashMap<>();   // user id -> uploads

    @Override
    void seed(JsonObject data) {
        videos.clear();
    }

    @Override
    List<SchoolApi.Route> routes() {
        return List.of(new SchoolApi.Route("POST", "channelmessages/video", true, (q, u, a) -> upload(q, u)));
    }

    /** Stores the video (its size and SHA-256) with its channel message for the signed-in user. */
    private SchoolApi.Reply upload(SchoolApi.Req q, JsonObject user) {
        JsonObject body = SchoolApi.object(q.body);
        if (!body.has("channelMessage") || !body.get("channelMessage").isJsonObject()) {
            throw new SchoolApi.Fail(400, "A channel message is required.");
        }
        String fileName = SchoolApi.text(body, "fileName");
        if (fileName == null || fileName.trim().isEmpty()) throw new SchoolApi.Fail(400, "A file name is required.");
        String mimeType = SchoolApi.text(body, "mimeType");
        if (mimeType == null || !mimeType.startsWith("video/")) throw new SchoolApi.Fail(415, "Only videos can be uploaded.");
        byte[] video;
        try {
            video = Base64.getDecoder().decode(String.valueOf(SchoolApi.text(body, "stream")));
        } catch (IllegalArgumentException e) {
            throw new SchoolApi.Fail(400, "The stream is not Base64.");
        }
        if (video.length == 0) throw new SchoolApi.Fail(400, "The video is empty.");
        JsonObject stored = new JsonObject();
        stored.addProperty("id", api.nextId());
        stored.add("channelMessage", body.get("channelMessage").deepCopy());
        stored.addProperty("fileName", fileName);
        stored.addProperty("mimeType", mimeType);
        stored.addProperty("size", video.length);
        stored.addProperty("sha256", sha256(video));
        SchoolApi.listOf(videos, user).add(stored);
        return SchoolApi.Reply.json(201, stored);
    }

    /** The uploads of a user, oldest first, as JSON text. */
    List<String> uploads(long userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : videos.getOrDefault(userId, List.of())) out.add(o.toString());
        return out;
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
