/*
 * Downloads the vehicle make/model master data in steps. update reads the user name and the stored
 * tick from preferences and asks the service for the rows since that tick. The success callback
 * turns each returned MakeModel into one ContentValues row and writes the batch. When the write
 * succeeds, it stores the server's updated date as the new tick and shows a toast. Service errors
 * appear as a toast, while exceptions are only logged.
 */
package com.dorridex.generali.utils;

import android.content.ContentValues;
import android.content.Context;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.model.MakeModel;
import com.FensaLio.WebServices.Service1.model.MakeModelResponse;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.helper.ToastHelper;

import java.util.ArrayList;

/**
 * Master-data update started from the drawer's update item: fetches the make/model rows changed
 * since the last fetch and writes them into the vehicle master table.
 */
public class AppUpdater {
    /**
     * Used for the preference keys and inside both callbacks, so it has to still be usable when
     * the service answers.
     */
    private Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * The tick sent is the one the server answered with the last successful update ("0" before the
     * first one), so that only rows changed since are fetched. It is stored only after the rows are
     * written.
     */
    public void update() {
        try {
            String userName = (String) EvidensFramework.preferences.getValue(context.getString(R.string.username), 3);
            // String concatenation turns the stored number into the text the service call takes.
            String lastFetchedTick = "" + EvidensFramework.preferences.getValue(context.getString(R.string.lastFetchedTick), 5);

            new EvidensServiceImpl(context).fetchMakeModelList(userName, DeviceInformation.deviceId, lastFetchedTick, new InboxService.MakeModelCallback() {
                @Override
                public void onSuccess(MakeModelResponse response) {
                    // One row per MakeModel in response order, each filling the same 15 vehicle
                    // master columns.
                    ArrayList<ContentValues> values = new ArrayList<>();
                    for (MakeModel makeModel : response.getMakeModels()) {
                        ContentValues value = new ContentValues();
                        value.put(DbSchema.vehicleMasterMakeModelId, makeModel.getMakeModelId());
                        value.put(DbSchema.vehicleMasterItemId, makeModel.getItemItem());
                        value.put(DbSchema.vehicleMasterValidFlag, makeModel.getValidFlag());
                        value.put(DbSchema.vehicleMasterShortDesc, makeModel.getShortDesc());
                        value.put(DbSchema.vehicleMasterLongDesc, makeModel.getLongDesc());
                        value.put(DbSchema.vehicleMasterMakeModelDesc, makeModel.getMmDesc());
                        value.put(DbSchema.vehicleMasterSeats, makeModel.getNoSeat());
                        value.put(DbSchema.vehicleMasterGroup, makeModel.getVehGroup());
                        value.put(DbSchema.vehicleMasterCapacity, makeModel.getZCapacity());
                        value.put(DbSchema.vehicleMasterBody, makeModel.getZVehBody());
                        value.put(DbSchema.vehicleMasterSubmodel, makeModel.getVhSubmodel());
                        value.put(DbSchema.vehicleMasterMakeModel, makeModel.getZMakeModel());
                        value.put(DbSchema.vehicleMasterModifiedDateTime, makeModel.getModDateTime());
                        value.put(DbSchema.vehicleMasterRiskType, makeModel.getRiskType());
                        value.put(DbSchema.vehicleMasterActionTaken, makeModel.getActionCode());
                        values.add(value);
                    }
                    try {
                        // insertRowsWithFields receives both the built rows and the original list.
                        // The tick only moves when it reports success, so after a failed write the
                        // old tick is sent again and the same rows are fetched next time.
                        if (new DatabaseQueries(context).insertRowsWithFields(DbSchema.vehicleMasterTable, values, response.getMakeModels())) {
                            // getUpdatedDate has to parse as a long. A non-numeric value throws
                            // here after the rows are written; the error is logged, the tick stays
                            // and no toast is shown.
                            EvidensFramework.preferences.putValue(context.getString(R.string.lastFetchedTick), Long.parseLong(response.getUpdatedDate()), 5);
                            ToastHelper.showToast(context, context.getString(R.string.update_successful));
                        } else {
                            ToastHelper.showToast(context, context.getString(R.string.update_unsuccessful));
                        }
                    } catch (Exception e) {
                        EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "AppUpdater : onSuccess", null, "Error");
                    }
                }

                @Override
                public void onError(String error) {
                    // The service's error text is shown as it is; nothing is written and the tick
                    // stays.
                    ToastHelper.showToast(context, error);
                }
            });
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "AppUpdater : update", null, "Error");
        }
    }
}
