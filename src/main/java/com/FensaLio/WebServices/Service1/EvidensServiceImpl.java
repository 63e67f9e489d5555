/*
 * Wraps the app's REST calls. Each method builds a request object or a Gson JsonObject and takes a
 * Retrofit proxy for one service interface from the shared ApiClient. It then either runs the call
 * synchronously on the calling thread or enqueues it and reports through an InboxService callback.
 * Most synchronous methods turn exceptions into a formatted log entry and return null, false or an
 * empty value, while the asynchronous ones route failures to onError. Several replies count as
 * success only when their result equals the addressValidatedTrue string resource, ignoring case,
 * which is one reason the Context is held.
 */
package com.FensaLio.WebServices.Service1;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.FensaLio.WebServices.Service1.model.AuthInfo;
import com.FensaLio.WebServices.Service1.model.MakeModelResponse;
import com.FensaLio.WebServices.Service1.model.MediaUpload;
import com.FensaLio.WebServices.Service1.model.ServiceResponse;
import com.FensaLio.WebServices.Service1.services.BranchListInterface;
import com.FensaLio.WebServices.Service1.services.InboxDetailsInterface;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.FensaLio.WebServices.Service1.services.InspectionReportInterface;
import com.FensaLio.WebServices.Service1.services.LoginValidationInterface;
import com.FensaLio.WebServices.Service1.services.MakeModelMasterInterface;
import com.FensaLio.WebServices.Service1.services.ProcessEvidenceCaseInterface;
import com.FensaLio.WebServices.Service1.services.ResendCustomerLinkInterface;
import com.FensaLio.WebServices.Service1.services.UploadCreateCase;
import com.FensaLio.WebServices.Service1.services.UploadMediaInterface;
import com.FensaLio.WebServices.Service1.services.UploadResponseInterface;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.model.IdValue;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.OtpRequest;
import com.dorridex.generali.model.Session;
import com.dorridex.generali.model.UserDetails;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.XML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvidensServiceImpl implements InboxService {

    public String soapUrl = "";
    public int timeout = 120000;
    String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    String naValue="NA";
    Context context;
    /**
     * Receives the formatted text of the latest exception caught by any method or callback; each
     * catch overwrites it.
     */
    private String lastError = "";
    private String lastMessage = "";
    private String lastStatus = "";

   /**
    * Kept for resource lookups and toasts made later, including inside network callbacks.
    */
   public EvidensServiceImpl(Context context) {

        this.context = context;

    }

    /**
     * Blocks on execute(), so it has to run off the Android main thread; body() is null for a
     * non-2xx reply, and any exception is logged, so both cases return null.
     */
    @Override
    public ServiceResponse processEvidenceCase(String IRNo, String TabIRNo,
                                               String DeviceIMEI) {

        try {

            AuthInfo auth=new AuthInfo();
            // The parameters map crosswise: IRNo is sent as the user name and DeviceIMEI as the
            // token id.
            auth.setTabIrNo(TabIRNo);
            auth.setUserName(IRNo);
            auth.setTokenId(DeviceIMEI);

            ProcessEvidenceCaseInterface apiService =
                    (ProcessEvidenceCaseInterface) ApiClient.getInstance().createService(ProcessEvidenceCaseInterface.class);

            Call<ServiceResponse> call = apiService.getProcessEvidenceCaseData(auth);

            return call.execute().body();

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : ProcessEvidenceCase", null, "Error");
        }

        return null;
    }

    /**
     * Here the service proxy is created outside the try, so a failure while building the shared
     * client propagates to the caller; only the request itself is caught, giving a null result.
     */
    @Override
    public UserDetails validateLogin(LoginRequest loginRequest) {

        ApiClient apiClient=ApiClient.getInstance();
        LoginValidationInterface apiService =
                (LoginValidationInterface) apiClient.createService(LoginValidationInterface.class);
        // getTokenData is the same endpoint method that validateTokenAsync enqueues; here it runs
        // synchronously.
        Call<UserDetails> call = apiService.getTokenData(loginRequest);
        UserDetails userDetails = null;
        try {
            userDetails = call.execute().body();
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : ValidateLogin", null, "Error");
        }
        return userDetails;
    }

    /**
     * Only IOException is caught, and it is printed rather than logged. A null return therefore
     * means a transport failure or a non-2xx reply, while runtime exceptions reach the caller;
     * createCase relies on this result.
     */
    public JsonObject uploadCreateCase(JsonObject loginRequest) {
        JsonObject value=null;
        ApiClient apiClient=ApiClient.getInstance();
        UploadCreateCase apiService =
                (UploadCreateCase) apiClient.createService(UploadCreateCase.class);
        Call<JsonObject> call = apiService.getCaseResponseData(loginRequest);

        try {
            value = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Sends caseResponse as XML text inside one JSON body, so the server receives a string field
     * rather than a JSON array; inspectionTime goes as a JSON number.
     */
    @Override
    public JsonObject uploadResponse(String userName, String deviceIMEI, String irnNo, String tabIRNo, String
                                     idInsurance, long inspectionTime, JSONArray caseResponse, String tokenID) {


        try {
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("UserName",userName);
            jsonObject.addProperty("DeviceIMEI",deviceIMEI);
            jsonObject.addProperty("TokenID",tokenID);
            jsonObject.addProperty("IRNno",irnNo);
            jsonObject.addProperty("TabIrnNo",tabIRNo);
            jsonObject.addProperty("ID_Vehicle_Inspection_Details_Recommended_for_insurance",idInsurance);
            jsonObject.addProperty("TimeOfInspection",inspectionTime);
            // XML.toString writes one element per array entry with no enclosing element, so the
            // Root wrapper gives the string a single top-level element.
            String dataXml = "<Root>"+XML.toString(caseResponse) +"</Root>";
            jsonObject.addProperty("CaseResponse",dataXml);

            UploadResponseInterface apiService =
                    (UploadResponseInterface) ApiClient.getInstance().createService(UploadResponseInterface.class);

            Call<JsonObject> call = apiService.getUploadResponseData(jsonObject);

            return call.execute().body();

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : UploadResponse", null, "Error");
        }

        return null;
    }

    /**
     * createCaseObj is positional: 0 proposer, 1 registration number, 2 registered owner, 3 engine
     * number, 4 chassis number, 6 make and model, 7 email, 8 contact number, 10 branch; entries 5
     * and 9 are not read. A list shorter than 11 entries throws, and the catch turns that into a
     * null return.
     */
    public String createCase(List<String> createCaseObj, String userName, String productType) {
        JsonObject body=new JsonObject();
        String caseID = "";
        try {
            body.addProperty("UserName",userName);
            String deviceIMEI=DeviceInformation.deviceId;
            body.addProperty("DeviceIMEI",deviceIMEI);
            body.addProperty("RegistrationNo",createCaseObj.get(1).toString());
            body.addProperty("ProposerName",createCaseObj.get(0).toString());
            body.addProperty("NameOfRegisteredOwner",createCaseObj.get(2).toString());
            body.addProperty("EngineNo",createCaseObj.get(3).toString());
            body.addProperty("ChassisNo",createCaseObj.get(4).toString());
            body.addProperty("ProductType",productType);
            body.addProperty("VehicleMakeModel", createCaseObj.get(6).toString().trim());
            body.addProperty("Email",createCaseObj.get(7).toString());
            body.addProperty("ContactNO", createCaseObj.get(8).toString());
            body.addProperty("InspectionForCustomer",  "True");
            body.addProperty("Branch", createCaseObj.get(10).toString());

           // A null reply from uploadCreateCase, or a reply without a Result key, makes the next
           // line throw, and the method returns null.
           JsonObject jsonObject= uploadCreateCase(body);
            if(!jsonObject.get("Result").isJsonNull()) {
               caseID = jsonObject.get("Result").getAsString();
            }
            // A non-empty Result is the case id, so Result C12 returns C12. A null or empty Result
            // returns an empty string when the reply has an ErrorMessage key; without that key the
            // lookup throws and null is returned.
            if(caseID!=null && !caseID.contentEquals("")){
                 return caseID;
            }else{
                 if(!jsonObject.get("ErrorMessage").isJsonNull()) {
                   String ErrorMessage= jsonObject.get("ErrorMessage").getAsString();
                   return "";
                 }
            }
            return "";

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : ValidateLogin", null, "Error");
        }
        return null;
    }

    /**
     * Returns at once; the outcome arrives later through inboxCallback on Retrofit's callback
     * executor, which is the main thread on Android.
     */
    @Override
    public void fetchInboxDetails(Session inputSession,  final InboxService.InboxCallback inboxCallback) {

        ApiClient apiClient=ApiClient.getInstance();

        InboxDetailsInterface apiService =
                (InboxDetailsInterface) apiClient.createService(InboxDetailsInterface.class);

        // The inbox arrives as a plain string body, and parsing is left to inboxCallback.
        Call<String> call = apiService.getInboxList(inputSession);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response == null) {
                        inboxCallback.onError("No data received.");
                        return;
                    }

                    // body() is null for a non-2xx status, so HTTP errors end here with this
                    // message rather than in onFailure.
                    if (response.body() == null) {
                        inboxCallback.onError("Empty response body received");
                        return;
                    }

                    // A successful reply with an empty string is still reported as an error.
                    if (!response.body().isEmpty()) {
                        inboxCallback.onSuccess(response.body());
                    } else {
                        inboxCallback.onError("Empty details received.");
                    }

                } catch (Exception e) {
                    // An exception raised in this handler is only logged, and no onError call
                    // follows it.
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "FGService : InboxDetails", null, "Error");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On transport failure the user gets a toast and inboxCallback receives the error.
                ToastHelper.showToast(context, t.getMessage());
                lastError = ExceptionFormatter.format(t);
                EvidensFramework.logger.logEvent(lastError, "FGService : InboxDetails", null, "Error");
                inboxCallback.onError(t.getMessage());
            }
        });
    }

    @Override
    public void validateTokenAsync(LoginRequest loginRequest, final InboxService.ReportCallback listener) {

        ApiClient apiClient=ApiClient.getInstance();

        LoginValidationInterface apiService =
                (LoginValidationInterface) apiClient.createService(LoginValidationInterface.class);

        Call<UserDetails> call = apiService.getTokenData(loginRequest);

        call.enqueue(new Callback<UserDetails>() {

            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                // These checks guard the body before getResult is read; a non-2xx status yields a
                // null body and lands on the second check.
                if (response == null) {
                    listener.onError("No data received.");
                    return;
                }

                if (response.body() == null) {
                    listener.onError("Empty body received.");
                    return;
                }

                // The result must be non-null for this comparison. A value that differs only in
                // letter case from addressValidatedTrue still passes, and any other value forwards
                // the server's error message, which may itself be null.
                if (response.body().getResult().equalsIgnoreCase(context.getString(R.string.addressValidatedTrue))) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(response.body().getErrorMessage());
                }

            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * Same flow as validateTokenAsync, but it posts an OtpRequest to the OTP endpoint; transport
     * failures pass the localized message rather than getMessage().
     */
    @Override
    public void validateOtpAsync(OtpRequest otpRequest, final InboxService.ReportCallback listener) {

        ApiClient apiClient=ApiClient.getInstance();
        LoginValidationInterface apiService =
                (LoginValidationInterface) apiClient.createService(LoginValidationInterface.class);

        Call<UserDetails> call = apiService.getValidateOtpData(otpRequest);

        call.enqueue(new Callback<UserDetails>() {

            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                if (response == null) {
                    listener.onError("No data received for OTP.");
                    return;
                }

                if (response.body() == null) {
                    listener.onError("Empty response body.");
                    return;
                }

                if (response.body().getResult().equalsIgnoreCase(context.getString(R.string.addressValidatedTrue))) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(response.body().getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                listener.onError(t.getLocalizedMessage());
            }
        });
    }


    public void setSoapUrl(String soapUrl) {

        this.soapUrl = soapUrl;

    }

    /**
     * The response is not checked: a non-2xx reply has a null body, so branchCallback.onSuccess
     * receives null and must accept it.
     */
    @Override
    public void fetchBranchList(String userName, String imeiNo, final InboxService.BranchListCallback branchCallback) {

        ApiClient apiClient=ApiClient.getInstance();
        BranchListInterface apiService =
                (BranchListInterface) apiClient.createService(BranchListInterface.class);
        // userName and imeiNo go straight into the request, and the branch list comes back as
        // IdValue entries.
        Call<ArrayList<IdValue>> call = apiService.getBranchListResponse(userName,imeiNo);

        call.enqueue(new Callback<ArrayList<IdValue>>() {
            @Override
            public void onResponse(Call<ArrayList<IdValue>> call, Response<ArrayList<IdValue>> response) {

                branchCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<IdValue>> call, Throwable t) {

                branchCallback.onError(t.getMessage());
            }
        });

    }

    /**
     * strLastFetchedTick is passed unchanged as the third request parameter. The success rule
     * matches validateTokenAsync, but here exceptions inside the handler are caught and logged.
     */
    @Override
    public void fetchMakeModelList(String userName, String imeiNo, String strLastFetchedTick,  final InboxService.MakeModelCallback mobModelCallback) {
        ApiClient apiClient=ApiClient.getInstance();

        MakeModelMasterInterface apiService =
                (MakeModelMasterInterface) apiClient.createService(MakeModelMasterInterface.class);
        Call<MakeModelResponse> call = apiService.getMakeModelList(userName, imeiNo, strLastFetchedTick);
        call.enqueue(new Callback<MakeModelResponse>() {
            @Override
            public void onResponse(Call<MakeModelResponse> call, Response<MakeModelResponse> response) {

                // Logs a fixed debug marker for every reply, before any checks.
                Log.d("CheckCase", "DataCheck");

                try {
                    if (response == null) {
                        mobModelCallback.onError("No data received.");
                        return;
                    }

                    if (response.body() == null) {
                        mobModelCallback.onError("Empty response body.");
                        return;
                    }

                    if (response.body().getResult().equalsIgnoreCase(context.getString(R.string.addressValidatedTrue))) {
                        mobModelCallback.onSuccess(response.body());
                    } else {
                        // String.valueOf turns a null error message into the text null instead of
                        // passing null on.
                        mobModelCallback.onError(String.valueOf(response.body().getErrorMessage()));
                    }

                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "FGService : GetUpdatedMakeModelList", null, "Error");
                }

            }

            @Override
            public void onFailure(Call<MakeModelResponse> call, Throwable t) {

                // A transport failure is logged to logcat and passed to mobModelCallback.
                Log.d("msg", "errorforDeltadata");
                mobModelCallback.onError(t.getMessage());
            }
        });

    }
    /**
     * Sends only a MediaUpload description: media type Images, tabIrnNo reused as the FTP path, an
     * empty case id and both uploaded flags set to true.
     */
    @Override
    public boolean uploadMedia(String tabIrnNo, String irNo, String userName, String deviceImei, String filePath, String tokenId) {

        boolean status = false;
        MediaUpload mediaUpload = new MediaUpload();
        mediaUpload.setCaseId("");
        mediaUpload.setIrNo(irNo);
        mediaUpload.setTabIrnNo(tabIrnNo);
        mediaUpload.setMediaType("Images");
        mediaUpload.setFtpPath(tabIrnNo);
        mediaUpload.setImagesUploaded(true);
        mediaUpload.setDeviceImei(deviceImei);
        mediaUpload.setVideoUploaded(true);
        mediaUpload.setTokenId(tokenId);
        mediaUpload.setUserName(userName);
        ServiceResponse uploadResponse;

        try {
            UploadMediaInterface apiService =
                    (UploadMediaInterface) ApiClient.getInstance().createService(UploadMediaInterface.class);

            Call<ServiceResponse> call = apiService.getUploadMediaData(mediaUpload);

            uploadResponse = call.execute().body();

            // True only for a non-null body whose result is non-empty and equals
            // addressValidatedTrue, ignoring case; TextUtils.isEmpty also covers a null result.
            // Exceptions and non-2xx replies leave status false.
            if (uploadResponse!=null && !TextUtils.isEmpty(uploadResponse.getResult()) && (uploadResponse.getResult().equalsIgnoreCase(context.getString(R.string.addressValidatedTrue))))
                status = true;

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : UploadMedia", null, "Error");
        }

        return status;
    }

    /**
     * Returns the raw JSON body, or null for a non-2xx reply or a caught exception; the proxy is
     * built outside the try, so client setup failures propagate.
     */
    @Override
    public JsonObject getInspectionReport(String deviceIMEI, String userName,  String irNo) {
        JsonObject jsonObject;

        ApiClient apiClient=ApiClient.getInstance();

        InspectionReportInterface apiService =
                (InspectionReportInterface) apiClient.createService(InspectionReportInterface.class);

        Call<JsonObject> call = apiService.getInspectionReportData(deviceIMEI, userName, irNo);

        try {

            jsonObject=call.execute().body();

        } catch (Exception e) {

            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : GetInspReport", null, "Error");
            return null;
        }

        return jsonObject;
    }

    /**
     * Gives the Result text when present and an empty string when Result is JSON null. It gives
     * null when the call throws, the body is null or the reply lacks a Result key.
     */
    public String resendCustomerLink(String irNo){
        String value="";
        ApiClient apiClient=ApiClient.getInstance();
        ResendCustomerLinkInterface apiService =
                (ResendCustomerLinkInterface) apiClient.createService(ResendCustomerLinkInterface.class);

        Call<JsonObject> call = apiService.getResendCustomerLinkData(irNo);


        try {

            JsonObject jsonObject=call.execute().body();
            if(!jsonObject.get("Result").isJsonNull()) {
                value = jsonObject.get("Result").getAsString();
            }


        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FGService : ResendCustomerlink", null, "Error");
            return null;
        }

        return value;
    }
    /**
     * Same handling as validateTokenAsync, but it calls the login-validation endpoint through
     * getValidateLoginData.
     */
    @Override
    public void validateLoginAsync(LoginRequest loginRequest, final InboxService.ReportCallback listener) {

        ApiClient apiClient=ApiClient.getInstance();
        LoginValidationInterface apiService =
                (LoginValidationInterface) apiClient.createService(LoginValidationInterface.class);

        Call<UserDetails> call = apiService.getValidateLoginData(loginRequest);

        call.enqueue(new Callback<UserDetails>() {

            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                if (response == null) {
                    listener.onError("No data received.");
                    return;
                }

                if (response.body() == null) {
                    listener.onError("Empty response body.");
                    return;
                }

                if (response.body().getResult().equalsIgnoreCase(context.getString(R.string.addressValidatedTrue))) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(response.body().getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                listener.onError(t.getLocalizedMessage());
            }
        });
    }
/**
 * Mirrors resendCustomerLink against the getResendCustomerLinkWithoutSMSEMAILData endpoint, with
 * the same value, empty-string and null outcomes.
 */
@Override
public String resendCustomerLinkWithoutSms(String irNo){
    String value="";
    ApiClient apiClient=ApiClient.getInstance();
    ResendCustomerLinkInterface apiService =
            (ResendCustomerLinkInterface) apiClient.createService(ResendCustomerLinkInterface.class);

    Call<JsonObject> call = apiService.getResendCustomerLinkWithoutSMSEMAILData(irNo);

    try {

        JsonObject jsonObject=call.execute().body();
        if(!jsonObject.get("Result").isJsonNull()) {
            value = jsonObject.get("Result").getAsString();
        }
    } catch (Exception e) {
        lastError = ExceptionFormatter.format(e);
        EvidensFramework.logger.logEvent(lastError, "FGService : ResendLinkWithousSms", null, "Error");
        return null;
    }

    return value;
}

}
