// Stand-in for the questionnaire endpoints of the school API: questionnaires of a type for a
// child, one questionnaire with the child's answers, answering (with Base64 files) and creating.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.schoolapi.SchoolApi.Fail;
import static stubs.schoolapi.SchoolApi.Reply;
import static stubs.schoolapi.SchoolApi.Route;

final class QuestionnairesApi extends SchoolApi.Part {
    static final String ATTACHMENT_URL = "https://www.app-portal.example/care/api/questionnaires/attachments/";
    private static final Set<String> TYPES = Set.of("SingleChoice", "MultipleChoice", "Documents", "Text");

    private final Map<Long, JsonObject> questionnaires = new LinkedHashMap<>();
    private final Map<Long, JsonObject> children = new HashMap<>();
    /** questionnaire id -> child id -> the answered option values. */
    private final Map<Long, Map<Long, JsonArray>> entries = new HashMap<>();
    /** attachment id -> {fileName, mimeType, size}. */
    private final Map<Long, JsonObject> attachments = new HashMap<>();

    @Override
    void seed(JsonObject data) {
        questionnaires.clear();
        children.clear();
        entries.clear();
        attachments.clear();
        for (JsonElement e : data.getAsJsonArray("children")) {
            children.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        if (!data.has("questionnaires")) return;
        for (JsonElement e : data.getAsJsonArray("questionnaires")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            api.seenId(q.get("id").getAsLong());
            for (JsonElement qe : q.getAsJsonArray("questions")) {
                api.seenId(qe.getAsJsonObject().get("id").getAsLong());
                for (JsonElement o : qe.getAsJsonObject().getAsJsonArray("options")) api.seenId(o.getAsJsonObject().get("id").getAsLong());
            }
            questionnaires.put(q.get("id").getAsLong(), q);
        }
        if (!data.has("questionnaireEntries")) return;
        for (JsonElement e : data.getAsJsonArray("questionnaireEntries")) {
            JsonObject entry = e.getAsJsonObject();
            entries.computeIfAbsent(entry.get("questionnaireId").getAsLong(), k -> new HashMap<>())
                    .put(entry.get("childId").getAsLong(), entry.getAsJsonArray("values").deepCopy());
        }
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "questionnaires/child/(-?\\d+)", true, (q, u, a) -> list(q, u, a)),
                new Route("GET", "questionnaires/(-?\\d+)", true, (q, u, a) -> one(q, u, a)),
                new Route("POST", "questionnaires/questionnaireentry", true, (q, u, a) -> answer(q, u)),
                new Route("POST", "questionnaires", true, (q, u, a) -> create(q, u)));
    }

    // ---- reading ----

    /** The child, if the user is its parent or staff: 404 for an unknown child, 403 for another's; none for staff's 0. */
    private JsonObject child(JsonObject user, long childId) {
        if (childId == 0 && SchoolApi.isStaff(user)) return null;   // staff: the school's questionnaires
        JsonObject child = children.get(childId);
        if (child == null) throw new Fail(404, "No child " + childId);
        if (!SchoolApi.isStaff(user) && child.get("parentId").getAsLong() != user.get("id").getAsLong()) {
            throw new Fail(403, "This child is not yours.");
        }
        return child;
    }

    private static boolean expired(JsonObject q) {
        return LocalDate.parse(q.get("validTill").getAsString().substring(0, 10)).isBefore(LocalDate.now());
    }

    private JsonObject summary(JsonObject q, JsonObject user, long childId) {
        boolean submitted = entries.getOrDefault(q.get("id").getAsLong(), Map.of()).containsKey(childId);
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("title", q.get("title"));
        o.addProperty("validTill", q.get("validTill").getAsString().substring(0, 10));
        o.addProperty("submitted", submitted);
        o.add("totalMarks", q.has("totalMarks") ? q.get("totalMarks") : JsonNull.INSTANCE);
        o.addProperty("canSubmit", !submitted && !expired(q) && !SchoolApi.isStaff(user));
        return o;
    }

    private Reply list(SchoolApi.Req q, JsonObject user, String childArg) {
        long childId = SchoolApi.number(childArg, "childId");
        child(user, childId);
        String type = q.query.get("type");
        if (type == null || type.trim().isEmpty()) throw new Fail(400, "type is required.");
        boolean submittedOnly = Boolean.parseBoolean(q.query.getOrDefault("submittedonly", "false"));
        JsonArray out = new JsonArray();
        for (JsonObject questionnaire : questionnaires.values()) {
            if (!type.trim().equalsIgnoreCase(SchoolApi.text(questionnaire, "type"))) continue;
            JsonObject s = summary(questionnaire, user, childId);
            boolean submitted = s.get("submitted").getAsBoolean();
            if (submittedOnly ? submitted : !submitted && !expired(questionnaire)) out.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("questionnaires", out);
        return Reply.json(200, o);
    }

    private JsonObject questionnaire(long id) {
        JsonObject q = questionnaires.get(id);
        if (q == null) throw new Fail(404, "No questionnaire " + id);
        return q;
    }

    private Reply one(SchoolApi.Req q, JsonObject user, String idArg) {
        String childArg = q.query.get("childid");
        if (childArg == null) throw new Fail(400, "childId is required.");
        long childId = SchoolApi.number(childArg, "childId");
        child(user, childId);
        JsonObject questionnaire = questionnaire(SchoolApi.number(idArg, "id"));
        Map<Long, JsonObject> answers = new HashMap<>();
        JsonArray values = entries.getOrDefault(questionnaire.get("id").getAsLong(), Map.of()).get(childId);
        if (values != null) values.forEach(v -> answers.put(v.getAsJsonObject().get("optionId").getAsLong(), v.getAsJsonObject()));
        JsonObject o = summary(questionnaire, user, childId);
        JsonArray questions = new JsonArray();
        for (JsonElement qe : questionnaire.getAsJsonArray("questions")) {
            JsonObject question = qe.getAsJsonObject().deepCopy();
            for (JsonElement oe : question.getAsJsonArray("options")) {
                JsonObject option = oe.getAsJsonObject();
                JsonObject answer = answers.get(option.get("id").getAsLong());
                option.add("value", answer == null || !answer.has("value") ? JsonNull.INSTANCE : answer.get("value"));
                option.add("attachment", answer == null || !answer.has("attachment") ? JsonNull.INSTANCE : answer.get("attachment"));
            }
            questions.add(question);
        }
        o.add("questions", questions);
        return Reply.json(200, o);
    }

    // ---- answering ----

    private Reply answer(SchoolApi.Req q, JsonObject user) {
        JsonObject body = SchoolApi.object(q.body);
        Long questionnaireId = SchoolApi.numberOrNull(body.get("questionnaireId"));
        Long childId = SchoolApi.numberOrNull(body.get("childId"));
        if (questionnaireId == null || childId == null) throw new Fail(400, "questionnaireId and childId are required.");
        JsonObject questionnaire = questionnaire(questionnaireId);
        child(user, childId);
        if (SchoolApi.isStaff(user)) throw new Fail(403, "Only the child's parent answers.");
        if (expired(questionnaire)) throw new Fail(400, "This questionnaire is closed.");
        Map<Long, JsonArray> byChild = entries.computeIfAbsent(questionnaireId, k -> new HashMap<>());
        if (byChild.containsKey(childId)) throw new Fail(409, "This questionnaire has already been submitted.");
        if (!body.has("values") || !body.get("values").isJsonArray() || body.getAsJsonArray("values").size() == 0) {
            throw new Fail(400, "No answers were given.");
        }
        Map<Long, JsonObject> questionOf = new HashMap<>();
        for (JsonElement qe : questionnaire.getAsJsonArray("questions")) {
            for (JsonElement oe : qe.getAsJsonObject().getAsJsonArray("options")) {
                questionOf.put(oe.getAsJsonObject().get("id").getAsLong(), qe.getAsJsonObject());
            }
        }
        JsonArray stored = new JsonArray();
        Map<Long, Integer> checkedPerQuestion = new HashMap<>();
        List<JsonObject> newAttachments = new ArrayList<>();
        for (JsonElement ve : body.getAsJsonArray("values")) {
            JsonObject v = ve.getAsJsonObject();
            Long optionId = SchoolApi.numberOrNull(v.get("optionId"));
            JsonObject question = optionId == null ? null : questionOf.get(optionId);
            if (question == null) throw new Fail(400, "Option " + v.get("optionId") + " is not part of this questionnaire.");
            String type = SchoolApi.text(question, "type");
            String value = SchoolApi.text(v, "value");
            JsonObject out = new JsonObject();
            out.addProperty("optionId", optionId);
            if (type.equals("documents")) {
                JsonElement att = v.get("attachment");
                if (att == null || !att.isJsonObject()) throw new Fail(400, "Option " + optionId + " needs a file.");
                out.add("attachment", attachment(att.getAsJsonObject(), newAttachments));
            } else if (value == null || value.trim().isEmpty()) {
                throw new Fail(400, "Option " + optionId + " has no answer.");
            } else {
                if (!type.equals("text")) {
                    if (!value.equals("checked")) throw new Fail(400, "A choice is answered with \"checked\".");
                    checkedPerQuestion.merge(question.get("id").getAsLong(), 1, Integer::sum);
                    if (type.equals("singleChoice") && checkedPerQuestion.get(question.get("id").getAsLong()) > 1) {
                        throw new Fail(400, "Only one option of \"" + SchoolApi.text(question, "text") + "\" may be chosen.");
                    }
                }
                out.addProperty("value", value);
            }
            stored.add(out);
        }
        for (JsonObject a : newAttachments) attachments.put(a.get("attachmentId").getAsLong(), a);
        byChild.put(childId, stored);
        return new Reply(200, "");
    }

    /** An attachment already on the server (by id) or a new file, which must be valid Base64. */
    private JsonObject attachment(JsonObject att, List<JsonObject> newAttachments) {
        Long existing = SchoolApi.numberOrNull(att.get("attachmentId"));
        if (existing != null) {
            JsonObject a = attachments.get(existing);
            if (a == null) throw new Fail(400, "No attachment " + existing);
            return reference(a);
        }
        JsonElement m = att.get("media");
        if (m == null || !m.isJsonObject()) throw new Fail(400, "The attachment has no file.");
        JsonObject media = m.getAsJsonObject();
        String stream = SchoolApi.text(media, "stream"), mimeType = SchoolApi.text(media, "mimeType");
        if (stream == null || stream.isEmpty() || mimeType == null) throw new Fail(400, "The file has no content or type.");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(stream);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "The file is not valid Base64.");
        }
        JsonObject a = new JsonObject();
        a.addProperty("attachmentId", api.nextId());
        a.addProperty("fileName", SchoolApi.text(media, "fileName"));
        a.addProperty("mimeType", mimeType);
        a.addProperty("size", bytes.length);
        newAttachments.add(a);
        return reference(a);
    }

    private static JsonObject reference(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("mimeType", a.get("mimeType"));
        o.add("attachmentId", a.get("attachmentId"));
        o.addProperty("url", ATTACHMENT_URL + a.get("attachmentId").getAsLong());
        return o;
    }

    // ---- creating ----

    private Reply create(SchoolApi.Req q, JsonObject user) {
        if (!SchoolApi.isStaff(user)) throw new Fail(403, "Only staff create questionnaires.");
        JsonObject body = SchoolApi.object(q.body);
        String title = SchoolApi.text(body, "title"), type = SchoolApi.text(body, "type"), validTill = SchoolApi.text(body, "validTill");
        if (title == null || title.trim().isEmpty()) throw new Fail(400, "title is required.");
        if (type == null || type.trim().isEmpty()) throw new Fail(400, "type is required.");
        LocalDate valid;
        try {
            valid = LocalDate.parse(validTill == null || validTill.length() < 10 ? "" : validTill.substring(0, 10));
        } catch (DateTimeParseException e) {
            throw new Fail(400, "validTill is not a date.");
        }
        if (valid.isBefore(LocalDate.now())) throw new Fail(400, "validTill is in the past.");
        if (!body.has("questions") || !body.get("questions").isJsonArray() || body.getAsJsonArray("questions").size() == 0) {
            throw new Fail(400, "A questionnaire needs questions.");
        }
        JsonObject questionnaire = new JsonObject();
        questionnaire.addProperty("id", api.nextId());
        questionnaire.addProperty("title", title.trim());
        questionnaire.addProperty("type", type.trim());
        questionnaire.addProperty("validTill", valid.toString());
        questionnaire.add("createdBy", user.get("id"));
        JsonArray questions = new JsonArray();
        int index = 1;
        for (JsonElement qe : body.getAsJsonArray("questions")) {
            JsonObject in = qe.getAsJsonObject();
            String text = SchoolApi.text(in, "text"), kind = SchoolApi.text(in, "type");
            if (text == null || text.trim().isEmpty()) throw new Fail(400, "Question " + index + " has no text.");
            if (kind == null || !TYPES.contains(kind)) throw new Fail(400, "Question " + index + " has no known type.");
            JsonObject question = new JsonObject();
            question.addProperty("id", api.nextId());
            question.addProperty("index", index);
            question.addProperty("text", text.trim());
            question.addProperty("type", Character.toLowerCase(kind.charAt(0)) + kind.substring(1));
            question.add("marks", JsonNull.INSTANCE);
            JsonArray options = new JsonArray();
            if (kind.equals("Text")) {
                options.add(option(1, null));   // the one answer box
            } else {
                JsonElement given = in.get("options");
                if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() < 2) {
                    throw new Fail(400, "Question " + index + " needs at least two options.");
                }
                int o = 1;
                for (JsonElement oe : given.getAsJsonArray()) {
                    String optionText = oe.isJsonObject() ? SchoolApi.text(oe.getAsJsonObject(), "text") : null;
                    if (optionText == null || optionText.trim().isEmpty()) throw new Fail(400, "Question " + index + " has an empty option.");
                    options.add(option(o++, optionText.trim()));
                }
            }
            question.add("options", options);
            questions.add(question);
            index++;
        }
        questionnaire.add("questions", questions);
        questionnaires.put(questionnaire.get("id").getAsLong(), questionnaire);
        return new Reply(200, "");
    }

    private JsonObject option(int index, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id", api.nextId());
        o.addProperty("index", index);
        o.addProperty("text", text);
        return o;
    }
}
