/*
 * Stand-in: the REST calls of the inspection-server stand-in, answered from its Store the way the
 * app's Retrofit interfaces (com.FensaLio.WebServices.Service1.services) send and read them.
 *   POST api/ValidateLogin     LoginRequest  -> UserDetails (Result "true" | "false" + ErrorMessage)
 *   POST api/ValidateOTP       OtpRequest    -> UserDetails with rights and a TokenID
 *   POST api/GetToken          LoginRequest  -> UserDetails with a new TokenID
 *   GET  api/BranchList        ?UserName&DeviceIMEI -> [{ID, Value}]
 *   POST api/InboxDetails      Session       -> a JSON string holding {"VehicleDet":[open cases]};
 *                                               unknown token: 401 (the app gets no body)
 *   POST api/CreateCase        case fields   -> {Result: new IR number | null, ErrorMessage}
 *   POST api/UploadResponse    form answers  -> {Result, ErrorMessage, IRNumber (20 chars)}
 *   POST api/UploadMedia       MediaUpload   -> ServiceResponse {Result "true" | "false", ErrorMessage}
 *   POST api/ProcessEvidenceCase AuthInfo    -> ServiceResponse {Result, IRNumber, UpdatedDate};
 *                                               makes the case's report
 *   GET  api/InspectionReport  ?DeviceIMEI&UserName&IRNo -> {Report: base64 PDF | null, ErrorMessage}
 *                                               (the app's PdfPreviewer puts the case id in DeviceIMEI
 *                                               and the token in IRNo; read as sent)
 *   GET  api/ResendCustomerLink, api/ResendCustomerLinkWithoutSMSEMAIL ?IRNo
 *                              -> {Result: "0" unknown case, "1" link sent, "2" already submitted}
 *   GET  api/MakeModelList     ?UserName&DeviceIMEI&LastFetchedTick -> MakeModelResponse with the rows
 *                                               changed after the tick; UpdatedDate = newest tick
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RestApi {

    private final Store store;

    interface Call {
        /** Answers one request: body is the JSON body (empty object for GET), query the URL parameters. */
        Reply answer(JsonObject body, Map<String, String> query);
    }

    static class Reply {
        final int status;
        final JsonElement json;

        Reply(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    RestApi(Store store) {
        this.store = store;
    }

    static void register(InspectionServer server, Store store) {
        RestApi api = new RestApi(store);
        server.route("/api/ValidateLogin", api.serve(api::validateLogin));
        server.route("/api/ValidateOTP", api.serve(api::validateOtp));
        server.route("/api/GetToken", api.serve(api::getToken));
        server.route("/api/BranchList", api.serve(api::branchList));
        server.route("/api/InboxDetails", api.serve(api::inboxDetails));
        server.route("/api/CreateCase", api.serve(api::createCase));
        server.route("/api/UploadResponse", api.serve(api::uploadResponse));
        server.route("/api/UploadMedia", api.serve(api::uploadMedia));
        server.route("/api/ProcessEvidenceCase", api.serve(api::processEvidenceCase));
        server.route("/api/InspectionReport", api.serve(api::inspectionReport));
        server.route("/api/ResendCustomerLink", api.serve((b, q) -> api.resendLink(q, true)));
        server.route("/api/ResendCustomerLinkWithoutSMSEMAIL", api.serve((b, q) -> api.resendLink(q, false)));
        server.route("/api/MakeModelList", api.serve(api::makeModelList));
    }

    private com.sun.net.httpserver.HttpHandler serve(Call call) {
        return ex -> {
            String body = InspectionServer.readBody(ex);
            JsonObject json = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
            Reply reply = call.answer(json, InspectionServer.query(ex));
            InspectionServer.send(ex, reply.status, "application/json", Store.GSON.toJson(reply.json));
        };
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json);
    }

    // ---- login ----

    private JsonObject checkedUser(JsonObject login) {
        JsonObject user = store.user(Store.text(login, "UserName"));
        if (user == null || !user.get("Password").getAsString().equals(Store.text(login, "Password"))) return null;
        return user;
    }

    private JsonObject userDetails(JsonObject user, JsonObject request, String result, String error) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"PhoneNo", "Email", "isSelfInsp", "isRaiseInsp", "isRecommend", "UserId", "UserName"}) {
            d.add(key, user == null ? JsonNull.INSTANCE : user.get(key));
        }
        d.add("AppVersion", request.get("AppVersion"));
        d.add("DeviceIMEI", request.get("DeviceIMEI"));
        d.addProperty("ErrorCode", error == null ? "0" : "1");
        d.addProperty("ErrorMessage", error);
        d.addProperty("Result", result);
        d.add("TokenID", JsonNull.INSTANCE);
        return d;
    }

    Reply validateLogin(JsonObject login, Map<String, String> q) {
        JsonObject user = checkedUser(login);
        if (user == null) return ok(userDetails(null, login, "false", store.message("badLogin")));
        return ok(userDetails(user, login, "true", null));
    }

    Reply validateOtp(JsonObject otp, Map<String, String> q) {
        JsonObject user = store.user(Store.text(otp, "UserName"));
        if (user == null || !user.get("PhoneNo").getAsString().equals(Store.text(otp, "PhoneNo"))
                || !user.get("OTP").getAsString().equals(Store.text(otp, "OTPResult"))) {
            return ok(userDetails(null, otp, "false", store.message("badOtp")));
        }
        JsonObject d = userDetails(user, otp, "true", null);
        d.addProperty("TokenID", store.issueToken(user.get("UserName").getAsString()));
        return ok(d);
    }

    Reply getToken(JsonObject login, Map<String, String> q) {
        JsonObject user = checkedUser(login);
        if (user == null) return ok(userDetails(null, login, "false", store.message("badLogin")));
        JsonObject d = userDetails(user, login, "true", null);
        d.addProperty("TokenID", store.issueToken(user.get("UserName").getAsString()));
        return ok(d);
    }

    Reply branchList(JsonObject body, Map<String, String> q) {
        return ok(store.user(q.get("UserName")) == null ? new JsonArray() : store.branches());
    }

    // ---- cases ----

    /** The user the request's token belongs to, or null when the token is unknown. */
    private String tokenUser(JsonObject body, String tokenKey) {
        return store.tokenUser(Store.text(body, tokenKey));
    }

    private JsonObject failure(String messageKey) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", "false");
        o.addProperty("ErrorMessage", store.message(messageKey));
        o.add("IRNumber", JsonNull.INSTANCE);
        return o;
    }

    Reply inboxDetails(JsonObject session, Map<String, String> q) {
        String user = tokenUser(session, "TokenID");
        if (user == null || !user.equalsIgnoreCase(Store.text(session, "UserName"))) {
            return new Reply(401, failure("badToken"));
        }
        JsonArray open = new JsonArray();
        for (JsonObject c : store.cases()) {
            if (user.equalsIgnoreCase(Store.text(c, "owner")) && "inbox".equals(Store.text(c, "kind"))
                    && !c.get("submitted").getAsBoolean()) {
                JsonObject row = new JsonObject();
                for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                    if (e.getKey().equals("IRNumber") || e.getKey().startsWith("ID_")) row.add(e.getKey(), e.getValue());
                }
                open.add(row);
            }
        }
        JsonObject inbox = new JsonObject();
        inbox.add("VehicleDet", open);
        return ok(new JsonPrimitive(Store.GSON.toJson(inbox)));
    }

    Reply createCase(JsonObject request, Map<String, String> q) {
        JsonObject reply = new JsonObject();
        JsonObject user = store.user(Store.text(request, "UserName"));
        if (user == null) {
            reply.add("Result", JsonNull.INSTANCE);
            reply.addProperty("ErrorMessage", store.message("unknownUser"));
            return ok(reply);
        }
        synchronized (store) {
            JsonObject c = store.newCase(user.get("UserName").getAsString(), "customer");
            for (Map.Entry<String, JsonElement> e : request.entrySet()) {
                if (!e.getKey().equals("UserName")) c.add(e.getKey(), e.getValue());
            }
            c.addProperty("customerSubmitted", false);
            reply.addProperty("Result", c.get("IRNumber").getAsString());
        }
        reply.add("ErrorMessage", JsonNull.INSTANCE);
        return ok(reply);
    }

    Reply uploadResponse(JsonObject response, Map<String, String> q) {
        String user = tokenUser(response, "TokenID");
        if (user == null) return ok(failure("badToken"));
        JsonObject reply = new JsonObject();
        synchronized (store) {
            store.record("responses", response);
            JsonObject c = store.caseByKey(Store.text(response, "IRNno"));
            if (c == null) c = store.caseByKey(Store.text(response, "TabIrnNo"));
            if (c == null) c = store.newCase(user, "tab");
            c.add("TabIrnNo", response.get("TabIrnNo"));
            c.add("TimeOfInspection", response.get("TimeOfInspection"));
            c.add("Recommended", response.get("ID_Vehicle_Inspection_Details_Recommended_for_insurance"));
            c.add("CaseResponse", response.get("CaseResponse"));
            c.addProperty("submitted", true);
            reply.addProperty("Result", "true");
            reply.add("ErrorMessage", JsonNull.INSTANCE);
            reply.addProperty("IRNumber", c.get("IRNumber").getAsString());
        }
        return ok(reply);
    }

    Reply uploadMedia(JsonObject media, Map<String, String> q) {
        if (tokenUser(media, "TokenID") == null) return ok(failure("badToken"));
        synchronized (store) {
            JsonObject c = store.caseByKey(Store.text(media, "tabIrnNo"));
            if (c == null) c = store.caseByKey(Store.text(media, "irNno"));
            if (c == null) return ok(failure("unknownCase"));
            store.record("media", media);
            c.addProperty("mediaUploaded", true);
            JsonObject reply = new JsonObject();
            reply.addProperty("Result", "true");
            reply.add("ErrorMessage", JsonNull.INSTANCE);
            reply.addProperty("IRNumber", c.get("IRNumber").getAsString());
            return ok(reply);
        }
    }

    Reply processEvidenceCase(JsonObject auth, Map<String, String> q) {
        String user = tokenUser(auth, "TokenID");
        if (user == null) return ok(failure("badToken"));
        synchronized (store) {
            JsonObject c = store.caseByKey(Store.text(auth, "TabIRno"));
            if (c == null || !c.get("submitted").getAsBoolean()) return ok(failure("unknownCase"));
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            c.addProperty("processed", true);
            c.addProperty("UpdatedDate", now);
            c.addProperty("report", Base64.getEncoder().encodeToString(ReportPdf.build(reportLines(c, user))));
            JsonObject reply = new JsonObject();
            reply.addProperty("Result", "true");
            reply.add("ErrorMessage", JsonNull.INSTANCE);
            reply.addProperty("IRNumber", c.get("IRNumber").getAsString());
            reply.addProperty("UpdatedDate", now);
            reply.addProperty("UserName", user);
            return ok(reply);
        }
    }

    private List<String> reportLines(JsonObject c, String user) {
        List<String> lines = new ArrayList<>();
        lines.add("Vehicle inspection report");
        lines.add("IR number: " + Store.text(c, "IRNumber"));
        lines.add("Case: " + Store.text(c, "TabIrnNo"));
        lines.add("Inspector: " + user);
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            if (e.getKey().startsWith("ID_") && e.getValue().isJsonPrimitive()) {
                lines.add(e.getKey().replace("ID_Pre_Inspection_", "").replace("ID_Vehicle_Details_", "").replace('_', ' ')
                        + ": " + e.getValue().getAsString());
            }
        }
        lines.add("Recommended for insurance: " + Store.text(c, "Recommended"));
        lines.add("Processed: " + Store.text(c, "UpdatedDate"));
        return lines;
    }

    Reply inspectionReport(JsonObject body, Map<String, String> q) {
        JsonObject reply = new JsonObject();
        reply.add("Report", JsonNull.INSTANCE);
        if (store.tokenUser(q.get("IRNo")) == null) {
            reply.addProperty("ErrorMessage", store.message("badToken"));
            return ok(reply);
        }
        JsonObject c = store.caseByKey(q.get("DeviceIMEI"));
        if (c == null || Store.text(c, "report") == null) {
            reply.addProperty("ErrorMessage", store.message(c == null ? "unknownCase" : "noReport"));
            return ok(reply);
        }
        reply.addProperty("Report", Store.text(c, "report"));
        reply.add("ErrorMessage", JsonNull.INSTANCE);
        return ok(reply);
    }

    private Reply resendLink(Map<String, String> q, boolean withSmsEmail) {
        String result;
        synchronized (store) {
            JsonObject c = store.caseByKey(q.get("IRNo"));
            if (c == null || !"customer".equals(Store.text(c, "kind"))) {
                result = "0";
            } else if (c.has("customerSubmitted") && c.get("customerSubmitted").getAsBoolean()) {
                result = "2";
            } else {
                result = "1";
                c.addProperty("linksSent", (c.has("linksSent") ? c.get("linksSent").getAsInt() : 0) + 1);
            }
            JsonObject resend = new JsonObject();
            resend.addProperty("IRNo", q.get("IRNo"));
            resend.addProperty("withSmsEmail", withSmsEmail);
            resend.addProperty("Result", result);
            store.record("resends", resend);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Result", result);
        return ok(reply);
    }

    Reply makeModelList(JsonObject body, Map<String, String> q) {
        JsonObject reply = new JsonObject();
        if (store.user(q.get("UserName")) == null) {
            reply.add("lstMakeModels", JsonNull.INSTANCE);
            reply.addProperty("Result", "false");
            reply.addProperty("ErrorMessage", store.message("unknownUser"));
            return ok(reply);
        }
        long since;
        try {
            since = Long.parseLong(q.get("LastFetchedTick"));
        } catch (RuntimeException e) {
            since = 0;
        }
        long newest = since;
        JsonArray rows = new JsonArray();
        for (JsonObject row : store.makeModels()) {
            long tick = row.get("Tick").getAsLong();
            if (tick > since) {
                rows.add(row);
                newest = Math.max(newest, tick);
            }
        }
        reply.add("lstMakeModels", rows);
        reply.addProperty("Result", "true");
        reply.add("ErrorMessage", JsonNull.INSTANCE);
        reply.addProperty("UserName", q.get("UserName"));
        reply.addProperty("DeviceIMEI", q.get("DeviceIMEI"));
        reply.addProperty("UpdatedDate", String.valueOf(newest));
        return ok(reply);
    }
}
