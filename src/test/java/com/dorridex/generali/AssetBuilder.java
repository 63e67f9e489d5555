package com.dorridex.generali;

import android.app.Application;
import android.os.Environment;

import com.dorridex.generali.helper.XlsReadHelper;
import com.example.database.AppDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Builds the database asset (`mvn test -Passet`, run by build/make-schema-db.sh after it writes the
 * schema): a fresh app copies the schema-only asset, XlsReadHelper imports the sample survey into it
 * as DownloadNewExcelTask does after a download, and the database file is copied over the asset, so
 * that a fresh install holds the forms of the survey EvidensFramework selects on first start.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetBuilder {

    @Test
    public void build() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (InputStream xls = new FileInputStream("stubs/server/data/surveys/"
                + app.getString(R.string.surveyNameDownloaded) + ".xls")) {
            new XlsReadHelper(app).readExcelFile(xls);
        }
        AppDatabase.getInstance().close();
        File asset = new File("src/main/assets", app.getString(R.string.dbname));
        Files.write(asset.toPath(), Files.readAllBytes(app.getDatabasePath(app.getString(R.string.dbname)).toPath()));
        System.out.println("wrote " + asset);
    }
}
