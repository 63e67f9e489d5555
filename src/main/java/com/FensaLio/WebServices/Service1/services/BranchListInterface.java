package com.FensaLio.WebServices.Service1.services;

import com.dorridex.generali.model.IdValue;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The branches the user may pick when creating a case.
 */
public interface BranchListInterface {

    @GET("api/BranchList")
    Call<ArrayList<IdValue>> getBranchListResponse(@Query("UserName") String userName, @Query("DeviceIMEI") String imeiNo);
}
