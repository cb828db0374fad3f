// Stand-in for the attendance endpoints of the school API: grades and children, a grade's
// attendance for a day (taken by staff, refused on a Sunday), a child's month, staff attendance,
// holidays. The school's attendance types are handed out with each user record.
package stubs.schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.schoolapi.SchoolApi.Fail;
import static stubs.schoolapi.SchoolApi.Reply;
import static stubs.schoolapi.SchoolApi.Route;

final class AttendanceApi extends SchoolApi.Part {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /** The mode words of the attendance types, by mode digit. */
    private static final List<String> MODES = List.of("absent", "present", "lateArrival", "halfDay", "leave");

    private final Map<Long, JsonObject> grades = new LinkedHashMap<>();
    private final Map<Long, JsonObject> children = new LinkedHashMap<>();
    /** When each child's record last changed. */
    private final Map<Long, LocalDateTime> childChanged = new HashMap<>();
    private final Map<Long, JsonObject> types = new LinkedHashMap<>();
    private final List<JsonObject> holidays = new ArrayList<>();
    /** "gradeId/date" -> child id -> {id, mode, attendanceModeTypeId}. */
    private final Map<String, Map<Long, JsonObject>> attendance = new HashMap<>();
    /** date -> user id -> {id, mode, attendanceModeTypeId}. */
    private final Map<LocalDate, Map<Long, JsonObject>> staffAttendance = new HashMap<>();

    @Override
    void seed(JsonObject data) {
        for (Map<?, ?> m : List.of(grades, children, childChanged, types, attendance, staffAttendance)) m.clear();
        holidays.clear();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : data.getAsJsonArray("grades")) grades.put(id(e.getAsJsonObject()), e.getAsJsonObject().deepCopy());
        for (JsonElement e : data.getAsJsonArray("children")) {
            children.put(id(e.getAsJsonObject()), e.getAsJsonObject().deepCopy());
            childChanged.put(id(e.getAsJsonObject()), now);
        }
        JsonArray typeList = data.has("attendanceTypes") ? data.getAsJsonArray("attendanceTypes") : new JsonArray();
        for (JsonElement e : typeList) {
            types.put(id(e.getAsJsonObject()), e.getAsJsonObject());
            api.seenId(id(e.getAsJsonObject()));
        }
        for (JsonObject user : api.users()) user.add("attendanceTypes", typeList.deepCopy());
        if (data.has("holidays")) {
            for (JsonElement e : data.getAsJsonArray("holidays")) {
                holidays.add(e.getAsJsonObject());
                api.seenId(id(e.getAsJsonObject()));
            }
        }
    }

    @Override
    List<Route> routes() {
        return List.of(
                new Route("GET", "school/grades", true, (q, u, a) -> listGrades(q, u)),
                new Route("GET", "school/children", true, (q, u, a) -> listChildren(q, u)),
                new Route("GET", "school/children/(-?\\d+)", true, (q, u, a) -> Reply.json(200, child(u, SchoolApi.number(a, "id")))),
                new Route("POST", "school/children", true, (q, u, a) -> childrenById(q, u)),
                new Route("PUT", "school/children/profile", true, (q, u, a) -> updateProfiles(q, u)),
                new Route("GET", "attendance/grade/(.+)", true, (q, u, a) -> gradeAttendance(u, a)),
                new Route("GET", "attendance/child/(.+)", true, (q, u, a) -> childMonth(u, a)),
                new Route("GET", "attendance/grades/(.+)", true, (q, u, a) -> gradeCounts(u, a)),
                new Route("POST", "attendance", true, (q, u, a) -> takeAttendance(q, u, false)),
                new Route("PUT", "attendance", true, (q, u, a) -> takeAttendance(q, u, true)),
                new Route("GET", "staffattendance/(.+)", true, (q, u, a) -> staffDay(u, a)),
                new Route("POST", "staffattendance", true, (q, u, a) -> markStaff(q, u)),
                new Route("GET", "events/holidays", true, (q, u, a) -> holidaysBetween(q)),
                new Route("GET", "school/checkholiday/(.+)", true, (q, u, a) -> checkHoliday(a)));
    }

    // ---- helpers ----

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static void staffOnly(JsonObject user) {
        if (!SchoolApi.isStaff(user)) throw new Fail(403, "Only school staff may do this.");
    }

    /** A day written y-M-d (zero-padded or not), with or without a time after a "T". */
    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim().split("T")[0], DAY);
        } catch (RuntimeException e) {
            throw new Fail(400, "Not a date: " + text);
        }
    }

    private static LocalDateTime stamp(String text) {
        if (text == null || text.isEmpty() || text.equals("null")) return null;   // no earlier sync
        try {
            return LocalDateTime.parse(text.trim(), STAMP);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Not a date and time: " + text);
        }
    }

    private static String modeOf(JsonObject item) {
        String mode = SchoolApi.text(item, "mode");
        if (mode == null || !mode.matches("[0-4]")) throw new Fail(400, "mode must be 0 to 4, not " + mode);
        return mode;
    }

    /** The type id of an item (0 for none), checked against the mode and whom it is for. */
    private long typeOf(JsonObject item, String mode, String typeFor) {
        Long typeId = SchoolApi.numberOrNull(item.get("attendanceModeTypeId"));
        if (typeId == null || typeId == 0) return 0;
        JsonObject type = types.get(typeId);
        if (type == null || !MODES.get(Integer.parseInt(mode)).equals(SchoolApi.text(type, "attendanceMode"))
                || !typeFor.equals(SchoolApi.text(type, "attendanceTypeFor"))) {
            throw new Fail(400, "Attendance type " + typeId + " does not fit mode " + mode);
        }
        return typeId;
    }

    /** A stored mark, or absent with no id when none is stored. */
    private JsonObject mark(JsonObject stored) {
        JsonObject o = new JsonObject();
        String mode = stored == null ? "0" : stored.get("mode").getAsString();
        long typeId = stored == null ? 0 : stored.get("attendanceModeTypeId").getAsLong();
        o.addProperty("id", stored == null ? 0 : id(stored));
        o.addProperty("attendance_Mode", Integer.parseInt(mode));
        o.addProperty("mode", mode);
        o.addProperty("attendanceModeTypeId", typeId);
        o.add("attendanceModeType", typeId == 0 ? JsonNull.INSTANCE : types.get(typeId).get("attendanceType"));
        return o;
    }

    private JsonObject stored(String mode, long typeId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", api.nextId());
        o.addProperty("mode", mode);
        o.addProperty("attendanceModeTypeId", typeId);
        return o;
    }

    // ---- grades and children ----

    private boolean maySee(JsonObject user, JsonObject child) {
        return SchoolApi.isStaff(user) || child.get("parentId").getAsLong() == id(user);
    }

    private JsonObject child(JsonObject user, long childId) {
        JsonObject child = children.get(childId);
        if (child == null) throw new Fail(404, "No child " + childId);
        if (!maySee(user, child)) throw new Fail(403, "This child is not yours.");
        return child;
    }

    /** Staff other than teachers see every grade, teachers theirs, parents their children's. */
    private List<JsonObject> gradesOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject grade : grades.values()) {
            boolean mine = SchoolApi.oversees(user)
                    || grade.get("teacherId").getAsLong() == id(user)
                    || children.values().stream().anyMatch(c -> c.get("gradeId").getAsLong() == id(grade)
                    && c.get("parentId").getAsLong() == id(user));
            if (mine) out.add(grade);
        }
        return out;
    }

    private JsonObject grade(JsonObject user, String id) {
        JsonObject grade = grades.get(SchoolApi.number(id, "gradeId"));
        if (grade == null) throw new Fail(404, "No grade " + id);
        if (!gradesOf(user).contains(grade)) throw new Fail(403, "This grade is not yours.");
        return grade;
    }

    private List<JsonObject> childrenOf(JsonObject grade) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : children.values()) if (c.get("gradeId").getAsLong() == id(grade)) out.add(c);
        out.sort(Comparator.comparingLong(c -> c.has("rollNumber") ? c.get("rollNumber").getAsLong() : 0));
        return out;
    }

    private Reply listGrades(SchoolApi.Req q, JsonObject user) {
        return Reply.json(200, SchoolApi.array(gradesOf(user)));
    }

    /** All that the user may see; ?gradeId= one grade's; ?newerThan= those changed since, with the time of this answer. */
    private Reply listChildren(SchoolApi.Req q, JsonObject user) {
        if (q.query.containsKey("newerthan")) {
            LocalDateTime since = stamp(q.query.get("newerthan"));
            JsonArray changed = new JsonArray();
            for (JsonObject c : children.values()) {
                if (maySee(user, c) && (since == null || childChanged.get(id(c)).isAfter(since))) changed.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("children", changed);
            o.addProperty("requestDateTime", LocalDateTime.now().format(STAMP));
            return Reply.json(200, o);
        }
        if (q.query.containsKey("gradeid")) {
            return Reply.json(200, SchoolApi.array(childrenOf(grade(user, q.query.get("gradeid")))));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : children.values()) if (maySee(user, c)) out.add(c);
        return Reply.json(200, SchoolApi.array(out));
    }

    private Reply childrenById(SchoolApi.Req q, JsonObject user) {
        JsonElement body = SchoolApi.parse(q.body);
        if (!body.isJsonArray()) throw new Fail(400, "A JSON array of child ids is expected.");
        JsonArray out = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            Long id = SchoolApi.numberOrNull(e);
            if (id == null) throw new Fail(400, "Child ids must be numbers.");
            out.add(child(user, id));
        }
        return Reply.json(200, out);
    }

    /** Changes the given fields of each child (not its id, grade or parent). */
    private Reply updateProfiles(SchoolApi.Req q, JsonObject user) {
        JsonElement list = SchoolApi.object(q.body).get("children");
        if (list == null || !list.isJsonArray()) throw new Fail(400, "children is required.");
        List<JsonObject[]> changes = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            Long id = e.isJsonObject() ? SchoolApi.numberOrNull(e.getAsJsonObject().get("id")) : null;
            if (id == null) throw new Fail(400, "Each child needs its id.");
            changes.add(new JsonObject[]{child(user, id), e.getAsJsonObject()});
        }
        JsonArray out = new JsonArray();
        for (JsonObject[] change : changes) {
            for (Map.Entry<String, JsonElement> f : change[1].entrySet()) {
                if (List.of("id", "gradeId", "parentId").contains(f.getKey())) continue;
                if (f.getValue().isJsonNull()) change[0].remove(f.getKey());
                else change[0].add(f.getKey(), f.getValue());
            }
            childChanged.put(id(change[0]), LocalDateTime.now());
            out.add(change[0]);
        }
        return Reply.json(200, out);
    }

    // ---- a grade's attendance ----

    /** "gradeId/date": each child of the grade with the day's mark (absent, id 0 while not taken). */
    private Reply gradeAttendance(JsonObject user, String arg) {
        staffOnly(user);
        String[] parts = arg.split("/");
        if (parts.length != 2) throw new Fail(400, "gradeId/date is expected.");
        JsonObject grade = grade(user, parts[0]);
        Map<Long, JsonObject> marks = attendance.getOrDefault(id(grade) + "/" + day(parts[1]), Map.of());
        JsonArray out = new JsonArray();
        for (JsonObject c : childrenOf(grade)) {
            JsonObject item = mark(marks.get(id(c)));
            item.add("child", c);
            out.add(item);
        }
        return Reply.json(200, out);
    }

    /** "childId/year/month": the child's marks of the days taken in that month. */
    private Reply childMonth(JsonObject user, String arg) {
        String[] parts = arg.split("/");
        if (parts.length != 3) throw new Fail(400, "childId/year/month is expected.");
        JsonObject child = child(user, SchoolApi.number(parts[0], "childId"));
        LocalDate first;
        try {
            first = LocalDate.of((int) SchoolApi.number(parts[1], "year"), (int) SchoolApi.number(parts[2], "month"), 1);
        } catch (java.time.DateTimeException e) {
            throw new Fail(400, "No such month: " + arg);
        }
        JsonArray out = new JsonArray();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            JsonObject stored = attendance.getOrDefault(child.get("gradeId").getAsLong() + "/" + d, Map.of()).get(id(child));
            if (stored == null) continue;
            JsonObject item = mark(stored);
            item.addProperty("date", d.toString());
            out.add(item);
        }
        return Reply.json(200, out);
    }

    /** For each grade of the user: children, how many came (present, late, half day), whether taken. */
    private Reply gradeCounts(JsonObject user, String date) {
        LocalDate d = day(date);
        JsonArray out = new JsonArray();
        for (JsonObject grade : gradesOf(user)) {
            Map<Long, JsonObject> marks = attendance.get(id(grade) + "/" + d);
            List<JsonObject> kids = childrenOf(grade);
            long came = kids.stream().filter(c -> marks != null && marks.containsKey(id(c))
                    && "123".contains(marks.get(id(c)).get("mode").getAsString())).count();
            JsonObject o = new JsonObject();
            o.addProperty("gradeId", id(grade));
            o.add("name", grade.get("name"));
            o.add("section", grade.get("section"));
            o.addProperty("total", kids.size());
            o.addProperty("present", came);
            o.addProperty("taken", marks != null);
            out.add(o);
        }
        return Reply.json(200, out);
    }

    /** {gradeId, date, attendances: [{child: {id}, mode, attendanceModeTypeId}]}: POST takes it, PUT changes it. */
    private Reply takeAttendance(SchoolApi.Req q, JsonObject user, boolean change) {
        staffOnly(user);
        JsonObject body = SchoolApi.object(q.body);
        String gradeId = SchoolApi.text(body, "gradeId"), date = SchoolApi.text(body, "date");
        if (gradeId == null || date == null || !body.has("attendances") || !body.get("attendances").isJsonArray()) {
            throw new Fail(400, "gradeId, date and attendances are required.");
        }
        JsonObject grade = grade(user, gradeId);
        LocalDate d = day(date);
        if (d.getDayOfWeek() == DayOfWeek.SUNDAY) throw new Fail(409, "Attendance is not allowed on Sunday.");
        String key = id(grade) + "/" + d;
        if (change && !attendance.containsKey(key)) throw new Fail(404, "No attendance is taken for " + key);
        if (!change && attendance.containsKey(key)) throw new Fail(400, "Attendance for " + key + " is taken already.");
        Map<Long, JsonObject> marks = new HashMap<>(attendance.getOrDefault(key, Map.of()));
        for (JsonElement e : body.getAsJsonArray("attendances")) {
            JsonObject item = e.getAsJsonObject();
            Long childId = item.has("child") && item.get("child").isJsonObject()
                    ? SchoolApi.numberOrNull(item.getAsJsonObject("child").get("id")) : null;
            JsonObject child = childId == null ? null : children.get(childId);
            if (child == null || child.get("gradeId").getAsLong() != id(grade)) {
                throw new Fail(400, "Child " + childId + " is not in grade " + gradeId);
            }
            String mode = modeOf(item);
            marks.put(childId, stored(mode, typeOf(item, mode, "student")));
        }
        attendance.put(key, marks);
        return gradeAttendance(user, key);
    }

    // ---- staff attendance ----

    private List<JsonObject> staff() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : api.users()) if (SchoolApi.isStaff(u)) out.add(u);
        return out;
    }

    /** "date": every staff member with the day's mark. */
    private Reply staffDay(JsonObject user, String date) {
        staffOnly(user);
        Map<Long, JsonObject> marks = staffAttendance.getOrDefault(day(date), Map.of());
        JsonArray out = new JsonArray();
        for (JsonObject member : staff()) {
            JsonObject item = mark(marks.get(id(member)));
            item.addProperty("userId", id(member));
            item.add("firstName", member.get("firstName"));
            item.add("lastName", member.get("lastName"));
            out.add(item);
        }
        return Reply.json(200, out);
    }

    /** {userId, mode, date, attendanceModeTypeId}: admins mark any staff member, teachers themselves. */
    private Reply markStaff(SchoolApi.Req q, JsonObject user) {
        staffOnly(user);
        JsonObject body = SchoolApi.object(q.body);
        Long memberId = SchoolApi.numberOrNull(body.get("userId"));
        String date = SchoolApi.text(body, "date");
        if (memberId == null || date == null) throw new Fail(400, "userId and date are required.");
        JsonObject member = api.user(memberId);
        if (member == null || !SchoolApi.isStaff(member)) throw new Fail(400, "User " + memberId + " is not school staff.");
        if (!"admin".equalsIgnoreCase(SchoolApi.text(user, "role")) && memberId != id(user)) {
            throw new Fail(403, "Only an admin marks other staff.");
        }
        LocalDate d = day(date);
        if (d.getDayOfWeek() == DayOfWeek.SUNDAY) throw new Fail(409, "Attendance is not allowed on Sunday.");
        String mode = modeOf(body);
        staffAttendance.computeIfAbsent(d, k -> new HashMap<>()).put(memberId, stored(mode, typeOf(body, mode, "staff")));
        return new Reply(200, "");
    }

    // ---- holidays ----

    private boolean isHoliday(LocalDate d) {
        return holidays.stream().anyMatch(h -> day(SchoolApi.text(h, "date")).equals(d));
    }

    private Reply holidaysBetween(SchoolApi.Req q) {
        String from = q.query.get("fromdate"), to = q.query.get("todate");
        if (from == null || to == null) throw new Fail(400, "fromDate and toDate are required.");
        LocalDate first = day(from), last = day(to);
        JsonArray out = new JsonArray();
        for (JsonObject h : holidays) {
            LocalDate d = day(SchoolApi.text(h, "date"));
            if (!d.isBefore(first) && !d.isAfter(last)) out.add(h);
        }
        return Reply.json(200, out);
    }

    /** "year/month/day": true on a Sunday or a holiday. */
    private Reply checkHoliday(String arg) {
        String[] parts = arg.split("/");
        if (parts.length != 3) throw new Fail(400, "year/month/day is expected.");
        LocalDate d = day(parts[0] + "-" + parts[1] + "-" + parts[2]);
        return Reply.json(200, new JsonPrimitive(d.getDayOfWeek() == DayOfWeek.SUNDAY || isHoliday(d)));
    }
}
