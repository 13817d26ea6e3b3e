// Replacement for the Ada framework's ObjectSet: a list of entities of one class; fill and search
// read rows, save writes added and changed entities and deletes removed ones.
package com.mobandme.ada;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobandme.ada.annotations.TableField;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ObjectSet<T extends Entity> extends ArrayList<T> {
    private final Class<T> type;
    private final ObjectContext context;
    private final List<T> removed = new ArrayList<T>();

    public ObjectSet(Class<T> type, ObjectContext context) {
        this.type = type;
        this.context = context;
        context.createTable(type);
    }

    public void fill() throws AdaFrameworkException {
        clear();
        removed.clear();
        addAll(search(false, null, null, null, null, null, null, null));
    }

    public List<T> search(boolean distinct, String where, String[] whereArgs, String orderBy,
                          String groupBy, String having, Integer offset, Integer limit) throws AdaFrameworkException {
        List<T> result = new ArrayList<T>();
        String range = limit == null ? null : (offset == null ? "" : offset + ",") + limit;
        try (Cursor cursor = context.db().query(distinct, ObjectContext.table(type), null, where,
                whereArgs, groupBy, having, orderBy, range)) {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                entity.ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
                for (Field field : ObjectContext.fields(type)) {
                    int column = cursor.getColumnIndexOrThrow(field.getAnnotation(TableField.class).name());
                    Class<?> t = field.getType();
                    if (cursor.isNull(column)) continue;
                    if (t == int.class || t == Integer.class) field.set(entity, cursor.getInt(column));
                    else if (t == long.class || t == Long.class) field.set(entity, cursor.getLong(column));
                    else if (t == double.class || t == Double.class) field.set(entity, cursor.getDouble(column));
                    else if (t == float.class || t == Float.class) field.set(entity, cursor.getFloat(column));
                    else if (t == boolean.class || t == Boolean.class) field.set(entity, cursor.getInt(column) != 0);
                    else field.set(entity, cursor.getString(column));
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new AdaFrameworkException(e);
        }
        return result;
    }

    @Override
    public T remove(int index) {
        removed.add(get(index));
        return super.remove(index);
    }

    @Override
    public boolean remove(Object entity) {
        if (!super.remove(entity)) return false;
        removed.add(type.cast(entity));
        return true;
    }

    public void removeAll() {
        removed.addAll(this);
        clear();
    }

    public void save() throws AdaFrameworkException {
        SQLiteDatabase db = context.db();
        String table = ObjectContext.table(type);
        try {
            for (T entity : removed)
                if (entity.ID != null) db.delete(table, "ID = ?", new String[]{String.valueOf(entity.ID)});
            removed.clear();
            for (T entity : this) {
                ContentValues values = new ContentValues();
                for (Field field : ObjectContext.fields(type)) {
                    Object value = field.get(entity);
                    String column = field.getAnnotation(TableField.class).name();
                    if (value == null) values.putNull(column);
                    else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                    else if (value instanceof Number) values.put(column, ((Number) value).doubleValue());
                    else values.put(column, value.toString());
                }
                if (entity.ID == null) entity.ID = db.insertOrThrow(table, null, values);
                else db.update(table, values, "ID = ?", new String[]{String.valueOf(entity.ID)});
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new AdaFrameworkException(e);
        }
    }
}
