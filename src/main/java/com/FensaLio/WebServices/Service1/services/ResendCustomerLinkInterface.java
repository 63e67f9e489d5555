package com.FensaLio.WebServices.Service1.services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Sends the customer's self-inspection link again, with or without SMS and e-mail.
 */
public interface ResendCustomerLinkInterface {

    @GET("api/ResendCustomerLink")
    Call<JsonObject> getResendCustomerLinkData(@Query("IRNo") String irNo);

    @GET("api/ResendCustomerLinkWithoutSMSEMAIL")
    Call<JsonObject> getResendCustomerLinkWithoutSMSEMAILData(@Query("IRNo") String irNo);
}
