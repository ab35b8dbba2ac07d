// Stand-in for LitePal's org.litepal.crud.ClusterQuery: the chained query that DataSupport.select /
// where start (columns, conditions with "?" values, order, limit, offset, find and aggregates).
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterQuery {

    private String[] columns;
    private String whereClause;
    private String[] whereArgs;
    private String orderBy;
    private String limit;
    private String offset;

    ClusterQuery() {
    }

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /** The first condition is SQL with "?" marks, the others are the values for them. */
    public ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            whereClause = conditions[0];
            whereArgs = argsOf(conditions);
        }
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<Field> fields = DataSupport.columnFields(modelClass);
        String[] projection = null;
        if (columns != null && columns.length > 0) {
            Set<String> cols = new LinkedHashSet<String>();
            cols.add("id");
            for (String c : columns) {
                if (!c.equalsIgnoreCase("id")) {
                    cols.add(c);
                }
            }
            projection = cols.toArray(new String[cols.size()]);
        }
        String limitClause = null;
        if (limit != null || offset != null) {
            limitClause = (offset != null ? offset + "," : "") + (limit != null ? limit : "-1");
        }
        List<T> result = new ArrayList<T>();
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.getDatabase();
            Cursor cursor = db.query(DataSupport.tableName(modelClass), projection, whereClause, whereArgs,
                    null, null, orderBy, limitClause);
            try {
                while (cursor.moveToNext()) {
                    result.add(DataSupport.fromCursor(modelClass, fields, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /** Average of a column over the matching rows; 0 when none match. */
    public double average(Class<?> modelClass, String column) {
        Double value = aggregate(modelClass, "avg(" + column + ")", Double.class);
        return value == null ? 0 : value;
    }

    /** Largest value of a column, read as the given type; null (String) or 0 when no row matches. */
    public <T> T max(Class<?> modelClass, String column, Class<T> columnType) {
        return aggregateOf(modelClass, "max", column, columnType);
    }

    /** Smallest value of a column, read as the given type; null (String) or 0 when no row matches. */
    public <T> T min(Class<?> modelClass, String column, Class<T> columnType) {
        return aggregateOf(modelClass, "min", column, columnType);
    }

    private <T> T aggregateOf(Class<?> modelClass, String function, String column, Class<T> columnType) {
        // Numbers kept as text (e.g. "23.5") compare as numbers when a number is asked for.
        String expr = columnType == String.class ? column : "CAST(" + column + " AS REAL)";
        // This stub casts the column to REAL for every non-String type. LitePal passes the column
        // unchanged to max or min.
        return aggregate(modelClass, function + "(" + expr + ")", columnType);
    }

    @SuppressWarnings("unchecked")
    private <T> T aggregate(Class<?> modelClass, String expression, Class<T> type) {
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.getDatabase();
            Cursor cursor = db.query(DataSupport.tableName(modelClass), new String[]{expression},
                    whereClause, whereArgs, null, null, null);
            try {
                boolean empty = !cursor.moveToFirst() || cursor.isNull(0);
                Object value;
                if (type == int.class || type == Integer.class) {
                    value = empty ? 0 : cursor.getInt(0);
                } else if (type == long.class || type == Long.class) {
                    value = empty ? 0L : cursor.getLong(0);
                } else if (type == float.class || type == Float.class) {
                    value = empty ? 0f : cursor.getFloat(0);
                } else if (type == double.class || type == Double.class) {
                    value = empty ? 0d : cursor.getDouble(0);
                } else {
                    value = empty ? null : cursor.getString(0);
                }
                return (T) value;
            } finally {
                cursor.close();
            }
        }
    }

    static String[] argsOf(String[] conditions) {
        if (conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
