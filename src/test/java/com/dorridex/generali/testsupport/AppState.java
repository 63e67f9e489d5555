package com.dorridex.generali.testsupport;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for all tests, so the app's process-wide singletons would
 * outlive the application of one test. On a phone each start is a new process: reset() (call it in
 * each test class's @After) puts them back to that state, so the next test's EvidensFramework
 * .onCreate builds them anew for its own application.
 */
public final class AppState {
    private static final String[][] SINGLETONS = {
            {"com.dorridex.generali.PreferenceHelper", "instance"},
            {"com.example.database.AppDatabase", "database", "instance"},
            {"com.example.database.DatabaseManager", "database"},
            {"com.dorridex.generali.helper.StorageHelper", "instance"},
            {"com.dorridex.generali.utils.AppFolderHelper", "instance"},
            {"com.dorridex.generali.connection.LocationHelper", "instance"},
            {"com.dorridex.generali.database.MarkingDbTransaction", "instance"},
            {"com.FensaLio.WebServices.Service1.ApiClient", "retrofit"},
            {"com.dorridex.generali.model.AppStatus", "instance"},
            {"com.dorridex.generali.model.DrawingState", "instance"},
            {"com.dorridex.generali.model.ShapeEditor", "instance"},
    };

    private AppState() {
    }

    public static void reset() {
        for (String[] singleton : SINGLETONS) {
            for (int i = 1; i < singleton.length; i++) {
                try {
                    Field field = Class.forName(singleton[0]).getDeclaredField(singleton[i]);
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof SQLiteDatabase && ((SQLiteDatabase) value).isOpen()) {
                        ((SQLiteDatabase) value).close();
                    }
                    field.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(singleton[0] + "." + singleton[i], e);
                }
            }
        }
    }
}
