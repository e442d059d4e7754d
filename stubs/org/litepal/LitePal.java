/* Stand-in for LitePal, which no registry here serves: one SQLite table per model class, a TEXT column per String field. */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps one writable SQLite database in a static field set by use, which must run before any other
 * method; each query first creates the model's table if absent. Only non-static String fields
 * become columns, unlike LitePal, which also stores numeric, boolean and date fields.
 */
public class LitePal {
    private static SQLiteDatabase database;

    public static void use(Context context, String name, int version) {
        database = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static int deleteAll(Class<?> modelClass) {
        return database.delete(table(modelClass), null, null);
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        try {
            for (T model : models) {
                ContentValues values = new ContentValues();
                for (Field field : columns(model.getClass())) {
                    values.put(field.getName(), (String) field.get(model));
                }
                database.insertOrThrow(table(model.getClass()), null, values);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The earliest stored row, or null. */
    public static <T> T findFirst(Class<T> modelClass) {
        try (Cursor cursor = database.query(table(modelClass), null, null, null, null, null, "id", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : columns(modelClass)) {
                field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String table(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(" TEXT");
        }
        database.execSQL(sql.append(")").toString());
        return modelClass.getSimpleName();
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}
