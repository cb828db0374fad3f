// Stand-in for the school API's daycare endpoints: the day's daycare entries of each child,
// observation headers and entries per child, and report cards with their PDFs.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.schoolapi.SchoolApi.Fail;
import static stubs.schoolapi.SchoolApi.Reply;
import static stubs.schoolapi.SchoolApi.Route;

final class DaycareApi extends SchoolApi.Part {
    private static final DateTimeFormatter MODIFIED_ON = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final Map<Long, JsonObject> children = new LinkedHashMap<>();
    private final List<JsonObject> daycare = new ArrayList<>();
    private final Map<Long, JsonObject> headers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> observations = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();

    @Override
    void seed(JsonObject data) {
        children.clear();
        daycare.clear();
        headers.clear();
        observations.clear();
        reports.clear();
        for (JsonElement e : data.getAsJsonArray("children")) children.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonObject o : list(data, "daycare")) daycare.add(o);
        for (JsonObject o : list(data, "observationHeaders")) headers.put(o.get("id").getAsLong(), o);
        for (JsonObject o : list(data, "observations")) {
            observations.put(o.get("id").getAsLong(), o);
            api.seenId(o.get("id").getAsLong());
        }
        reports.addAll(list(data, "examReports"));
    }

    private static List<JsonObject> list(JsonObject data, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (data.has(name)) for (JsonElement e : data.getAsJsonArray(name)) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "daycare/grade/(\\d+/\\d+/\\d+/\\d+)", true, (q, u, a) -> gradeDay(u, a)),
                new Route("GET", "daycare/timeline/child/(\\d+/\\d+/\\d+/\\d+)", true, (q, u, a) -> timeline(u, a)),
                new Route("GET", "daycare/children/(\\d+/\\d+/\\d+)", true, (q, u, a) -> childrenDay(q, u, a)),
                new Route("GET", "observations/headers", true, (q, u, a) -> Reply.json(200, array(new ArrayList<>(headers.values())))),
                new Route("GET", "observations/child/(\\d+)", true, (q, u, a) -> observationsOf(q, u, a)),
                new Route("POST", "observations", true, (q, u, a) -> saveObservation(q, u, false)),
                new Route("PUT", "observations", true, (q, u, a) -> saveObservation(q, u, true)),
                new Route("GET", "performancereport/subterms/(\\d+)", true, (q, u, a) -> subTerms(u, a)),
                new Route("GET", "performancereport/pdf", true, (q, u, a) -> reportPdf(q, u)));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static boolean isParent(JsonObject user) {
        return "user".equalsIgnoreCase(SchoolApi.text(user, "role"));
    }

    /** A parent sees only their own children; staff see every child. */
    private JsonObject child(JsonObject user, long childId) {
        JsonObject child = children.get(childId);
        if (child == null) throw new Fail(404, "No child " + childId);
        if (isParent(user) && child.get("parentId").getAsLong() != user.get("id").getAsLong()) {
            throw new Fail(403, "This child is not yours.");
        }
        return child;
    }

    private static LocalDate day(String[] parts, int from) {
        try {
            return LocalDate.of(Integer.parseInt(parts[from]), Integer.parseInt(parts[from + 1]), Integer.parseInt(parts[from + 2]));
        } catch (DateTimeException | NumberFormatException e) {
            throw new Fail(400, "No such day.");
        }
    }

    /** The child's daycare entries of the day, by time. */
    private JsonArray entries(long childId, LocalDate day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : daycare) {
            if (e.get("childId").getAsLong() == childId && day.toString().equals(SchoolApi.text(e, "date"))) out.add(e);
        }
        out.sort((a, b) -> SchoolApi.text(a, "time").compareTo(SchoolApi.text(b, "time")));
        return array(out);
    }

    private JsonObject childDay(JsonObject child, LocalDate day) {
        JsonObject o = new JsonObject();
        o.add("childId", child.get("id"));
        o.add("firstName", child.get("firstName"));
        o.add("lastName", child.get("lastName"));
        o.add("entries", entries(child.get("id").getAsLong(), day));
        return o;
    }

    /** GET daycare/grade/<gradeId>/<y>/<M>/<d>: each child of the grade with the day's entries (staff only). */
    private Reply gradeDay(JsonObject user, String arg) {
        if (isParent(user)) throw new Fail(403, "Only staff see a grade's daycare.");
        String[] parts = arg.split("/");
        long gradeId = Long.parseLong(parts[0]);
        LocalDate day = day(parts, 1);
        JsonArray out = new JsonArray();
        for (JsonObject c : children.values()) if (c.get("gradeId").getAsLong() == gradeId) out.add(childDay(c, day));
        return Reply.json(200, out);
    }

    /** GET daycare/timeline/child/<childId>/<y>/<M>/<d>: the child's entries of the day. */
    private Reply timeline(JsonObject user, String arg) {
        String[] parts = arg.split("/");
        long childId = Long.parseLong(parts[0]);
        child(user, childId);
        return Reply.json(200, entries(childId, day(parts, 1)));
    }

    /** GET daycare/children/<y>/<M>/<d>?ids=<id,id>: the named children with the day's entries. */
    private Reply childrenDay(SchoolApi.Req q, JsonObject user, String arg) {
        LocalDate day = day(arg.split("/"), 0);
        String ids = q.query.get("ids");
        if (ids == null || ids.trim().isEmpty()) throw new Fail(400, "ids is required.");
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) out.add(childDay(child(user, SchoolApi.number(id, "ids")), day));
        return Reply.json(200, out);
    }

    /** GET observations/child/<childId>[?newerThan=<date-time>]: the child's entries, or those changed after the time. */
    private Reply observationsOf(SchoolApi.Req q, JsonObject user, String arg) {
        long childId = Long.parseLong(arg);
        child(user, childId);
        LocalDateTime newerThan = q.query.containsKey("newerthan") ? time(q.query.get("newerthan"), "newerThan") : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : observations.values()) {
            if (o.get("childId").getAsLong() != childId) continue;
            if (newerThan == null || time(SchoolApi.text(o, "modifiedOn"), "modifiedOn").isAfter(newerThan)) out.add(o);
        }
        return Reply.json(200, array(out));
    }

    private static LocalDateTime time(String text, String name) {
        try {
            return LocalDateTime.parse(text.trim().replaceAll("Z$", ""));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Fail(400, name + " is not a date-time.");
        }
    }

    /** POST adds an entry, PUT changes the entry with the body's id; staff only. Answers the entry. */
    private Reply saveObservation(SchoolApi.Req q, JsonObject user, boolean edit) {
        if (isParent(user)) throw new Fail(403, "Only staff record observations.");
        JsonObject body = SchoolApi.object(q.body);
        JsonObject entry;
        if (edit) {
            Long id = SchoolApi.numberOrNull(body.get("id"));
            if (id == null) throw new Fail(400, "id is required.");
            entry = observations.get(id);
            if (entry == null) throw new Fail(404, "No observation " + id);
        } else {
            entry = new JsonObject();
            entry.addProperty("id", api.nextId());
            entry.addProperty("createdBy", user.get("id").getAsLong());
        }
        Long childId = body.has("childId") ? SchoolApi.numberOrNull(body.get("childId")) : SchoolApi.numberOrNull(entry.get("childId"));
        Long headerId = body.has("headerId") ? SchoolApi.numberOrNull(body.get("headerId")) : SchoolApi.numberOrNull(entry.get("headerId"));
        String text = body.has("observation") ? SchoolApi.text(body, "observation") : SchoolApi.text(entry, "observation");
        if (childId == null || !children.containsKey(childId)) throw new Fail(400, "childId must name a child.");
        if (headerId == null || !headers.containsKey(headerId)) throw new Fail(400, "headerId must name a header.");
        if (text == null || text.trim().isEmpty()) throw new Fail(400, "The observation is empty.");
        entry.addProperty("childId", childId);
        entry.addProperty("headerId", headerId);
        entry.addProperty("observation", text);
        entry.addProperty("modifiedOn", LocalDateTime.now().format(MODIFIED_ON));
        observations.put(entry.get("id").getAsLong(), entry);
        return Reply.json(200, entry);
    }

    /** GET PerformanceReport/SubTerms/<childId>: the child's report cards, one per sub-term. */
    private Reply subTerms(JsonObject user, String arg) {
        long childId = Long.parseLong(arg);
        child(user, childId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reports) {
            if (r.get("childId").getAsLong() != childId) continue;
            JsonObject listed = r.deepCopy();
            listed.remove("results");
            out.add(listed);
        }
        return Reply.json(200, array(out));
    }

    /** GET PerformanceReport/PDF?childId=&academicYearId=&termId=&subtermId=: the report card as a PDF. */
    private Reply reportPdf(SchoolApi.Req q, JsonObject user) {
        long childId = SchoolApi.number(String.valueOf(q.query.get("childid")), "childId");
        long year = SchoolApi.number(String.valueOf(q.query.get("academicyearid")), "academicYearId");
        long term = SchoolApi.number(String.valueOf(q.query.get("termid")), "termId");
        long subTerm = SchoolApi.number(String.valueOf(q.query.get("subtermid")), "subtermId");
        JsonObject child = child(user, childId);
        for (JsonObject r : reports) {
            if (r.get("childId").getAsLong() == childId && r.get("academicYearId").getAsLong() == year
                    && r.get("termId").getAsLong() == term && r.get("subTermId").getAsLong() == subTerm) {
                List<String> lines = new ArrayList<>();
                lines.add("Report card: " + SchoolApi.text(child, "firstName") + " " + SchoolApi.text(child, "lastName"));
                lines.add(SchoolApi.text(r, "term") + " - " + SchoolApi.text(r, "subTerm"));
                for (JsonElement e : r.getAsJsonArray("results")) {
                    lines.add(SchoolApi.text(e.getAsJsonObject(), "subject") + ": " + SchoolApi.text(e.getAsJsonObject(), "grade"));
                }
                return Reply.file("application/pdf", pdf(lines));
            }
        }
        throw new Fail(404, "No such report card.");
    }

    /** A one-page PDF (Helvetica) with one line of text for each given line. */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 72 760 Td 20 TL\n");
        for (String line : lines) {
            content.append('(').append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        content.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
