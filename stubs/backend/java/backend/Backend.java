/*
 * Stand-in for the tutoring app's server, written for this project (the real server can't be had).
 * This class is its state, kept in memory, and the JSON actions of web_services.php; it serves
 * only what the app's requests and replies need. BackendServer is the HTTP side.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state and the actions. Not thread-safe: BackendServer calls it under one lock.
 */
class Backend {

    static class User {
        String id, role, name, email, password, mobile, image;
        String latitude = "", longitude = "", travelRadius = "";
        String sessionToken, customerId, resume, coverLetter, otherDocument;
        String cardBrand, cardLast4;
        boolean online;
        Set<String> tokens = new LinkedHashSet<String>();
        Map<String, Fee> fees = new LinkedHashMap<String, Fee>();
        Set<String> favourites = new LinkedHashSet<String>();
        List<JsonObject> notifications = new ArrayList<JsonObject>();
    }

    static class Fee {
        String fare = "";
        List<String> subjectIds = new ArrayList<String>();
    }

    /** A session request, or (parent != null) a request for additional time on one. */
    static class Session {
        String id, studentId, targetId = "0", teacherId = "", status = "requested";
        String gradeId = "", gradeName = "", subjectId = "", subject = "", customSubject = "";
        String date = "", time = "", location = "", latitude = "", longitude = "";
        String customFare, fare, sessionFare, studentPresent = "0", teacherPresent = "0";
        int hours;
        boolean extended;
        Session parent;
        Map<String, String> offers = new LinkedHashMap<String, String>();
        Set<String> declined = new LinkedHashSet<String>();
        Set<String> notified = new LinkedHashSet<String>();
    }

    static class Rating {
        String senderId, receiverId, testimonial;
        float rating;
    }

    static class Upload {
        String name;
        byte[] bytes;
    }

    private final List<JsonObject> grades = new ArrayList<JsonObject>();
    private final List<JsonObject> subjects = new ArrayList<JsonObject>();
    private final Map<String, String> pages = new HashMap<String, String>();

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final List<Rating> ratings = new ArrayList<Rating>();
    private final List<String[]> helpMessages = new ArrayList<String[]>();
    private final List<JsonObject> outbox = new ArrayList<JsonObject>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final List<Map<String, String>> recordings = new ArrayList<Map<String, String>>();
    private int nextUser = 1, nextSession = 1, nextUpload = 1, nextNotification = 1;

    Backend(JsonObject catalogue) {
        for (JsonElement e : catalogue.getAsJsonArray("grades")) {
            grades.add(e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("subjects")) {
            subjects.add(e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("pages").entrySet()) {
            pages.put(e.getKey(), e.getValue().getAsString());
        }
    }

    // ---------------------------------------------------------------- dispatch

    JsonObject handle(JsonObject q, String host) {
        String action = s(q, "action");
        if (empty(action)) {
            return fail("400", "The request names no action");
        }
        switch (action) {
            case "login": return login(q);
            case "signup": return signup(q, "3", host);
            case "teacher_signup": return signup(q, "2", host);
            case "logout": return logout(q);
            case "forgotUsername": return forgot(q, "Your username has been sent to your email address");
            case "forgotPassword": return forgot(q, "Instructions to reset your password have been sent to your email address");
            case "static_content": return staticContent(q);
            case "help": return help(q);
            case "get_notifications": return notifications(q);
            case "update_location": return updateLocation(q);
            case "online_teacher": return onlineTeachers(q);
            case "grade_list": return gradeList();
            case "subject_list": return subjectList(q);
            case "request_session": return requestSession(q);
            case "pending_request": return studentPending(q);
            case "confirm_session": return confirmed(q, "sid", false);
            case "student_confirm_session": return studentConfirm(q);
            case "student_cancel_session": return studentCancel(q);
            case "teacher_present": return present(q, false);
            case "student_present": return present(q, true);
            case "start_session": return startSession(q);
            case "end_session": return endSession(q);
            case "request_additional_session": return requestAdditional(q);
            case "student_session_history": return history(q, "sid", false);
            case "teacher_session_history": return history(q, "tid", true);
            case "teacher_pending_request": return teacherPending(q);
            case "custom_subject_fare": return customFare(q);
            case "teacher_accept_session": return teacherAccept(q);
            case "teacher_deny_session": return teacherDeny(q);
            case "teacher_confirm_session": return confirmed(q, "tid", true);
            case "session_details": return sessionDetails(q);
            case "release_escrow_start": return releaseEscrow(q);
            case "my_teacher_profile": return teacherProfile(s(q, "tid"), s(q, "sid"));
            case "teacherProfile": return teacherProfile(s(q, "id"), null);
            case "studentProfile": return studentProfile(q);
            case "my_teacher": return myTeachers(q);
            case "user_favorite": return favourite(q);
            case "user_rating": return rate(q);
            case "fare_list": return fareList(q);
            case "update_travel_radius": return travelRadius(q);
            case "update_teacher_subject": return updateSubjects(q);
            case "access_token": return accessToken(q);
            case "add_credit_card": return addCard(q);
            case "cardInfo": return cardInfo(q);
            default: return fail("400", "Unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(JsonObject q) {
        String login = trim(s(q, "email"));
        String password = s(q, "password");
        if (empty(login) || empty(password)) {
            return fail("400", "Please enter your username or email and your password");
        }
        User u = findLogin(login);
        if (u == null || !u.password.equals(password)) {
            return fail("401", "Invalid username or password");
        }
        signIn(u, q);
        JsonObject r = userJson(u);
        r.addProperty("responseMessage", "Login successful");
        return r;
    }

    private JsonObject signup(JsonObject q, String role, String host) {
        String email = trim(s(q, "email"));
        String name = trim(s(q, "name"));
        String password = s(q, "password");
        String confirm = s(q, "confirm_password");
        if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("400", "Please enter a valid email address");
        }
        if (empty(name) || name.length() < 3) {
            return fail("400", "Please enter a username of at least 3 characters");
        }
        if (empty(password)) {
            return fail("400", "Please enter a password");
        }
        if (confirm != null && !confirm.equals(password)) {
            return fail("400", "Password and confirm password do not match");
        }
        if (findLogin(email) != null) {
            return fail("400", "This email address is already registered");
        }
        if (findLogin(name) != null) {
            return fail("400", "This username is already taken");
        }
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.role = role;
        u.name = name;
        u.email = email;
        u.password = password;
        u.mobile = orEmpty(trim(s(q, "mobile")));
        u.customerId = "cus_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        u.image = storeBase64Image(s(q, "image"), host);
        users.put(u.id, u);
        signIn(u, q);
        JsonObject r = userJson(u);
        r.addProperty("responseMessage", "You have successfully registered");
        return r;
    }

    private void signIn(User u, JsonObject q) {
        String token = s(q, "device_token");
        if (!empty(token)) {
            for (User other : users.values()) {
                other.tokens.remove(token);
            }
            u.tokens.add(token);
        }
        setPosition(u, s(q, "latitude"), s(q, "longitude"));
        u.online = true;
        u.sessionToken = UUID.randomUUID().toString();
    }

    private JsonObject logout(JsonObject q) {
        User u = users.get(orEmpty(s(q, "uid")));
        if (u == null) {
            return fail("404", "User not found");
        }
        String token = s(q, "device_token");
        if (empty(token)) {
            u.tokens.clear();
        } else {
            u.tokens.remove(token);
        }
        u.online = false;
        u.sessionToken = null;
        return ok("You have been logged out");
    }

    private JsonObject forgot(JsonObject q, String message) {
        String email = trim(s(q, "email"));
        User u = empty(email) ? null : findLogin(email);
        if (u == null || !u.email.equalsIgnoreCase(email)) {
            return fail("404", "Email id does not exist");
        }
        System.out.println("[backend] mail to " + u.email + " (username " + u.name + "): " + message);
        return ok(message);
    }

    private JsonObject staticContent(JsonObject q) {
        String page = pages.get(orEmpty(s(q, "pageId")));
        if (page == null) {
            return fail("404", "Page not found");
        }
        JsonObject r = ok("Page found");
        r.addProperty("content", page);
        return r;
    }

    private JsonObject help(JsonObject q) {
        User u = users.get(orEmpty(s(q, "id")));
        String content = trim(s(q, "content"));
        if (u == null) {
            return fail("404", "User not found");
        }
        if (empty(content)) {
            return fail("400", "Please write your message");
        }
        helpMessages.add(new String[]{u.id, content, now()});
        return ok("Thank you, your message has been sent to our support team");
    }

    private JsonObject notifications(JsonObject q) {
        User u = users.get(orEmpty(s(q, "id")));
        if (u == null) {
            return fail("404", "User not found");
        }
        JsonObject r = ok(u.notifications.isEmpty() ? "No notifications" : "Notifications found");
        JsonArray list = new JsonArray();
        for (JsonObject n : u.notifications) {
            list.add(n);
        }
        r.add("responseData", list);
        return r;
    }

    // ---------------------------------------------------------------- map

    private JsonObject updateLocation(JsonObject q) {
        User u = users.get(orEmpty(s(q, "id")));
        if (u == null) {
            return fail("404", "User not found");
        }
        setPosition(u, s(q, "latitude"), s(q, "longitude"));
        return ok("Location updated");
    }

    private JsonObject onlineTeachers(JsonObject q) {
        User student = users.get(orEmpty(s(q, "sid")));
        if (student == null) {
            return fail("404", "User not found");
        }
        JsonArray list = new JsonArray();
        for (User t : users.values()) {
            if (!"2".equals(t.role) || !t.online || empty(t.latitude) || empty(t.longitude)) {
                continue;
            }
            Double radius = number(t.travelRadius);
            Double d = distance(t.latitude, t.longitude, student.latitude, student.longitude);
            if (radius != null && radius > 0 && d != null && d > radius) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            image(o, t);
            o.addProperty("latitude", t.latitude);
            o.addProperty("longitude", t.longitude);
            o.addProperty("privacyRadius", "1/2");
            list.add(o);
        }
        return listed("responseData", list, "No teacher is online near you", "Online teachers found");
    }

    // ---------------------------------------------------------------- catalogue and fees

    private JsonObject gradeList() {
        JsonObject r = ok("Grades found");
        JsonArray list = new JsonArray();
        for (JsonObject g : grades) {
            list.add(g);
        }
        r.add("grades", list);
        return r;
    }

    private JsonObject subjectList(JsonObject q) {
        String gradeId = orEmpty(s(q, "grade_id"));
        if (grade(gradeId) == null) {
            return fail("404", "Grade not found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject sub : subjects) {
            if (gradeId.equals(sub.get("grade_id").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", sub.get("id").getAsString());
                o.addProperty("subject", sub.get("subject").getAsString());
                list.add(o);
            }
        }
        JsonObject r = ok("Subjects found");
        r.add("subjects", list);
        return r;
    }

    private JsonObject fareList(JsonObject q) {
        User t = teacher(s(q, "tid"));
        if (t == null) {
            return fail("404", "Teacher not found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : grades) {
            String gradeId = g.get("grade_id").getAsString();
            Fee fee = t.fees.get(gradeId);
            JsonObject o = new JsonObject();
            o.addProperty("grade_id", gradeId);
            o.addProperty("grade_name", g.get("grade_name").getAsString());
            o.addProperty("fare", fee == null ? "" : fee.fare);
            JsonArray subs = new JsonArray();
            for (JsonObject sub : subjects) {
                if (gradeId.equals(sub.get("grade_id").getAsString())) {
                    String id = sub.get("id").getAsString();
                    JsonObject so = new JsonObject();
                    so.addProperty("subject_id", id);
                    so.addProperty("isSelected", fee != null && fee.subjectIds.contains(id) ? "1" : "0");
                    subs.add(so);
                }
            }
            o.add("subjects", subs);
            list.add(o);
        }
        JsonObject r = ok("Fees found");
        r.add("fare_list", list);
        r.addProperty("travelRadius", t.travelRadius);
        return r;
    }

    private JsonObject travelRadius(JsonObject q) {
        User t = teacher(s(q, "tid"));
        if (t == null) {
            return fail("404", "Teacher not found");
        }
        Double radius = number(s(q, "travel_radius"));
        if (radius == null || radius <= 0) {
            return fail("400", "Please enter a valid travel radius in miles");
        }
        t.travelRadius = money(radius);
        return ok("Travel radius updated to " + t.travelRadius + " miles");
    }

    private JsonObject updateSubjects(JsonObject q) {
        User t = teacher(s(q, "tid"));
        String gradeId = orEmpty(s(q, "grade_id"));
        if (t == null) {
            return fail("404", "Teacher not found");
        }
        if (grade(gradeId) == null) {
            return fail("404", "Grade not found");
        }
        String fare = orEmpty(trim(s(q, "fare"))).replace("$", "").trim();
        Double value = number(fare);
        if (fare.length() > 0 && (value == null || value < 0)) {
            return fail("400", "Please enter a valid fee");
        }
        Fee fee = new Fee();
        fee.fare = value == null ? "" : money(value);
        for (String id : orEmpty(s(q, "subjects_id")).split(",")) {
            id = id.trim();
            if (id.length() == 0) {
                continue;
            }
            JsonObject sub = subject(id);
            if (sub == null || !gradeId.equals(sub.get("grade_id").getAsString())) {
                return fail("400", "Subject " + id + " is not a subject of this grade");
            }
            if (!fee.subjectIds.contains(id)) {
                fee.subjectIds.add(id);
            }
        }
        t.fees.put(gradeId, fee);
        return ok("Fee and subjects saved for " + grade(gradeId).get("grade_name").getAsString());
    }

    // ---------------------------------------------------------------- student side of a session

    private JsonObject requestSession(JsonObject q) {
        User st = student(s(q, "sid"));
        if (st == null) {
            return fail("404", "Student not found");
        }
        JsonObject g = grade(orEmpty(s(q, "grade")));
        if (g == null) {
            g = grade(orEmpty(s(q, "grade_id")));
        }
        if (g == null) {
            g = gradeByName(s(q, "grade_level"));
        }
        if (g == null) {
            return fail("400", "Please select a grade");
        }
        Session ses = new Session();
        ses.gradeId = g.get("grade_id").getAsString();
        ses.gradeName = g.get("grade_name").getAsString();
        String subjectId = orEmpty(trim(s(q, "subjects_id")));
        String custom = orEmpty(trim(s(q, "custom_subject")));
        if (subjectId.length() > 0) {
            JsonObject sub = subject(subjectId);
            if (sub == null || !ses.gradeId.equals(sub.get("grade_id").getAsString())) {
                return fail("400", "Please select a subject of " + ses.gradeName);
            }
            ses.subjectId = subjectId;
            ses.subject = sub.get("subject").getAsString();
        } else if (custom.length() > 0) {
            ses.customSubject = custom;
            ses.subject = custom;
        } else {
            return fail("400", "Please select a subject or enter your own");
        }
        ses.date = orEmpty(trim(s(q, "date")));
        ses.time = orEmpty(trim(s(q, "time")));
        if (ses.date.length() == 0 || ses.time.length() == 0) {
            return fail("400", "Please select the date and time of the session");
        }
        Double hours = number(s(q, "noOfSession"));
        if (hours == null || hours < 1 || hours != Math.rint(hours)) {
            return fail("400", "Please select the length of the session in hours");
        }
        ses.hours = hours.intValue();
        String target = orEmpty(trim(s(q, "teacherID")));
        User chosen = null;
        if (target.length() > 0 && !"0".equals(target)) {
            chosen = teacher(target);
            if (chosen == null) {
                return fail("404", "Teacher not found");
            }
            ses.targetId = chosen.id;
        }
        ses.location = orEmpty(trim(s(q, "location")));
        ses.latitude = coordinate(s(q, "latitude"));
        ses.longitude = coordinate(s(q, "longitude"));
        if (ses.latitude.length() == 0 || ses.longitude.length() == 0
                || (number(ses.latitude) == 0 && number(ses.longitude) == 0)) {
            ses.latitude = st.latitude;
            ses.longitude = st.longitude;
        }
        ses.id = String.valueOf(nextSession++);
        ses.studentId = st.id;
        sessions.put(ses.id, ses);

        String what = ses.subject + " (" + ses.gradeName + ") on " + ses.date + " at " + ses.time;
        String message;
        if (chosen != null) {
            ses.notified.add(chosen.id);
            push(chosen, "request_session_fav_teacher", st.name + " asked you for a session: " + what + ".", ses.id);
            message = "Your request has been sent to " + chosen.name;
        } else {
            for (User t : users.values()) {
                if (matches(t, ses, true)) {
                    ses.notified.add(t.id);
                    push(t, "request_for_session", st.name + " requested a session: " + what + ".", ses.id);
                }
            }
            message = ses.notified.isEmpty()
                    ? "Your request has been saved; no matching teacher is online right now"
                    : "Your request has been sent to " + ses.notified.size() + " matching teacher"
                    + (ses.notified.size() == 1 ? "" : "s");
        }
        JsonObject r = ok(message);
        r.addProperty("id", ses.id);
        r.addProperty("session_id", ses.id);
        r.addProperty("isCard", st.cardLast4 == null ? 0 : 1);
        return r;
    }

    private JsonObject studentPending(JsonObject q) {
        User st = student(s(q, "sid"));
        if (st == null) {
            return fail("404", "Student not found");
        }
        JsonArray list = new JsonArray();
        for (Session ses : sessions.values()) {
            if (ses.parent == null && ses.studentId.equals(st.id) && "requested".equals(ses.status)) {
                for (Map.Entry<String, String> offer : ses.offers.entrySet()) {
                    User t = users.get(offer.getKey());
                    list.add(row(ses, t, t.id, offer.getValue()));
                }
            }
        }
        return listed("list", list, "No teacher has accepted your requests yet", "Offers found");
    }

    /** The booked sessions of the student (sid) or the teacher (tid), with the other party. */
    private JsonObject confirmed(JsonObject q, String key, boolean asTeacher) {
        User u = asTeacher ? teacher(s(q, key)) : student(s(q, key));
        if (u == null) {
            return fail("404", asTeacher ? "Teacher not found" : "Student not found");
        }
        JsonArray list = new JsonArray();
        for (Session ses : sessions.values()) {
            if (ses.parent == null && isBooked(ses) && u.id.equals(asTeacher ? ses.teacherId : ses.studentId)) {
                User other = users.get(asTeacher ? ses.studentId : ses.teacherId);
                list.add(row(ses, other, ses.teacherId, ses.fare));
            }
        }
        return listed("list", list, "No confirmed sessions", "Confirmed sessions found");
    }

    private JsonObject studentConfirm(JsonObject q) {
        Session ses = session(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        User st = users.get(ses.studentId);
        if (!same(s(q, "sid"), st.id)) {
            return fail("400", "This request belongs to another student");
        }
        String tid = orEmpty(s(q, "tid"));
        if (!"requested".equals(ses.status)) {
            return fail("400", "This request is no longer open");
        }
        if (!ses.offers.containsKey(tid)) {
            return fail("400", "This teacher has not accepted the request");
        }
        if (st.cardLast4 == null) {
            return fail("400", "Please add a card before confirming a session");
        }
        User t = users.get(tid);
        ses.teacherId = tid;
        ses.fare = ses.offers.get(tid);
        ses.status = "confirmed";
        ses.studentPresent = "0";
        ses.teacherPresent = "0";
        push(t, "student_confirm_session", st.name + " confirmed the session for " + ses.subject + " on "
                + ses.date + " at " + ses.time + " (" + ses.fare + ").", ses.id);
        push(st, "teacher_confirm_session", "Your session with " + t.name + " on " + ses.date + " at "
                + ses.time + " is confirmed.", ses.id);
        return ok("Your session with " + t.name + " is confirmed; " + ses.fare
                + " will be charged to your card ending in " + st.cardLast4);
    }

    private JsonObject studentCancel(JsonObject q) {
        Session ses = session(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        User st = users.get(ses.studentId);
        if (!same(s(q, "sid"), st.id)) {
            return fail("400", "This request belongs to another student");
        }
        String tid = orEmpty(s(q, "tid"));
        if ("requested".equals(ses.status)) {
            if (ses.offers.containsKey(tid)) {
                ses.offers.remove(tid);
                ses.declined.add(tid);
                return ok("You have declined " + users.get(tid).name + "'s offer");
            }
            ses.status = "cancelled";
            return ok("Your request has been cancelled");
        }
        if (isBooked(ses)) {
            ses.status = "cancelled";
            push(users.get(ses.teacherId), "student_cancel_session", st.name + " cancelled the session on "
                    + ses.date + " at " + ses.time + ".", ses.id);
            return ok("The session has been cancelled and your payment refunded");
        }
        return fail("400", "This session can no longer be cancelled");
    }

    /** student_present: the teacher marks the student; teacher_present: the student marks the teacher. */
    private JsonObject present(JsonObject q, boolean studentMarked) {
        Session ses = session(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        if (!isBooked(ses)) {
            return fail("400", "This session is not confirmed");
        }
        if (!same(s(q, "sid"), ses.studentId) || !same(s(q, "tid"), ses.teacherId)) {
            return fail("400", "This session belongs to someone else");
        }
        User st = users.get(ses.studentId);
        User t = users.get(ses.teacherId);
        if (studentMarked) {
            if (!"1".equals(ses.studentPresent)) {
                ses.studentPresent = "1";
                push(st, "student_present", t.name + " has marked you present for the session on "
                        + ses.date + " at " + ses.time + ".", ses.id);
            }
            return ok(st.name + " is marked present");
        }
        if (!"1".equals(ses.teacherPresent)) {
            ses.teacherPresent = "1";
            push(t, "teacher_present", st.name + " has marked you present for the session on "
                    + ses.date + " at " + ses.time + ".", ses.id);
        }
        return ok(t.name + " is marked present");
    }

    private JsonObject startSession(JsonObject q) {
        Session ses = session(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        if (!same(s(q, "sid"), ses.studentId) || !same(s(q, "tid"), ses.teacherId)) {
            return fail("400", "This session belongs to someone else");
        }
        if ("started".equals(ses.status)) {
            return ok("The session has already started");
        }
        if (!"confirmed".equals(ses.status)) {
            return fail("400", "Only a confirmed session can be started");
        }
        ses.status = "started";
        push(users.get(ses.teacherId), "start_session", users.get(ses.studentId).name + " has started the session.",
                ses.id);
        return ok("The session has started");
    }

    private JsonObject endSession(JsonObject q) {
        Session ses = session(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        if (!same(s(q, "sid"), ses.studentId) || !same(s(q, "tid"), ses.teacherId)) {
            return fail("400", "This session belongs to someone else");
        }
        if ("completed".equals(ses.status) && ses.extended) {
            ses.extended = false;
            push(users.get(ses.teacherId), "end_session", users.get(ses.studentId).name
                    + " has ended the additional time.", ses.id);
            return ok("The additional time has ended");
        }
        if ("completed".equals(ses.status)) {
            return ok("The session has already ended");
        }
        if (!isBooked(ses)) {
            return fail("400", "Only a confirmed or started session can be ended");
        }
        ses.status = "completed";
        push(users.get(ses.teacherId), "end_session", users.get(ses.studentId).name + " has ended the session.",
                ses.id);
        return ok("The session has ended");
    }

    private JsonObject requestAdditional(JsonObject q) {
        Session parent = session(s(q, "session_id"));
        if (parent == null) {
            return fail("404", "Session not found");
        }
        if (!same(s(q, "sid"), parent.studentId) || !same(s(q, "tid"), parent.teacherId)) {
            return fail("400", "This session belongs to someone else");
        }
        if (!"started".equals(parent.status) && !"completed".equals(parent.status)) {
            return fail("400", "More time can only be asked for a session that has started");
        }
        Double hours = number(s(q, "noOfSession"));
        if (hours == null || hours < 1 || hours != Math.rint(hours)) {
            return fail("400", "Please select how many hours to add");
        }
        User t = users.get(parent.teacherId);
        Session add = new Session();
        add.id = String.valueOf(nextSession++);
        add.parent = parent;
        add.studentId = parent.studentId;
        add.teacherId = parent.teacherId;
        add.hours = hours.intValue();
        Double rate = hourlyRate(t, parent);
        add.sessionFare = money(rate == null ? 0 : rate * add.hours);
        sessions.put(add.id, add);
        push(t, "request_for_additional_session", users.get(parent.studentId).name + " asked for "
                + duration(add.hours) + " more ($" + add.sessionFare + ").", add.id);
        JsonObject r = ok("Your request for " + duration(add.hours) + " more has been sent to " + t.name);
        r.addProperty("additional_session_id", add.id);
        r.addProperty("session_fare", add.sessionFare);
        r.addProperty("no_of_session", String.valueOf(add.hours));
        return r;
    }

    private JsonObject history(JsonObject q, String key, boolean asTeacher) {
        User u = asTeacher ? teacher(s(q, key)) : student(s(q, key));
        if (u == null) {
            return fail("404", asTeacher ? "Teacher not found" : "Student not found");
        }
        JsonArray list = new JsonArray();
        for (Session ses : sessions.values()) {
            if (ses.parent == null && "completed".equals(ses.status)
                    && u.id.equals(asTeacher ? ses.teacherId : ses.studentId)) {
                User other = users.get(asTeacher ? ses.studentId : ses.teacherId);
                list.add(row(ses, other, ses.teacherId, ses.fare));
            }
        }
        return listed("session_history", list, "No sessions yet", "Sessions found");
    }

    // ---------------------------------------------------------------- teacher side of a session

    private JsonObject teacherPending(JsonObject q) {
        User t = teacher(s(q, "tid"));
        if (t == null) {
            return fail("400", "Only a teacher has pending requests");
        }
        JsonArray list = new JsonArray();
        for (Session ses : sessions.values()) {
            if (ses.parent == null && "requested".equals(ses.status) && !ses.offers.containsKey(t.id)
                    && !ses.declined.contains(t.id) && isFor(t, ses)) {
                list.add(row(ses, users.get(ses.studentId), t.id, fareText(t, ses)));
            }
        }
        return listed("list", list, "No pending requests", "Pending requests found");
    }

    private JsonObject customFare(JsonObject q) {
        Session ses = session(s(q, "sessionId"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        if (!"requested".equals(ses.status)) {
            return fail("400", "This request is no longer open");
        }
        Double fare = number(s(q, "customFare"));
        if (fare == null || fare <= 0) {
            return fail("400", "*Invalid price");
        }
        ses.customFare = money(fare);
        return ok("Your price of $" + ses.customFare + " has been added");
    }

    private JsonObject teacherAccept(JsonObject q) {
        Session ses = anySession(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        User t = teacher(s(q, "tid"));
        if (t == null) {
            return fail("404", "Teacher not found");
        }
        if (!same(s(q, "sid"), ses.studentId)) {
            return fail("400", "This request belongs to another student");
        }
        User st = users.get(ses.studentId);
        if (ses.parent != null || "additional".equalsIgnoreCase(s(q, "sessiontype"))) {
            if (ses.parent == null || !t.id.equals(ses.teacherId)) {
                return fail("400", "This is not an additional-time request for you");
            }
            if (!"requested".equals(ses.status)) {
                return fail("400", "This request has already been answered");
            }
            ses.status = "accepted";
            Session parent = ses.parent;
            parent.hours += ses.hours;
            Double fare = number(parent.fare);
            parent.fare = "$" + money((fare == null ? 0 : fare) + number(ses.sessionFare));
            parent.extended = "completed".equals(parent.status);
            push(st, "teacher_accept_additional_session", t.name + " accepted your request for "
                    + duration(ses.hours) + " more ($" + ses.sessionFare + ").", ses.id);
            return ok("You accepted " + duration(ses.hours) + " more with " + st.name);
        }
        if (!"requested".equals(ses.status)) {
            return fail("400", "This request is no longer open");
        }
        if (!isFor(t, ses)) {
            return fail("400", "This request was not sent to you");
        }
        if (ses.offers.containsKey(t.id)) {
            return ok("You have already accepted this request");
        }
        String fare = fareText(t, ses);
        if ("$0".equals(fare)) {
            return fail("400", "Please add your price for this subject first");
        }
        ses.declined.remove(t.id);
        ses.offers.put(t.id, fare);
        push(st, "teacher_accept_session", t.name + " accepted your request for " + ses.subject + " on "
                + ses.date + " at " + ses.time + " (" + fare + ").", ses.id);
        return ok("You accepted the request; " + st.name + " will be asked to confirm it");
    }

    private JsonObject teacherDeny(JsonObject q) {
        Session ses = anySession(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        User t = teacher(s(q, "tid"));
        if (t == null) {
            return fail("404", "Teacher not found");
        }
        if (!same(s(q, "sid"), ses.studentId)) {
            return fail("400", "This request belongs to another student");
        }
        User st = users.get(ses.studentId);
        if (ses.parent != null) {
            if (!t.id.equals(ses.teacherId) || !"requested".equals(ses.status)) {
                return fail("400", "This request has already been answered");
            }
            ses.status = "denied";
            push(st, "teacher_deny_additional_session", t.name + " declined your request for "
                    + duration(ses.hours) + " more.", ses.id);
            return ok("You declined the request for more time");
        }
        if ("requested".equals(ses.status)) {
            ses.offers.remove(t.id);
            ses.declined.add(t.id);
            return ok("You declined the request");
        }
        if (isBooked(ses) && t.id.equals(ses.teacherId)) {
            ses.status = "cancelled";
            push(st, "teacher_deny_session", t.name + " cancelled the session on " + ses.date + " at "
                    + ses.time + "; your payment is refunded.", ses.id);
            return ok("The session has been cancelled");
        }
        return fail("400", "This session can no longer be cancelled");
    }

    private JsonObject sessionDetails(JsonObject q) {
        Session ses = anySession(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        Session base = ses.parent == null ? ses : ses.parent;
        JsonObject r = ok("Session found");
        r.addProperty("id", ses.id);
        r.addProperty("student_id", base.studentId);
        r.addProperty("teacher_id", base.teacherId);
        r.addProperty("location", base.location);
        r.addProperty("latitude", base.latitude);
        r.addProperty("longitude", base.longitude);
        r.addProperty("date", base.date);
        r.addProperty("time", base.time);
        r.addProperty("grade", base.gradeName);
        r.addProperty("grade_id", base.gradeId);
        r.addProperty("grade_level", base.gradeName);
        r.addProperty("subject", base.subject);
        r.addProperty("subject_id", base.subjectId);
        r.addProperty("custom_subject", base.customSubject);
        r.addProperty("status", ses.status);
        r.addProperty("no_of_session", String.valueOf(ses.hours));
        r.addProperty("fareduration", duration(ses.hours));
        String fare = ses.parent != null ? ses.sessionFare : ses.fare;
        if (fare == null) {
            User viewer = teacher(s(q, "id"));
            fare = viewer == null ? "$0" : fareText(viewer, ses);
        }
        r.addProperty("session_fare", fare.replace("$", ""));
        return r;
    }

    private JsonObject releaseEscrow(JsonObject q) {
        Session ses = session(s(q, "session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        if (!same(s(q, "userid"), ses.teacherId)) {
            return fail("400", "This session belongs to another teacher");
        }
        if ("confirmed".equals(ses.status)) {
            ses.status = "started";
        }
        if (!"started".equals(ses.status) && !"completed".equals(ses.status)) {
            return fail("400", "This session has not started");
        }
        return ok("The payment of " + ses.fare + " has been released to you");
    }

    // ---------------------------------------------------------------- profiles, favourites, ratings

    private JsonObject teacherProfile(String tid, String sid) {
        User t = teacher(tid);
        if (t == null) {
            return fail("404", "Teacher not found");
        }
        JsonObject r = userJson(t);
        r.remove("sessionToken");
        r.remove("customer_id");
        r.addProperty("responseMessage", "Profile found");
        List<String> names = new ArrayList<String>();
        JsonArray fares = new JsonArray();
        for (Map.Entry<String, Fee> e : t.fees.entrySet()) {
            JsonObject f = new JsonObject();
            f.addProperty("grade_id", e.getKey());
            f.addProperty("grade_name", grade(e.getKey()).get("grade_name").getAsString());
            f.addProperty("fare", e.getValue().fare);
            fares.add(f);
            for (String id : e.getValue().subjectIds) {
                String name = subject(id).get("subject").getAsString();
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        r.addProperty("subject", join(names));
        r.add("fare", fares);
        r.addProperty("resume", orEmpty(t.resume));
        r.addProperty("travelRadius", t.travelRadius);
        String rating = averageRating(t.id);
        r.addProperty("rating", rating);
        r.addProperty("teacher_rating", rating);
        r.add("teacher_testimonial", testimonials(t.id));
        User st = users.get(orEmpty(sid));
        r.addProperty("favoriteValue", st != null && st.favourites.contains(t.id) ? "1" : "0");
        return r;
    }

    private JsonObject studentProfile(JsonObject q) {
        User u = users.get(orEmpty(s(q, "id")));
        if (u == null) {
            return fail("404", "Student not found");
        }
        JsonObject r = userJson(u);
        r.remove("sessionToken");
        r.remove("customer_id");
        r.addProperty("responseMessage", "Profile found");
        r.addProperty("rating", averageRating(u.id));
        r.add("testimonial", testimonials(u.id));
        return r;
    }

    private JsonObject myTeachers(JsonObject q) {
        User st = student(s(q, "sid"));
        if (st == null) {
            return fail("404", "Student not found");
        }
        JsonArray list = new JsonArray();
        for (String id : st.favourites) {
            User t = users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            image(o, t);
            list.add(o);
        }
        return listed("teacher", list, "You have no favourite teachers yet", "Teachers found");
    }

    private JsonObject favourite(JsonObject q) {
        User st = student(s(q, "sid"));
        User t = teacher(s(q, "tid"));
        if (st == null || t == null) {
            return fail("404", st == null ? "Student not found" : "Teacher not found");
        }
        String value = orEmpty(s(q, "favorite"));
        if ("1".equals(value)) {
            st.favourites.add(t.id);
        } else if ("0".equals(value)) {
            st.favourites.remove(t.id);
        } else {
            return fail("400", "favorite must be \"0\" or \"1\"");
        }
        JsonObject r = ok("1".equals(value) ? t.name + " has been added to your teachers"
                : t.name + " has been removed from your teachers");
        r.addProperty("favoriteValue", value);
        return r;
    }

    private JsonObject rate(JsonObject q) {
        User sender = users.get(orEmpty(s(q, "sender_id")));
        User receiver = users.get(orEmpty(s(q, "receiver_id")));
        if (sender == null || receiver == null) {
            return fail("404", "User not found");
        }
        Double value = number(s(q, "user_rating"));
        if (value == null || value > 5) {
            return fail("400", "Please give a rating from 0 to 5 stars");
        }
        Rating rating = new Rating();
        rating.senderId = sender.id;
        rating.receiverId = receiver.id;
        rating.rating = value.floatValue();
        rating.testimonial = orEmpty(trim(s(q, "testimonial")));
        ratings.add(rating);
        return ok("Thank you for rating " + receiver.name);
    }

    // ---------------------------------------------------------------- payments

    private JsonObject accessToken(JsonObject q) {
        User u = users.get(orEmpty(s(q, "userID")));
        if (u == null) {
            return fail("404", "User not found");
        }
        JsonObject r = ok("Client token issued");
        r.addProperty("clientToken", "client_token_" + UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("customerID", u.customerId);
        return r;
    }

    private JsonObject addCard(JsonObject q) {
        User u = users.get(orEmpty(s(q, "sid")));
        if (u == null) {
            return fail("404", "User not found");
        }
        String nonce = orEmpty(s(q, "nonceFromTheClient"));
        int last = nonce.lastIndexOf(':');
        if (!nonce.startsWith("nonce:") || last <= 6) {
            return fail("400", "The card could not be read, please try again");
        }
        String brand = nonce.substring(6, last).trim();
        String digits = nonce.substring(last + 1).trim();
        if (brand.length() == 0 || !digits.matches("[0-9]{4}")) {
            return fail("400", "The card could not be read, please try again");
        }
        u.cardBrand = brand;
        u.cardLast4 = digits;
        return ok("Card details successfully added");
    }

    private JsonObject cardInfo(JsonObject q) {
        User u = users.get(orEmpty(s(q, "sid")));
        if (u == null) {
            return fail("404", "User not found");
        }
        if (u.cardLast4 == null) {
            return fail("404", "No card added");
        }
        JsonObject r = ok("Card found");
        r.addProperty("card_number", u.cardLast4);
        r.addProperty("card_type", u.cardBrand);
        r.addProperty("isCard", 1);
        return r;
    }

    // ---------------------------------------------------------------- multipart endpoints

    JsonObject saveRecording(Map<String, String> fields, Map<String, Upload> files, String host) {
        Session ses = session(fields.get("session_id"));
        if (ses == null) {
            return fail("404", "Session not found");
        }
        recordings.add(fields);
        Upload recording = files.get("recording");
        String url = recording == null ? null : store(recording.name, recording.bytes, host);
        if ("started".equals(ses.status)) {
            ses.status = "completed";
        }
        JsonObject r = ok(url == null ? "Session details saved" : "Recording saved");
        if (url != null) {
            r.addProperty("recording", url);
        }
        return r;
    }

    JsonObject updateTeacher(Map<String, String> fields, Map<String, Upload> files, String host) {
        User u = users.get(orEmpty(trim(fields.get("id"))));
        if (u == null) {
            return fail("404", "User not found");
        }
        String name = trim(fields.get("name"));
        if (!empty(name) && !name.equals(u.name)) {
            User other = findLogin(name);
            if (other != null && other != u) {
                return fail("400", "This username is already taken");
            }
            u.name = name;
        }
        for (Map.Entry<String, Upload> e : files.entrySet()) {
            Upload f = e.getValue();
            if (f.bytes.length == 0) {
                continue;
            }
            String url = store(f.name, f.bytes, host);
            if ("image".equals(e.getKey())) {
                u.image = url;
            } else if ("resume".equals(e.getKey())) {
                u.resume = url;
            } else if ("cover_letter".equals(e.getKey())) {
                u.coverLetter = url;
            } else if ("other_document".equals(e.getKey())) {
                u.otherDocument = url;
            }
        }
        JsonObject r = ok("Your profile has been updated");
        r.addProperty("name", u.name);
        image(r, u);
        r.addProperty("resume", orEmpty(u.resume));
        return r;
    }

    // ---------------------------------------------------------------- uploads, outbox, sign-up page

    List<Map<String, String>> recordings() {
        return new ArrayList<Map<String, String>>(recordings);
    }

    Upload upload(String key) {
        return uploads.get(key);
    }

    JsonArray takeOutbox(String deviceToken) {
        JsonArray taken = new JsonArray();
        Iterator<JsonObject> it = outbox.iterator();
        while (it.hasNext()) {
            JsonObject p = it.next();
            if (deviceToken == null || deviceToken.length() == 0 || deviceToken.equals(p.get("device_token").getAsString())) {
                taken.add(p);
                it.remove();
            }
        }
        return taken;
    }

    /** The teacher sign-up page, or null for an unknown teacher. */
    String signupPage(String uid) {
        User t = teacher(uid);
        if (t == null) {
            return null;
        }
        StringBuilder fees = new StringBuilder();
        for (Map.Entry<String, Fee> e : t.fees.entrySet()) {
            if (e.getValue().fare.length() > 0 && !e.getValue().subjectIds.isEmpty()) {
                fees.append(fees.length() == 0 ? "" : ", ").append(grade(e.getKey()).get("grade_name").getAsString())
                        .append(" ($").append(e.getValue().fare).append(")");
            }
        }
        List<String> missing = new ArrayList<String>();
        if (t.resume == null) {
            missing.add("resume");
        }
        if (t.coverLetter == null) {
            missing.add("cover letter");
        }
        if (t.otherDocument == null) {
            missing.add("other document");
        }
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>Teacher sign-up</title></head><body style=\"font-family:sans-serif\">")
                .append("<h2>Welcome to Kip, ").append(html(t.name)).append("</h2>")
                .append("<p>Your teacher account: <b>").append(html(t.name)).append("</b> (")
                .append(html(t.email)).append(")</p><h3>Finish your onboarding in the app</h3><ul>")
                .append("<li>Fees and subjects: ").append(fees.length() == 0
                        ? "<b>left to do</b> &ndash; set a fee and tick your subjects for each grade you teach (My Profile &amp; Fee &rarr; Fee)."
                        : "done &ndash; " + html(fees.toString()) + ".")
                .append("</li><li>Travel radius: ").append(t.travelRadius.length() == 0
                        ? "<b>left to do</b> &ndash; say how many miles you will travel (Fee screen)."
                        : "done &ndash; " + html(t.travelRadius) + " miles.")
                .append("</li><li>Documents: ").append(missing.isEmpty() ? "done."
                        : "<b>left to do</b> &ndash; upload your " + join(missing) + " (My Profile &rarr; Edit).")
                .append("</li></ul><p>Students will see you once you are logged in and your fees are set.</p>")
                .append("</body></html>");
        return h.toString();
    }

    // ---------------------------------------------------------------- helpers

    private void push(User to, String type, String message, String sessionId) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("message", message);
        data.addProperty("status", "[" + sessionId + "]");
        for (String token : to.tokens) {
            JsonObject p = new JsonObject();
            p.addProperty("device_token", token);
            p.addProperty("user_id", to.id);
            p.add("data", data.deepCopy());
            outbox.add(p);
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextNotification++));
        n.addProperty("type", type);
        n.addProperty("message", message);
        n.addProperty("created_at", now());
        to.notifications.add(0, n);
    }

    private String storeBase64Image(String base64, String host) {
        if (empty(base64)) {
            return null;
        }
        String text = base64.replaceAll("\\s", "");
        int comma = text.indexOf(',');
        if (text.startsWith("data:") && comma > 0) {
            text = text.substring(comma + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            return store("profile.jpg", bytes, host);
        }
        if (bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return store("profile.png", bytes, host);
        }
        return null;
    }

    private String store(String fileName, byte[] bytes, String host) {
        String name = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "").trim();
        if (name.length() == 0) {
            name = "file";
        }
        Upload u = new Upload();
        u.name = name;
        u.bytes = bytes;
        String key = (nextUpload++) + "/" + name;
        uploads.put(key, u);
        try {
            return "http://" + host + "/uploads/" + key.substring(0, key.indexOf('/') + 1)
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject userJson(User u) {
        JsonObject r = ok("");
        r.addProperty("id", u.id);
        r.addProperty("role_id", u.role);
        r.addProperty("name", u.name);
        int space = u.name.indexOf(' ');
        r.addProperty("first_name", space < 0 ? u.name : u.name.substring(0, space));
        r.addProperty("last_name", space < 0 ? "" : u.name.substring(space + 1).trim());
        r.addProperty("email", u.email);
        r.addProperty("mobile", u.mobile);
        r.addProperty("contact", u.mobile);
        image(r, u);
        r.addProperty("location", empty(u.latitude) ? "" : u.latitude + ", " + u.longitude);
        r.addProperty("latitude", u.latitude);
        r.addProperty("longitude", u.longitude);
        r.addProperty("customer_id", u.customerId);
        r.addProperty("sessionToken", u.sessionToken);
        return r;
    }

    /** A session row; other = the other party, shown by name and photo. */
    private JsonObject row(Session ses, User other, String teacherId, String fare) {
        User st = users.get(ses.studentId);
        JsonObject o = new JsonObject();
        o.addProperty("id", ses.id);
        o.addProperty("session_id", ses.id);
        o.addProperty("teacher_id", teacherId);
        o.addProperty("student_id", ses.studentId);
        o.addProperty("subject_id", ses.subjectId);
        o.addProperty("name", other.name);
        image(o, other);
        o.addProperty("location", ses.location);
        o.addProperty("latitude", ses.latitude);
        o.addProperty("longitude", ses.longitude);
        o.addProperty("date", ses.date);
        o.addProperty("time", ses.time);
        o.addProperty("fare", fare == null ? "$0" : fare);
        o.addProperty("fareduration", duration(ses.hours));
        o.addProperty("no_of_session", String.valueOf(ses.hours));
        o.addProperty("grade", ses.gradeName);
        o.addProperty("grade_id", ses.gradeId);
        o.addProperty("grade_level", ses.gradeName);
        o.addProperty("subject", ses.subject);
        o.addProperty("custom_subject", ses.customSubject);
        o.addProperty("favoriteValue", st.favourites.contains(teacherId) ? "1" : "0");
        o.addProperty("student_present_status", ses.studentPresent);
        o.addProperty("teacher_present_status", ses.teacherPresent);
        o.addProperty("status", ses.status);
        return o;
    }

    private void image(JsonObject o, User u) {
        if (!empty(u.image)) {
            o.addProperty("image", u.image);
        }
    }

    /** Whether request ses is meant for teacher t (chosen, notified, or matching now). */
    private boolean isFor(User t, Session ses) {
        if (!"0".equals(ses.targetId)) {
            return ses.targetId.equals(t.id);
        }
        return ses.notified.contains(t.id) || matches(t, ses, false);
    }

    private boolean matches(User t, Session ses, boolean mustBeOnline) {
        if (!"2".equals(t.role) || (mustBeOnline && !t.online)) {
            return false;
        }
        Fee fee = t.fees.get(ses.gradeId);
        if (fee == null || (ses.customSubject.length() == 0 && !fee.subjectIds.contains(ses.subjectId))) {
            return false;
        }
        Double radius = number(t.travelRadius);
        Double d = distance(t.latitude, t.longitude, ses.latitude, ses.longitude);
        return radius == null || radius <= 0 || d == null || d <= radius;
    }

    /** "$" + teacher's grade fee x hours; else the session's custom fare; else "$0". */
    private String fareText(User t, Session ses) {
        Double rate = null;
        if (ses.customSubject.length() == 0 && t.fees.containsKey(ses.gradeId)) {
            rate = number(t.fees.get(ses.gradeId).fare);
        }
        if (rate != null) {
            return "$" + money(rate * ses.hours);
        }
        return ses.customFare != null ? "$" + ses.customFare : "$0";
    }

    private Double hourlyRate(User t, Session ses) {
        if (t.fees.containsKey(ses.gradeId)) {
            Double rate = number(t.fees.get(ses.gradeId).fare);
            if (rate != null && ses.customSubject.length() == 0) {
                return rate;
            }
        }
        Double fare = number(ses.fare);
        return fare == null || ses.hours == 0 ? null : fare / ses.hours;
    }

    private String averageRating(String userId) {
        float sum = 0;
        int count = 0;
        for (Rating r : ratings) {
            if (r.receiverId.equals(userId)) {
                sum += r.rating;
                count++;
            }
        }
        return count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count);
    }

    private JsonArray testimonials(String userId) {
        JsonArray list = new JsonArray();
        for (int i = ratings.size() - 1; i >= 0; i--) {
            Rating r = ratings.get(i);
            if (r.receiverId.equals(userId) && r.testimonial.length() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("testimonial", r.testimonial);
                o.addProperty("name", users.get(r.senderId).name);
                list.add(o);
            }
        }
        return list;
    }

    private static boolean isBooked(Session ses) {
        return "confirmed".equals(ses.status) || "started".equals(ses.status);
    }

    private User findLogin(String login) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(login) || u.name.equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    private User teacher(String id) {
        User u = id == null ? null : users.get(id.trim());
        return u != null && "2".equals(u.role) ? u : null;
    }

    private User student(String id) {
        User u = id == null ? null : users.get(id.trim());
        return u != null && "3".equals(u.role) ? u : null;
    }

    /** A session (not an additional-time request). */
    private Session session(String id) {
        Session ses = anySession(id);
        return ses != null && ses.parent == null ? ses : null;
    }

    private Session anySession(String id) {
        return id == null ? null : sessions.get(id.trim().replace("[", "").replace("]", ""));
    }

    private JsonObject grade(String id) {
        for (JsonObject g : grades) {
            if (g.get("grade_id").getAsString().equals(id)) {
                return g;
            }
        }
        return null;
    }

    private JsonObject gradeByName(String name) {
        for (JsonObject g : grades) {
            if (g.get("grade_name").getAsString().equalsIgnoreCase(trim(name))) {
                return g;
            }
        }
        return null;
    }

    private JsonObject subject(String id) {
        for (JsonObject sub : subjects) {
            if (sub.get("id").getAsString().equals(id)) {
                return sub;
            }
        }
        return null;
    }

    private void setPosition(User u, String lat, String lng) {
        String la = coordinate(lat);
        String lo = coordinate(lng);
        if (la.length() > 0 && lo.length() > 0 && (Double.parseDouble(la) != 0 || Double.parseDouble(lo) != 0)) {
            u.latitude = la;
            u.longitude = lo;
        }
    }

    /** A decimal coordinate as text, or "" when absent or not a number. */
    private static String coordinate(String value) {
        Double d = number(value);
        return d == null ? "" : String.valueOf(d);
    }

    private static Double distance(String lat1, String lng1, String lat2, String lng2) {
        Double a1 = number(lat1), o1 = number(lng1), a2 = number(lat2), o2 = number(lng2);
        if (a1 == null || o1 == null || a2 == null || o2 == null) {
            return null;
        }
        double dLat = Math.toRadians(a2 - a1);
        double dLng = Math.toRadians(o2 - o1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a1))
                * Math.cos(Math.toRadians(a2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static Double number(String value) {
        if (value == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(value.replace("$", "").trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    private static String duration(int hours) {
        return hours + (hours == 1 ? " Hour" : " Hours");
    }

    private static boolean same(String sent, String actual) {
        return empty(sent) || sent.trim().equals(actual);
    }

    private static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            b.append(b.length() == 0 ? "" : ", ").append(p);
        }
        return b.toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A request value as text: strings as they are, numbers in their JSON form, null when absent. */
    static String s(JsonObject q, String key) {
        JsonElement e = q.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** A 200 reply holding the list under key, with a message that says whether it is empty. */
    private static JsonObject listed(String key, JsonArray list, String none, String found) {
        JsonObject r = ok(list.size() == 0 ? none : found);
        r.add(key, list);
        return r;
    }

    static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("responseCode", "200");
        r.addProperty("responseMessage", message);
        return r;
    }

    static JsonObject fail(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("responseCode", code);
        r.addProperty("responseMessage", message);
        return r;
    }
}
