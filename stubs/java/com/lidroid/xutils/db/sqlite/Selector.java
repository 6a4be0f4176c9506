// Stand-in for xUtils 2 (com.lidroid.xutils): a query built for DbUtils.findAll.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();
	private String orderBy;
	private int limit = -1;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Repeated calls are ANDed here; in xUtils where() replaces the condition.
	 */
	public Selector where(String columnName, String op, Object value) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(columnName).append(' ').append(op).append(" ?");
		whereArgs.add(value == null ? null : String.valueOf(value));
		return this;
	}

	/**
	 * Later calls replace the order here; xUtils adds each column.
	 */
	public Selector orderBy(String columnName) {
		orderBy = columnName;
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** WHERE 以后的 SQL (值都是 ?) */
	public String toSqlTail() {
		StringBuilder sb = new StringBuilder();
		if (where.length() > 0) {
			sb.append(" WHERE ").append(where);
		}
		if (orderBy != null) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		if (limit >= 0) {
			sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return sb.toString();
	}

	public String[] getArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}
}
