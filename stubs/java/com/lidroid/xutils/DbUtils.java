// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils keeps entity objects in one SQLite file
// ("xUtils.db") through android.database.sqlite. Table = @Table(name) or the class name;
// columns = the non-static, non-transient fields of simple types; key = the @Id field or "id".
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {

	private static Context openedFor;
	private static SQLiteDatabase openedDb;

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (openedFor != app || openedDb == null || !openedDb.isOpen()) {
			openedDb = app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
			openedFor = app;
		}
		return new DbUtils(openedDb);
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(q(tableName(entityType))).append(" (");
		Field id = idField(entityType);
		boolean first = true;
		for (Field f : columns(entityType)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(q(columnName(f))).append(' ').append(sqlType(f.getType()));
			if (f.equals(id)) {
				sql.append(isIntKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		exec(sql.toString());
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec("DROP TABLE IF EXISTS " + q(tableName(entityType)));
	}

	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			Field id = idField(entity.getClass());
			ContentValues values = new ContentValues();
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (f.equals(id) && isIntKey(f) && (v == null || ((Number) v).longValue() == 0)) {
					continue; // 让 SQLite 给出 id
				}
				put(values, q(columnName(f)), v);
			}
			long rowId = db.insertOrThrow(q(tableName(entity.getClass())), null, values);
			// Writes the new row id back into the int or long key field; xUtils's own save does
			// not, and leaves that to saveBindingId.
			if (id != null && isIntKey(id) && !values.containsKey(q(columnName(id)))) {
				Class<?> t = id.getType();
				if (t == int.class || t == Integer.class) {
					id.set(entity, (int) rowId);
				} else {
					id.set(entity, rowId);
				}
			}
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		// Each entity is saved on its own, with no transaction around the loop, so a failure
		// leaves the earlier rows stored; xUtils's saveAll runs in one transaction.
		for (Object entity : entities) {
			save(entity);
		}
	}

	public void update(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			for (Field f : columns(type)) {
				put(values, q(columnName(f)), f.get(entity));
			}
			List<String> args = new ArrayList<String>();
			String where = match(entity, args);
			db.update(q(tableName(type)), values, where, args.toArray(new String[args.size()]));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void delete(Object entity) throws DbException {
		if (entity == null || !tableExists(entity.getClass())) {
			return;
		}
		try {
			List<String> args = new ArrayList<String>();
			String where = match(entity, args);
			db.delete(q(tableName(entity.getClass())), where, args.toArray(new String[args.size()]));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		// Deletes one by one without a transaction, unlike xUtils's deleteAll, so rows before a
		// failing one stay deleted.
		for (Object entity : entities) {
			delete(entity);
		}
	}

	/** 表不存在时返回 null */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** 表不存在时返回 null */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		return query(type, "SELECT * FROM " + q(tableName(type)) + selector.toSqlTail(), selector.getArgs());
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Field id = idField(entityType);
		if (id == null) {
			throw new DbException("no id in " + entityType.getName());
		}
		if (idValue == null || !tableExists(entityType)) {
			return null;
		}
		List<T> list = query(entityType, "SELECT * FROM " + q(tableName(entityType)) + " WHERE "
				+ q(columnName(id)) + " = ? LIMIT 1", new String[] { String.valueOf(idValue) });
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			List<Field> fields = columns(type);
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(columnName(f));
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw wrap(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private boolean tableExists(Class<?> type) throws DbException {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(type) });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			throw wrap(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 有 id 用 id, 否则所有列都要相同 */
	private String match(Object entity, List<String> args) throws Exception {
		Field id = idField(entity.getClass());
		List<Field> fields = new ArrayList<Field>();
		if (id != null) {
			fields.add(id);
		} else {
			fields.addAll(columns(entity.getClass()));
		}
		StringBuilder where = new StringBuilder();
		for (Field f : fields) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			Object v = f.get(entity);
			if (v == null) {
				where.append(q(columnName(f))).append(" IS NULL");
			} else {
				where.append(q(columnName(f))).append(" = ?");
				args.add(String.valueOf(toSql(v)));
			}
		}
		return where.toString();
	}

	private void exec(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	private static DbException wrap(Exception e) {
		return e instanceof DbException ? (DbException) e : new DbException(e);
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
	}

	private static String columnName(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static Field idField(Class<?> type) {
		Field byName = null;
		for (Field f : columns(type)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (byName == null && f.getName().equals("id")) {
				byName = f;
			}
		}
		return byName;
	}

	private static boolean isIntKey(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	/** 可以存的字段 (简单类型), 父类的也算 */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		// A field of any other type gets null and is left out of every table without error, while
		// xUtils also maps types such as byte[] and char through its column converters.
		return null;
	}

	private static Object toSql(Object v) {
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Float) {
			return ((Float) v).doubleValue();
		}
		return v;
	}

	private static void put(ContentValues values, String key, Object v) {
		v = toSql(v);
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof String) {
			values.put(key, (String) v);
		} else if (v instanceof Double) {
			values.put(key, ((Number) v).doubleValue());
		} else {
			values.put(key, ((Number) v).longValue());
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getDouble(i);
	}
}
