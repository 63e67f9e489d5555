package com.FensaLio.WebServices.Service1.services;

import com.dorridex.generali.model.Session;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The user's inbox; the answer is the inbox JSON as one JSON string.
 */
public interface InboxDetailsInterface {

    @POST("api/InboxDetails")
    Call<String> getInboxList(@Body Session session);
}
