/*
 * Retrofit GET declaration for incremental make/model data. The three arguments go out as the
 * query parameters UserName, DeviceIMEI and LastFetchedTick.
 */
package com.FensaLio.WebServices.Service1.services;

import com.FensaLio.WebServices.Service1.model.MakeModelResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Make/model master rows changed since the last fetched tick.
 */
public interface MakeModelMasterInterface {

    @GET("api/MakeModelList")
    Call<MakeModelResponse> getMakeModelList(@Query("UserName") String userName, @Query("DeviceIMEI") String imeiNo, @Query("LastFetchedTick") String lastFetchedTick);
}
