package com.dorridex.generali.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.XlsReadHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Rest12ScratchTest {
    @After public void resetApp() { com.dorridex.generali.testsupport.AppState.reset(); }

    @Test
    public void tabHolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try (InputStream xls = new FileInputStream("stubs/server/data/surveys/Motor Inspection.xls")) {
            new XlsReadHelper(app).readExcelFile(xls);
        }
        ContentValues selected = new ContentValues();
        selected.put(DbSchema.surveyName, "Motor Inspection");
        selected.put(DbSchema.surveyIsSelected, true);
        new DatabaseQueries(app).updateSurvey(selected);
        EvidensFramework.preferences.putValue(app.getString(R.string.uniqueIdentifier), "EV0001", 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.caseStatus), "inbox", 3);
        DatabaseQueries q = new DatabaseQueries(app);
        int id = q.getSurveyId();
        System.out.println("SURVEY " + id);
        for (String sql : new String[]{"SELECT * FROM survey", "SELECT secFormid, secType, secissub, isHeader, count(*) FROM " + DbSchema.sectionMasterTable + " GROUP BY 1,2,3,4"}) {
            android.database.Cursor c = com.example.database.AppDatabase.query(sql);
            while (c.moveToNext()) { StringBuilder b = new StringBuilder("ROW "); for (int k = 0; k < c.getColumnCount(); k++) b.append(c.getColumnName(k)).append('=').append(c.getString(k)).append(' '); System.out.println(b); }
        }
        for (String t : new String[]{"", "Simple", "TW", "Commercial"}) {
            java.util.List<?> l = q.getSectionForFormId(id, t);
            System.out.println("TYPE '" + t + "' -> " + (l == null ? null : l.size()));
        }
        TabFragmentHolder a = Robolectric.buildActivity(TabFragmentHolder.class).setup().get();
        for (int i = 0; i < 60 && TabFragmentHolder.pager.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); }
        System.out.println("ADAPTER " + TabFragmentHolder.pager.getAdapter() + " count " + (TabFragmentHolder.pager.getAdapter() == null ? -1 : TabFragmentHolder.pager.getAdapter().getCount()));
        System.out.println("PAGES " + TabFragmentHolder.pagerAdapter.pages.size());
        print(a.getWindow().getDecorView(), "");
    }

    static void print(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(ind + v.getClass().getSimpleName() + (v.getTag() != null ? " tag=" + v.getTag() : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
