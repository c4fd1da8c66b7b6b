// Stand-in for xUtils3's org.xutils.DbManager: stores entities in an SQLite database, one table per
// @Table class, one column per @Column field (int, long, boolean, double or String).
package org.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DbManager {
    private final SQLiteDatabase db;

    /**
     * In xUtils3, DbManager is an interface obtained from x.getDb with a DaoConfig; this stub is a
     * concrete class that opens the database directly by name.
     */
    public DbManager(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /** Inserts the entity, creating its table first if missing. An autoGen id is left to SQLite. */
    public void save(Object entity) throws DbException {
        createTable(entity.getClass());
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : columns(entity.getClass())) {
                Column column = field.getAnnotation(Column.class);
                if (!column.isId() || !column.autoGen()) {
                    names.add(quote(column.name()));
                    values.add(field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        db.execSQL("INSERT INTO " + table(entity.getClass()) + " (" + TextUtils.join(", ", names)
                + ") VALUES (" + TextUtils.join(", ", Collections.nCopies(names.size(), "?")) + ")", values.toArray());
    }

    /** Writes the named columns of the entity to the row with the entity's id. */
    public void update(Object entity, String... columnNames) throws DbException {
        List<String> sets = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        Field id = null;
        try {
            for (Field field : columns(entity.getClass())) {
                Column column = field.getAnnotation(Column.class);
                if (column.isId()) {
                    id = field;
                } else if (Arrays.asList(columnNames).contains(column.name())) {
                    sets.add(quote(column.name()) + " = ?");
                    values.add(field.get(entity));
                }
            }
            values.add(id.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        db.execSQL("UPDATE " + table(entity.getClass()) + " SET " + TextUtils.join(", ", sets)
                + " WHERE " + quote(id.getAnnotation(Column.class).name()) + " = ?", values.toArray());
    }

    public void dropTable(Class<?> entityType) throws DbException {
        db.execSQL("DROP TABLE IF EXISTS " + table(entityType));
    }

    /** The first row of the entity's table as a new instance, or null when there is none. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        // Creating the missing table makes "no table" read as "no row".
        createTable(entityType);
        Cursor cursor = db.rawQuery("SELECT * FROM " + table(entityType) + " LIMIT 1", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T entity = entityType.newInstance();
            for (Field field : columns(entityType)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(entity, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(entity, cursor.getLong(index));
                } else if (type == boolean.class) {
                    field.setBoolean(entity, cursor.getInt(index) != 0);
                } else if (type == double.class) {
                    field.setDouble(entity, cursor.getDouble(index));
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    private void createTable(Class<?> entityType) {
        List<String> defs = new ArrayList<>();
        for (Field field : columns(entityType)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> type = field.getType();
            String def = quote(column.name()) + (type == String.class ? " TEXT"
                    : type == double.class ? " REAL" : " INTEGER");
            if (column.isId()) {
                def += column.autoGen() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
            }
            defs.add(def);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(entityType) + " (" + TextUtils.join(", ", defs) + ")");
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            if (field.getAnnotation(Column.class) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String table(Class<?> entityType) {
        return quote(entityType.getAnnotation(Table.class).name());
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
