package com.FensaLio.WebServices.Service1.services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Uploads the answers of an inspection form.
 */
public interface UploadResponseInterface {

    @POST("api/UploadResponse")
    Call<JsonObject> getUploadResponseData(@Body JsonObject caseResponse);
}
