/*
 * Checks that every SQL template in sql.xml runs on the bundled database once LoginPageActivity's
 * private checkDatabase has run on a bare activity. It reads the template names from the raw XML
 * and loads each string through the app's resources. It fills every format slot and each ? with
 * the same sample value, then executes the query, so a bad template fails the test by throwing.
 */
package com.evroro.dmsapollo.database;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evroro.dmsapollo.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs every SQL template of res/values/sql.xml on the bundled database, after
 * LoginPageActivity.checkDatabase() has added its tables and columns. A value slot written '%s'
 * gets a bare sample value, a bare %s a quoted one, and each ? a bound one.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlTemplatesTest {

    @Test
    public void everyTemplateRunsOnTheBundledSchema() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = Database.initDatabase(context, "dmsapollo.db");
        LoginPageActivity activity = new LoginPageActivity();
        activity.database = database;
        Method checkDatabase = LoginPageActivity.class.getDeclaredMethod("checkDatabase");
        checkDatabase.setAccessible(true);
        checkDatabase.invoke(activity);

        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/sql.xml")), "UTF-8");
        Matcher names = Pattern.compile("<string name=\"(\\w+)\"").matcher(xml);
        // Group 1 is an optional opening quote; group 2 is an optional explicit argument index, as
        // in %2$s.
        Pattern slot = Pattern.compile("('?)%(?:(\\d+)\\$)?s");
        int count = 0;
        while (names.find()) {
            String sql = context.getString(context.getResources()
                    .getIdentifier(names.group(1), "string", context.getPackageName()));
            List<String> args = new ArrayList<>();
            Matcher m = slot.matcher(sql);
            int next = 0;
            while (m.find()) {
                // An explicit index is 1-based, so %2$s fills args[1]; plain slots take the next
                // sequential index, which explicit ones do not advance.
                int i = m.group(2) != null ? Integer.parseInt(m.group(2)) - 1 : next++;
                while (args.size() <= i) args.add(null);
                // A slot already written '%s' gets the bare value and a bare %s gets a quoted one,
                // so either way one SQL string literal results.
                args.set(i, m.group(1).isEmpty() ? "'2024-05-06'" : "2024-05-06");
            }
            // Templates without slots skip String.format, so any other % in them is left alone.
            String query = args.isEmpty() ? sql : String.format(sql, args.toArray());
            // Counts the ? marks by the length lost when they are removed: "a = ? AND b = ?" gives
            // 2 bind values.
            String[] bind = new String[query.length() - query.replace("?", "").length()];
            Arrays.fill(bind, "2024-05-06");
            Cursor cursor = database.rawQuery(query, bind);
            // Reading the count makes the query actually run.
            cursor.getCount();
            cursor.close();
            count++;
        }
        // Fails if the name pattern matched almost nothing, which would otherwise pass with no
        // template run.
        assertTrue(count >= 90);
    }
}
