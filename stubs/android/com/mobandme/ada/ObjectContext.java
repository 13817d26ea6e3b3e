// Replacement for the Ada framework's ObjectContext: one SQLite database whose tables are made
// from the @Table/@TableField annotations of the sets built on it; a new version drops them.
package com.mobandme.ada;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ObjectContext {
    private final SQLiteOpenHelper helper;
    private final List<String> dropped = new ArrayList<String>();
    private boolean upgraded;

    public ObjectContext(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgraded = true;
            }
        };
    }

    SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (field.isAnnotationPresent(TableField.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
        return fields;
    }

    void createTable(Class<?> type) {
        SQLiteDatabase db = db();
        String table = table(type);
        if (upgraded && !dropped.contains(table)) {
            dropped.add(table);
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(type)) {
            int datatype = field.getAnnotation(TableField.class).datatype();
            sql.append(", \"").append(field.getAnnotation(TableField.class).name()).append("\" ")
                    .append(datatype == 2 ? "INTEGER" : datatype == 4 ? "REAL" : "TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }
}
