/*
 * The one store behind every host of the stand-in training server (see StubServer): the data it
 * starts from, what the app sends it, and the replies.
 *
 * Data: every *.json file of the data folder, read in name order, each an object with any of
 *   "aesKey", "aesIv"  the app's request-value cipher (AES/CBC/PKCS5Padding, UTF-8 bytes of both)
 *   "trainers":  [{"TrainerId","Active","Name","Mobile","Email","DealerChannel","BaseLocation","AgencyName",
 *                  "Message", and optionally "errorNo","errorMsg": answered to a first, non-resend login}]
 *   "trainings": [{"TrainingId","CalndrId","PrgId","PrgName","PrgVenue","City","TotalSeats","TrainerId",
 *                  "Trainer","Status","Channel","Agency","Batch","Type","Feedback",
 *                  "fromDay","toDay": days from today, "fromTime","toTime": "hh:mm:ss AM"}]
 *   "nominees":  [{"Id","TrainingId","Mspin","Name","Mobile","Address1","Address2","Address3","State",
 *                  "DealerMapCd","MulDealerCd","ForCd","Dealer","EmpDesgCd"}]
 *   "mspins":    [{"Mspin","Name","Mobile","City","State","DealerName","Muldealercd","Forcd"}]
 *   "materials": [{"TrainingMaterialId","TrainingId","TrainingMaterialName","Asset","DisplayOrder","IsDeleted"}]
 *                 (the file is <material dir>/<TrainingId>/<Asset>)
 *   "resync":    ["<TrainingId>", ...]  the answer of GET /Trainings/.json
 * Lists add up; an entry whose id comes again replaces the earlier one; aesKey/aesIv of a later file win.
 * Uploaded files are kept under <state dir>/Content/Assets/Trainings/<TrainingId>/...
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class TrainingStore {
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter OUT_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter OUT_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
    private static final String CLOSED = "This Training is closed";
    private static final List<String> LOGIN_KEYS = Arrays.asList("Active", "AgencyName", "BaseLocation",
            "DealerChannel", "Email", "Mobile", "Name", "Message");
    private static final List<String> TRAINING_KEYS = Arrays.asList("Agency", "Batch", "CalndrId", "Channel", "City",
            "Feedback", "PrgId", "PrgName", "PrgVenue", "Status", "TotalSeats", "Trainer", "TrainerId", "TrainingId", "Type");
    private static final List<String> NOMINEE_KEYS = Arrays.asList("Id", "TrainingId", "Mspin", "Name", "Mobile",
            "Address1", "Address2", "Address3", "State", "DealerMapCd", "MulDealerCd", "ForCd", "Dealer", "EmpDesgCd", "TrainerId");
    private static final List<String> MSPIN_KEYS = Arrays.asList("Name", "Mobile", "Mspin", "City", "State",
            "DealerName", "Muldealercd", "Forcd");

    private final Path state;
    private final Path material;
    private String aesKey = "";
    private String aesIv = "";
    private final Map<String, ObjectNode> trainers = new LinkedHashMap<>();
    private final Map<String, ObjectNode> trainings = new LinkedHashMap<>();
    private final Map<String, ObjectNode> nominees = new LinkedHashMap<>();
    private final Map<String, ObjectNode> materials = new LinkedHashMap<>();
    private final List<ObjectNode> mspins = new ArrayList<>();
    private final ArrayNode resync = StubServer.JSON.createArrayNode();
    // what the app sent: day status by "trainingId|yyyy-MM-dd"; attendance by "trainingId|yyyy-MM-dd|nomineeId";
    // photos by "trainingId|fileName"; scores by "trainingId|nomineeId"; trainer signature and feedback by trainingId
    private final Map<String, String> days = new TreeMap<>();
    private final Map<String, ObjectNode> attendance = new LinkedHashMap<>();
    private final Map<String, ObjectNode> photos = new LinkedHashMap<>();
    private final Map<String, ObjectNode> scores = new LinkedHashMap<>();
    private final Map<String, ObjectNode> reviews = new LinkedHashMap<>();
    private long nextNomineeId = 1;
    private long nextId = 1;

    TrainingStore(Path data, Path state, Path material) throws IOException {
        this.state = state;
        this.material = material;
        File[] files = data.toFile().listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data folder " + data);
        }
        Arrays.sort(files);
        for (File f : files) {
            JsonNode d = StubServer.JSON.readTree(f);
            aesKey = d.path("aesKey").asText(aesKey);
            aesIv = d.path("aesIv").asText(aesIv);
            putAll(trainers, d.path("trainers"), "TrainerId");
            putAll(trainings, d.path("trainings"), "TrainingId");
            putAll(nominees, d.path("nominees"), "Id");
            putAll(materials, d.path("materials"), "TrainingMaterialId");
            for (JsonNode m : d.path("mspins")) mspins.add((ObjectNode) m);
            for (JsonNode r : d.path("resync")) resync.add(r);
        }
        for (String id : nominees.keySet()) {
            try {
                nextNomineeId = Math.max(nextNomineeId, Long.parseLong(id) + 1);
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in the numbering
            }
        }
        StubServer.log("DATA " + files.length + " file(s): " + trainers.size() + " trainers, " + trainings.size()
                + " trainings, " + nominees.size() + " nominees, " + mspins.size() + " MSPINs, " + materials.size() + " materials");
    }

    private static void putAll(Map<String, ObjectNode> map, JsonNode list, String idKey) {
        for (JsonNode n : list) map.put(n.path(idKey).asText(), (ObjectNode) n);
    }

    /** The reply to a POST or GET on the given route (lower case, no trailing '/'), or null for an unknown route. */
    Object answer(String route, JsonNode req) throws IOException {
        switch (route) {
            case "/sync/userlogin": return login(req);
            case "/sync/upcomingtrainings": return upcoming(req);
            case "/sync/monthlytrainings": return monthly(req);
            case "/sync/gettrainingdetails": return details(req);
            case "/sync/gettrainingdates": return dates(req);
            case "/sync/starttraining": return dayStatus(req, "On Going");
            case "/sync/endtraining": return dayStatus(req, "Completed");
            case "/sync/savetrainingphoto": return savePhoto(req);
            case "/sync/saveattendence": return saveAttendance(req);
            case "/sync/savefinalscore": return saveFinalScore(req);
            case "/sync/gettrainingmaterial": return material(req);
            case "/sync/sendemail": return sendEmail(req);
            case "/sync/getallmspindetails": return mspinDetails(req);
            case "/sync/nomineeverification": return nomineeOtp(req);
            case "/sync/addnominee": return addNominee(req);
            case "/sync/gettrainingphotos": return listOf(photos, training(req));
            case "/sync/gettrainingattendance": return listOf(attendance, training(req));
            case "/sync/gettrainingscore": return listOf(scores, training(req));
            case "/sync/gettrainingsignature": return signature(req);
            case "/trainings/.json": return resync;
            default: return null;
        }
    }

    /** The file behind /Content/Assets/Trainings/<rest>, or null. */
    Path file(String rest) {
        String[] parts = rest.split("/", 3);
        boolean isMaterial = parts.length == 3 && parts[1].equalsIgnoreCase("TrainingMaterial");
        Path root = isMaterial ? material : trainingFiles();
        Path file = (isMaterial ? root.resolve(parts[0]).resolve(parts[2]) : root.resolve(rest)).normalize();
        return file.startsWith(root.normalize()) && Files.isRegularFile(file) ? file : null;
    }

    private Path trainingFiles() {
        return state.resolve("Content").resolve("Assets").resolve("Trainings");
    }

    // ---- login and OTPs ------------------------------------------------------------------------

    private ObjectNode login(JsonNode req) {
        String id = in(req, "trainerId");
        ObjectNode trainer = trainers.get(id);
        ObjectNode r = StubServer.JSON.createObjectNode();
        for (String k : LOGIN_KEYS) r.put(k, trainer == null ? "" : text(trainer, k));
        r.put("ErrorNo", "");
        r.put("ErrorMSG", "");
        if (trainer == null) {
            r.put("Active", "N");
        } else if (!"true".equalsIgnoreCase(in(req, "isResend")) && !text(trainer, "errorMsg").isEmpty()) {
            r.put("ErrorNo", text(trainer, "errorNo"));
            r.put("ErrorMSG", text(trainer, "errorMsg"));
        } else if ("Y".equalsIgnoreCase(text(trainer, "Active"))) {
            StubServer.log("SMS to " + text(trainer, "Mobile") + ": OTP " + in(req, "otp") + " for trainer " + id);
        }
        return r;
    }

    private ObjectNode nomineeOtp(JsonNode req) {
        StubServer.log("SMS to " + in(req, "mobile") + ": OTP " + in(req, "otp") + " for nominee verification by trainer "
                + in(req, "trainerId"));
        return general("success", "");
    }

    // ---- trainings and nominees ----------------------------------------------------------------

    private ArrayNode upcoming(JsonNode req) {
        String now = in(req, "dateTime");
        LocalDate today = now.length() >= 10 ? date(now.substring(0, 10)) : null;
        return trainingList(in(req, "trainerId"), today == null ? LocalDate.now() : today, LocalDate.MAX);
    }

    private ArrayNode monthly(JsonNode req) {
        LocalDate from = date(in(req, "fromDate"));
        LocalDate to = date(in(req, "toDate"));
        return from == null || to == null ? StubServer.JSON.createArrayNode() : trainingList(in(req, "trainerId"), from, to);
    }

    /** The trainer's trainings that overlap [from, to], in date order. */
    private ArrayNode trainingList(String trainerId, LocalDate from, LocalDate to) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode t : trainings.values()) {
            if (text(t, "TrainerId").equals(trainerId) && !firstDay(t).isAfter(to) && !lastDay(t).isBefore(from)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing(TrainingStore::firstDay));
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (ObjectNode t : list) {
            ObjectNode o = out.addObject();
            for (String k : TRAINING_KEYS) o.put(k, text(t, k));
            if (o.path("Status").asText().isEmpty()) o.put("Status", "Nomination");
            o.put("Rofrmdate", firstDay(t).format(OUT_DATE) + " " + text(t, "fromTime"));
            o.put("Rotodate", lastDay(t).format(OUT_DATE) + " " + text(t, "toTime"));
        }
        return out;
    }

    private Object details(JsonNode req) {
        ObjectNode t = training(req);
        ArrayNode data = StubServer.JSON.createArrayNode();
        for (ObjectNode n : nominees.values()) {
            if (t != null && text(n, "TrainingId").equals(text(t, "TrainingId"))) data.add(nomineeOut(n, t));
        }
        if (data.size() == 0) return data;
        ObjectNode r = StubServer.JSON.createObjectNode();
        r.put("ErrorMsg", "");
        r.set("Data", data);
        return r;
    }

    private ObjectNode addNominee(JsonNode req) {
        ObjectNode t = training(req);
        ObjectNode r = StubServer.JSON.createObjectNode();
        String mspin = in(req, "mspin");
        if (t == null) {
            r.put("ErrorMsg", "Training not found");
            return r;
        }
        for (ObjectNode n : nominees.values()) {
            if (!mspin.isEmpty() && text(n, "TrainingId").equals(text(t, "TrainingId")) && text(n, "Mspin").equals(mspin)) {
                r.put("ErrorMsg", "Nominee already added");
                return r;
            }
        }
        ObjectNode n = StubServer.JSON.createObjectNode();
        n.put("Id", String.valueOf(nextNomineeId++));
        n.put("TrainingId", text(t, "TrainingId"));
        n.put("Mspin", mspin);
        n.put("Name", in(req, "name"));
        n.put("Mobile", in(req, "mobile"));
        n.put("Address1", in(req, "address"));
        n.put("MulDealerCd", in(req, "muldealerCd"));
        n.put("ForCd", in(req, "forCd"));
        n.put("Dealer", in(req, "dealerName"));
        nominees.put(text(n, "Id"), n);
        r.put("ErrorMsg", "");
        r.putArray("Data").add(nomineeOut(n, t));
        return r;
    }

    private static ObjectNode nomineeOut(ObjectNode n, ObjectNode t) {
        ObjectNode o = StubServer.JSON.createObjectNode();
        for (String k : NOMINEE_KEYS) o.put(k, text(n, k));
        if (o.path("TrainerId").asText().isEmpty()) o.put("TrainerId", text(t, "TrainerId"));
        return o;
    }

    private ArrayNode mspinDetails(JsonNode req) {
        String mspin = in(req, "mspin");
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (ObjectNode m : mspins) {
            if (!mspin.isEmpty() && text(m, "Mspin").equalsIgnoreCase(mspin)) {
                ObjectNode o = out.addObject();
                for (String k : MSPIN_KEYS) o.put(k, text(m, k));
                o.put("ErrorMSG", "");
            }
        }
        if (out.size() == 0) out.addObject().put("ErrorMSG", "No record found");
        return out;
    }

    private ArrayNode material(JsonNode req) {
        String id = in(req, "trainingId");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : materials.values()) {
            if (text(m, "TrainingId").equals(id)) list.add(m);
        }
        list.sort(Comparator.comparingInt(m -> m.path("DisplayOrder").asInt()));
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (ObjectNode m : list) {
            ObjectNode o = out.addObject();
            o.put("TrainingMaterialId", text(m, "TrainingMaterialId"));
            o.put("TrainingId", id);
            o.put("TrainingMaterialName", text(m, "TrainingMaterialName"));
            o.put("Asset", text(m, "Asset"));
            o.put("AssetPath", "Content/Assets/Trainings/" + id + "/TrainingMaterial/" + text(m, "Asset"));
            o.put("DisplayOrder", m.path("DisplayOrder").asInt());
            o.put("IsDeleted", m.path("IsDeleted").asBoolean());
        }
        return out;
    }

    // ---- training days, uploads and their read-back ------------------------------------------------

    private ArrayNode dates(JsonNode req) {
        ObjectNode t = training(req);
        ArrayNode out = StubServer.JSON.createArrayNode();
        if (t == null) return out;
        String id = text(t, "TrainingId");
        for (Map.Entry<String, String> e : days.entrySet()) {
            if (!e.getKey().startsWith(id + "|")) continue;
            LocalDate day = LocalDate.parse(e.getKey().substring(id.length() + 1));
            int present = 0;
            for (Map.Entry<String, ObjectNode> a : attendance.entrySet()) {
                if (a.getKey().startsWith(e.getKey() + "|") && "P".equalsIgnoreCase(text(a.getValue(), "Attendence"))) present++;
            }
            ObjectNode o = out.addObject();
            o.put("Id", id + "-" + (ChronoUnit.DAYS.between(firstDay(t), day) + 1));
            o.put("NoofPresent", String.valueOf(present));
            o.put("Status", e.getValue());
            o.put("TrainerId", text(t, "TrainerId"));
            o.put("TrainingDate", day.format(OUT_DATE) + " " + text(t, "fromTime"));
            o.put("TrainingId", id);
        }
        return out;
    }

    /** StartTraining (On Going, unless the day has ended) and EndTraining (Completed); both may come again. */
    private ObjectNode dayStatus(JsonNode req, String status) {
        ObjectNode t = training(req);
        LocalDate day = date(in(req, "trainingdate"));
        if (t == null || day == null) return general("failed", "Training or date not found");
        String key = text(t, "TrainingId") + "|" + day;
        if (status.equals("Completed")) days.put(key, status);
        else days.putIfAbsent(key, status);
        return general("success", "");
    }

    private ObjectNode savePhoto(JsonNode req) throws IOException {
        ObjectNode t = training(req);
        String name = in(req, "fileName");
        LocalDate day = date(in(req, "trainingdate"));
        if (t == null || day == null || !safe(name)) return general("failed", "Training, date or file name not valid");
        String id = text(t, "TrainingId");
        write(trainingFiles().resolve(id).resolve("Photos").resolve(name), raw(req, "photo"));
        ObjectNode p = photos.get(id + "|" + name);
        if (p == null) {
            p = StubServer.JSON.createObjectNode();
            p.put("Id", String.valueOf(nextId++));
            photos.put(id + "|" + name, p);
        }
        String captured = in(req, "captureddate");
        try {
            captured = LocalDateTime.parse(captured, APP_TIME).format(OUT_TIME);
        } catch (RuntimeException ignored) {
            // kept as sent
        }
        p.put("Photo", name);
        p.put("TrainerId", in(req, "trainerId"));
        p.put("TrainingDate", captured);
        p.put("TrainingDay", day.format(OUT_DATE) + " " + text(t, "fromTime"));
        p.put("TrainingId", id);
        return general("success", "");
    }

    private ObjectNode saveAttendance(JsonNode req) throws IOException {
        ObjectNode t = training(req);
        if (t == null) return general("failed", "Training not found");
        if (closed(t)) return general("", CLOSED);
        String id = text(t, "TrainingId");
        for (JsonNode u : field(req, "userdetails")) {
            LocalDate day = date(in(u, "trainingdate"));
            if (day == null) day = date(in(req, "trainingdate"));
            String nominee = in(u, "nomineeId");
            if (day == null || nominee.isEmpty()) continue;
            String key = id + "|" + day + "|" + nominee;
            ObjectNode a = attendance.get(key);
            if (a == null) {
                a = StubServer.JSON.createObjectNode();
                a.put("Signature", "");
                attendance.put(key, a);
            }
            a.put("TrainingId", id);
            a.put("NomineeId", nominee);
            a.put("Mspin", in(u, "mspin"));
            a.put("Attendence", in(u, "attendance"));
            a.put("TrainingDate", day.format(OUT_DATE) + " " + text(t, "fromTime"));
            String name = in(u, "fileName");
            String signature = raw(u, "signature");
            if (!signature.isEmpty() && safe(name) && safe(nominee)) {
                write(trainingFiles().resolve(id).resolve("NomineeSignatures").resolve(nominee).resolve(name), signature);
                a.put("Signature", name);
            }
        }
        return general("success", "");
    }

    private ObjectNode saveFinalScore(JsonNode req) throws IOException {
        ObjectNode t = training(req);
        if (t == null) return general("failed", "Training not found");
        if (closed(t)) return general("", CLOSED);
        String id = text(t, "TrainingId");
        for (JsonNode u : field(req, "userdetails")) {
            String nominee = in(u, "nomineeid");
            ObjectNode s = scores.get(id + "|" + nominee);
            if (s == null) {
                s = StubServer.JSON.createObjectNode();
                s.put("ScoreId", String.valueOf(nextId++));
                scores.put(id + "|" + nominee, s);
            }
            s.put("NomineeId", nominee);
            s.put("PreTestScore", in(u, "prescore"));
            s.put("PostTestScore", in(u, "postscore"));
            s.put("Rating", in(u, "rating"));
            s.put("HandoutsReceivedFlag", in(u, "handoutsReceivedFlag"));
            s.put("DebitFlag", sealed(u, "debitflag"));
            s.put("MulDealerCd", sealed(u, "mulDealerCd"));
            s.put("NomineeFeedback", "");
        }
        String name = in(req, "fileName");
        String signature = raw(req, "signature");
        ObjectNode review = StubServer.JSON.createObjectNode();
        review.put("Feedback", in(req, "feedback"));
        review.put("Signature", "");
        review.put("TrainingId", id);
        if (!signature.isEmpty() && safe(name)) {
            write(trainingFiles().resolve(id).resolve("TrainerSignature").resolve(name), signature);
            review.put("Signature", name);
        }
        reviews.put(id, review);
        t.put("Status", "Completed");
        return general("success", "");
    }

    private static ArrayNode listOf(Map<String, ObjectNode> records, ObjectNode t) {
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (Map.Entry<String, ObjectNode> e : records.entrySet()) {
            if (t != null && e.getKey().startsWith(text(t, "TrainingId") + "|")) out.add(e.getValue());
        }
        return out;
    }

    private Object signature(JsonNode req) {
        ObjectNode t = training(req);
        ObjectNode review = t == null ? null : reviews.get(text(t, "TrainingId"));
        return review == null ? StubServer.JSON.createArrayNode() : review;
    }

    private ObjectNode sendEmail(JsonNode req) {
        ObjectNode t = training(req);
        String to = in(req, "email");
        if (t == null || to.isEmpty()) return general("Training or e-mail address not found", "Training or e-mail address not found");
        String id = text(t, "TrainingId");
        int nomineeCount = 0;
        int present = 0;
        int absent = 0;
        for (ObjectNode n : nominees.values()) {
            if (text(n, "TrainingId").equals(id)) nomineeCount++;
        }
        for (JsonNode a : listOf(attendance, t)) {
            if ("P".equalsIgnoreCase(text(a, "Attendence"))) present++;
            else if ("A".equalsIgnoreCase(text(a, "Attendence"))) absent++;
        }
        ObjectNode review = reviews.get(id);
        StubServer.log("EMAIL to " + to + ": report of training " + id + " (" + text(t, "PrgName") + ", "
                + firstDay(t).format(APP_DATE) + " to " + lastDay(t).format(APP_DATE) + ", status " + text(t, "Status")
                + "): " + nomineeCount + " nominees, " + present + " present and " + absent + " absent marks, "
                + listOf(scores, t).size() + " scores, trainer feedback \""
                + (review == null ? "" : text(review, "Feedback").replaceAll("\\s+", " ")) + "\", trainer signature "
                + (review == null || text(review, "Signature").isEmpty() ? "none" : text(review, "Signature")));
        return general("success", "");
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private ObjectNode training(JsonNode req) {
        return trainings.get(in(req, "trainingId"));
    }

    private static boolean closed(ObjectNode t) {
        String status = text(t, "Status");
        return status.contains("Completed") || status.contains("Submit");
    }

    private static LocalDate firstDay(ObjectNode t) {
        return LocalDate.now().plusDays(t.path("fromDay").asLong());
    }

    private static LocalDate lastDay(ObjectNode t) {
        return LocalDate.now().plusDays(t.path("toDay").asLong());
    }

    private static LocalDate date(String ddMMyyyy) {
        try {
            return LocalDate.parse(ddMMyyyy, APP_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean safe(String name) {
        return !name.isEmpty() && !name.equals("..") && !name.equals(".") && !name.contains("/") && !name.contains("\\");
    }

    private static void write(Path file, String base64) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, Base64.getMimeDecoder().decode(base64));
    }

    private static ObjectNode general(String result, String error) {
        ObjectNode r = StubServer.JSON.createObjectNode();
        r.put("Result", result);
        r.put("ErrorMsg", error);
        return r;
    }

    private static String text(JsonNode n, String key) {
        JsonNode v = n.get(key);
        return v == null || v.isNull() ? "" : v.asText();
    }

    /** The request member of that name, whatever its case. */
    private static JsonNode field(JsonNode req, String key) {
        for (Iterator<String> it = req.fieldNames(); it.hasNext(); ) {
            String name = it.next();
            if (name.equalsIgnoreCase(key)) return req.get(name);
        }
        return StubServer.JSON.missingNode();
    }

    /** A request value as sent (files: Base64 of the bytes). */
    private static String raw(JsonNode req, String key) {
        JsonNode v = field(req, key);
        return v.isMissingNode() || v.isNull() ? "" : v.asText();
    }

    /** A request value that only comes encrypted, decrypted; one sent in plain reads as "". */
    private String sealed(JsonNode req, String key) {
        String value = in(req, key);
        return value.equals(raw(req, key).trim()) ? "" : value;
    }

    /** A request value decrypted with the app's key and IV; "" stays empty and a value sent in plain stays as it is. */
    private String in(JsonNode req, String key) {
        String value = raw(req, key);
        String packed = value.replaceAll("\\s", "");
        if (packed.isEmpty()) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(packed)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value.trim();
        }
    }
}
