package com.FensaLio.WebServices.Service1.services;

import com.FensaLio.WebServices.Service1.model.AuthInfo;
import com.FensaLio.WebServices.Service1.model.ServiceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Asks the server to process the evidence of a submitted case.
 */
public interface ProcessEvidenceCaseInterface {

    @POST("api/ProcessEvidenceCase")
    Call<ServiceResponse> getProcessEvidenceCaseData(@Body AuthInfo authInfo);
}
