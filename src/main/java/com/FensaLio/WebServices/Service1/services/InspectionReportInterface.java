package com.FensaLio.WebServices.Service1.services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The inspection report of a case; the answer's Report is the PDF in base64.
 */
public interface InspectionReportInterface {

    @GET("api/InspectionReport")
    Call<JsonObject> getInspectionReportData(@Query("DeviceIMEI") String deviceIMEI, @Query("UserName") String userName, @Query("IRNo") String irNo);
}
