package com.dorridex.generali.utils;

import android.content.Context;

import com.dorridex.generali.R;

public class AppFolderHelper {
    String appFolder;
    private static Context context;
    public static AppFolderHelper instance;

    private AppFolderHelper() {
        appFolder = context.getString(R.string.appfolder);
    }

    public static AppFolderHelper getInstance(Context context) {
        AppFolderHelper.context = context;
        if (instance == null) {
            instance = new AppFolderHelper();
        }
        return instance;
    }

    public void logEvent(String param, String param1, String param2, String param3) {
    }

    public void logEventDetailed(String param, String param1, String param2, String param3, String param4) {
    }
}
