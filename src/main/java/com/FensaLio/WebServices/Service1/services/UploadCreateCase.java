package com.FensaLio.WebServices.Service1.services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Creates a customer case; the answer's Result is the new case id.
 */
public interface UploadCreateCase {

    @POST("api/CreateCase")
    Call<JsonObject> getCaseResponseData(@Body JsonObject caseRequest);
}
