package com.FensaLio.WebServices.Service1.services;

import com.FensaLio.WebServices.Service1.model.MediaUpload;
import com.FensaLio.WebServices.Service1.model.ServiceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Tells the server a case's media has been uploaded.
 */
public interface UploadMediaInterface {

    @POST("api/UploadMedia")
    Call<ServiceResponse> getUploadMediaData(@Body MediaUpload mediaUpload);
}
