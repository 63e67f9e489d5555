/*
 * Retrofit declarations for the three POST calls that authenticate a user. Each maps its response
 * body to UserDetails, so callers read the same fields whichever step answered.
 */
package com.FensaLio.WebServices.Service1.services;

import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.OtpRequest;
import com.dorridex.generali.model.UserDetails;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Login, OTP and token calls; each answers with the user's details.
 */
public interface LoginValidationInterface {

    @POST("api/GetToken")
    Call<UserDetails> getTokenData(@Body LoginRequest loginRequest);

    @POST("api/ValidateOTP")
    Call<UserDetails> getValidateOtpData(@Body OtpRequest otpRequest);

    @POST("api/ValidateLogin")
    Call<UserDetails> getValidateLoginData(@Body LoginRequest loginRequest);
}
