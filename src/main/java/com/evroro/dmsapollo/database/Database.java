/*
 * Opens the named SQLite database, first copying a file of the same name out of the app's assets
 * into the app's databases directory when no such file exists yet. Once a copy is in place, later
 * calls open it as it is, so a newer asset never replaces it.
 */
package com.evroro.dmsapollo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Database {
    public static SQLiteDatabase initDatabase(Context context, String nameDatabase) {
        // This is the location openOrCreateDatabase uses for a bare name, so the exists check and
        // the copy both target the file that is opened at the end.
        String path = context.getApplicationInfo().dataDir + "/databases/" + nameDatabase;
        File file = new File(path);
        try {
            // Copy the bundled database from assets on first use
            if (!file.exists()) {
                // Throws IOException when the asset is missing; the catch below removes any partial
                // copy and rethrows, so no empty database is created instead.
                InputStream inputStream = context.getAssets().open(nameDatabase);
                File folder = new File(context.getApplicationInfo().dataDir + "/databases/");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                FileOutputStream outputStream = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop. Each write passes only
                // the size bytes just read, so a short final chunk is not padded with stale buffer
                // bytes.
                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }
                outputStream.flush();
                outputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            file.delete();
            throw new RuntimeException(ex);
        }
        SQLiteDatabase database = context.openOrCreateDatabase(nameDatabase, Context.MODE_PRIVATE, null);
        return database;
    }
}
