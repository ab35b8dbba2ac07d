// Stand-in for LitePal's org.litepal.tablemanager.Connector: opens the database named in
// assets/litepal.xml and creates (or adds columns to) one table per mapped model.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Connector {

    /** All database work of the stand-in runs under this lock. */
    public static final Object LOCK = new Object();

    private static Helper sHelper;

    private static class Helper extends SQLiteOpenHelper {
        final Context context;
        final List<Class<?>> mappings;

        Helper(Context context, String name, int version, List<Class<?>> mappings) {
            super(context, name, null, version);
            this.context = context;
            this.mappings = mappings;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db, mappings);
        }

        /**
         * A version bump here only creates missing tables and adds missing columns, while
         * LitePal's upgrade also drops the tables of removed mappings and the columns of removed
         * fields.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db, mappings);
        }
    }

    /** Opens (creating or upgrading the tables when needed) the database of the app. */
    public static SQLiteDatabase getDatabase() {
        synchronized (LOCK) {
            Context context = LitePalApplication.getContext();
            if (sHelper == null || sHelper.context != context) {
                if (sHelper != null) {
                    sHelper.close();
                }
                sHelper = openHelper(context);
            }
            return sHelper.getWritableDatabase();
        }
    }

    private static Helper openHelper(Context context) {
        String dbName = "litepal.db";
        int version = 1;
        List<Class<?>> mappings = new ArrayList<Class<?>>();
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                    if (ev != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("dbname".equals(tag)) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(tag)) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(tag)) {
                        mappings.add(Class.forName(parser.getAttributeValue(null, "class")));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml could not be read", e);
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        return new Helper(context, dbName, version, mappings);
    }

    private static void createTables(SQLiteDatabase db, List<Class<?>> mappings) {
        for (Class<?> model : mappings) {
            String table = DataSupport.tableName(model);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> present = new HashSet<String>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (c.moveToNext()) {
                    present.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
                }
            } finally {
                c.close();
            }
            for (Field f : DataSupport.columnFields(model)) {
                if (!present.contains(f.getName().toLowerCase(Locale.US))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " "
                            + DataSupport.columnType(f.getType()));
                }
            }
        }
    }
}
