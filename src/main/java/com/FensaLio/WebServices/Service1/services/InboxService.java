/*
 * Declares every call the app makes to the inspection service. The synchronous calls hand back
 * their parsed answer: a ServiceResponse, UserDetails, Gson JsonObject, boolean or String. The
 * async calls return nothing and report through one of four nested callback types. Each callback
 * pairs an onSuccess typed to its call with an onError that carries a message string.
 */
package com.FensaLio.WebServices.Service1.services;

import com.FensaLio.WebServices.Service1.model.MakeModelResponse;
import com.FensaLio.WebServices.Service1.model.ServiceResponse;
import com.dorridex.generali.model.IdValue;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.OtpRequest;
import com.dorridex.generali.model.Session;
import com.dorridex.generali.model.UserDetails;
import com.google.gson.JsonObject;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The inspection web service as the app uses it. Synchronous methods must run off the main
 * thread; async methods answer through the callbacks below.
 */
public interface InboxService {

    ServiceResponse processEvidenceCase(String irNo, String tabIrNo, String token);

    UserDetails validateLogin(LoginRequest loginRequest);

    /**
     * Mixes JSON libraries: the form answers go in as an org.json JSONArray, while the result is a
     * Gson JsonObject; inspectionTime is a long.
     */
    JsonObject uploadResponse(String userName, String deviceImei, String irnNo, String tabIrNo, String idInsurance,
                              long inspectionTime, JSONArray caseResponse, String tokenId);

    void fetchInboxDetails(Session session, InboxCallback inboxCallback);

    /**
     * The token, OTP and login calls all report through ReportCallback, so each success carries
     * the user's details.
     */
    void validateTokenAsync(LoginRequest loginRequest, ReportCallback listener);

    void validateOtpAsync(OtpRequest otpRequest, ReportCallback listener);

    void validateLoginAsync(LoginRequest loginRequest, ReportCallback listener);

    void fetchBranchList(String userName, String imeiNo, BranchListCallback branchCallback);

    void fetchMakeModelList(String userName, String imeiNo, String lastFetchedTick, MakeModelCallback makeModelCallback);

    /**
     * Only a boolean comes back, so the caller learns whether the upload worked but not why it
     * failed.
     */
    boolean uploadMedia(String tabIrnNo, String irNo, String userName, String deviceImei, String filePath, String tokenId);

    JsonObject getInspectionReport(String deviceIMEI, String userName, String irNo);

    String resendCustomerLinkWithoutSms(String irNo);

    interface InboxCallback {
        void onSuccess(String response);

        void onError(String error);
    }

    interface ReportCallback {
        void onSuccess(UserDetails userDetails);

        void onError(String error);
    }

    interface BranchListCallback {
        void onSuccess(ArrayList<IdValue> branches);

        void onError(String error);
    }

    interface MakeModelCallback {
        void onSuccess(MakeModelResponse response);

        void onError(String error);
    }
}
