// Stand-in for LitePal's org.litepal.crud.DataSupport: the base of the mapped models. Each model
// is one table (its class name) with an "id" key and a column per field; values go in as "?" args.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    /** The row id; 0 until the object is saved. */
    private long id;

    /** Inserts the object, or updates its row when it was saved before. */
    public synchronized boolean save() {
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.getDatabase();
            saveIn(db);
            // This always returns true, and a failed insert throws out of insertOrThrow instead;
            // LitePal's save() catches the failure and returns false.
            return true;
        }
    }

    private void saveIn(SQLiteDatabase db) {
        String table = tableName(getClass());
        ContentValues values = toValues(this);
        if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        long rowId = db.insertOrThrow(table, null, values);
        setBaseId(this, rowId);
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.getDatabase();
            db.beginTransaction();
            try {
                for (T model : collection) {
                    ((DataSupport) model).saveIn(db);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery().select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = new ClusterQuery().where("id = ?", String.valueOf(id)).find(modelClass);
        return found.isEmpty() ? null : found.get(0);
    }

    /** All rows of the model, or those with the given ids, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        ClusterQuery query = new ClusterQuery().order("id asc");
        if (ids != null && ids.length > 0) {
            String[] conditions = new String[ids.length + 1];
            StringBuilder sql = new StringBuilder("id in (");
            for (int i = 0; i < ids.length; i++) {
                sql.append(i == 0 ? "?" : ", ?");
                conditions[i + 1] = String.valueOf(ids[i]);
            }
            conditions[0] = sql.append(")").toString();
            query.where(conditions);
        }
        return query.find(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> found = new ClusterQuery().order("id desc").limit(1).find(modelClass);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Only the one row is removed here, while LitePal's delete also clears the rows of models
     * associated with it.
     */
    public static int delete(Class<?> modelClass, long id) {
        synchronized (Connector.LOCK) {
            return Connector.getDatabase().delete(tableName(modelClass), "id = ?",
                    new String[]{String.valueOf(id)});
        }
    }

    /** Deletes the rows matching the conditions (SQL with "?", then its values), or all rows. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = ClusterQuery.argsOf(conditions);
        }
        synchronized (Connector.LOCK) {
            return Connector.getDatabase().delete(tableName(modelClass), where, args);
        }
    }

    // ---- mapping, shared with Connector and ClusterQuery ----

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    /** SQLite type of a field type, or null when the type is not stored. */
    public static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
    }

    /** The stored fields of a model: its own and its superclasses' below DataSupport, but "id". */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Fields whose type has no column type, such as other models or lists of them, are
                // skipped and never stored here, whereas LitePal maps such fields as associations
                // between tables.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || columnType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** A field named "id" that a model declares itself; it mirrors the row id. */
    private static Field ownIdField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static void setBaseId(Object model, long rowId) {
        if (model instanceof DataSupport) {
            ((DataSupport) model).id = rowId;
        }
        Field own = ownIdField(model.getClass());
        if (own != null) {
            try {
                Class<?> t = own.getType();
                if (t == int.class || t == Integer.class) {
                    own.set(model, (int) rowId);
                } else if (t == long.class || t == Long.class) {
                    own.set(model, rowId);
                } else if (t == String.class) {
                    own.set(model, String.valueOf(rowId));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(model.getClass())) {
                String name = f.getName();
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Date) {
                    values.put(name, ((Date) v).getTime());
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                    values.put(name, ((Number) v).intValue());
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Builds a model object from the current row, setting the fields the cursor holds. */
    static <T> T fromCursor(Class<T> modelClass, List<Field> fields, Cursor cursor) {
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            int idIndex = cursor.getColumnIndex("id");
            if (idIndex >= 0) {
                setBaseId(model, cursor.getLong(idIndex));
            }
            for (Field f : fields) {
                int i = columnIndex(cursor, f.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) cursor.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(i));
                } else if (t == Date.class) {
                    f.set(model, new Date(cursor.getLong(i)));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(i);
                    if (s.length() > 0) {
                        f.set(model, s.charAt(0));
                    }
                } else {
                    f.set(model, cursor.getString(i));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException("cannot build " + modelClass.getName(), e);
        }
    }

    private static int columnIndex(Cursor cursor, String name) {
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
