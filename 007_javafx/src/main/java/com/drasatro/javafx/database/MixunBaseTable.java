/*
 * Maps the rows of one table to beans of type E. SQL text is built here and run through
 * MixunDatabaseManager. Writes call the database first and then, if a table observable is set,
 * report the affected beans and call notifyObservers. Reads hand each ResultSet to
 * getDataListFromResultSet or getDataFromResultSet, which close it after building beans in
 * readRow. readRow matches column labels to field names regardless of case and converts each value
 * by the field's type. Key lookups become "name = ?" clauses, so their values are always bound as
 * parameters.
 */
package com.drasatro.javafx.database;

import com.drasatro.frame.core.MXObjectParsorImpl;
import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.HashMap;
import java.util.List;

/**
 * One table whose rows are E beans: the columns are the reflected field names of E. Added, updated
 * and deleted rows are handed to the observers of the table observable.
 */
public class MixunBaseTable<E extends MixunTableData> extends MixunTable {
	protected MixunDatabaseManager databaseManager;
	protected String tableName;
	/**
	 * Gives the column names used for writes, and the field types and setters that readRow relies
	 * on.
	 */
	private final MXClassReflection classReflection;
	/**
	 * Upper-case column label to field name, as Derby hands back unquoted names in upper case.
	 */
	private final HashMap<String, String> columnFieldMap = new HashMap<>();
	private MXDataObservable<E> tableObservable;

	public MixunBaseTable(MixunDatabaseManager databaseManager, String tableName, MXClassReflection classReflection) {
		this.databaseManager = databaseManager;
		this.tableName = tableName;
		this.classReflection = classReflection;
		// Keys come from getAllFieldNameArr, while the write paths use getFieldNameArr.
		for (String name : classReflection.getAllFieldNameArr()) {
			columnFieldMap.put(name.toUpperCase(), name);
		}
	}

	public MXDataObservable<E> getTableObservable() {
		return tableObservable;
	}

	public void setTableObservable(MXDataObservable<E> tableObservable) {
		this.tableObservable = tableObservable;
	}

	public void addData(E data) {
		try {
			// Column names and values both come from the same reflection, so they line up. After
			// an SQLException the row is not reported to observers.
			databaseManager.insert(tableName, classReflection.getFieldNameString(), data.getFieldValueList());
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		if (tableObservable != null) {
			tableObservable.dataAdded(data);
			tableObservable.notifyObservers();
		}
	}

	/**
	 * Writes every column of the row with data's id.
	 */
	public void update(E data) {
		StringBuilder set = new StringBuilder();
		// For fields [id, name] this builds "id = ?,name = ?", one placeholder per value that
		// getFieldValueList returns in the same order.
		for (String name : classReflection.getFieldNameArr()) {
			set.append(set.length() == 0 ? "" : ",").append(name).append(" = ?");
		}
		// Set values are bound before the id, as MixunDatabaseManager.update binds setArgs ahead
		// of whereArgs.
		databaseManager.update(tableName, set.toString(), "id = ?", data.getFieldValueList().toArray(),
				new Object[] { data.getId() });
		if (tableObservable != null) {
			tableObservable.dataUpdated(data);
			tableObservable.notifyObservers();
		}
	}

	/**
	 * Writes only the named columns of the row with data's id.
	 */
	public void update(E data, String[] fieldNames) {
		ArrayList<Object> values = new ArrayList<>();
		for (String name : fieldNames) {
			values.add(data.getValue(name));
		}
		// For {"name", "age"} the join gives "name = ?,age = ?". Values are collected in the same
		// order as the names.
		databaseManager.update(tableName, String.join(" = ?,", fieldNames) + " = ?", "id = ?", values.toArray(),
				new Object[] { data.getId() });
		if (tableObservable != null) {
			tableObservable.dataUpdated(data);
			tableObservable.notifyObservers();
		}
	}

	public void updateList(List<E> datas) {
		// Each bean gets its own update statement and its own notifyObservers call.
		for (E data : datas) {
			update(data);
		}
	}

	/**
	 * Deletes the rows matching where (all rows when it is null) and queues them as deleted.
	 */
	public void delete(String where, String[] args) {
		// Matching rows are read before deleting, so observers can be told what was removed.
		// Without an observable no select runs. The same args bind both the select and the delete.
		ArrayList<E> deleted = tableObservable == null ? new ArrayList<>()
				: getDataListFromResultSet(databaseManager.select(tableName, null, where, args, null, null, null));
		String sql = "delete from " + tableName + (where == null || where.trim().isEmpty() ? "" : " where " + where);
		try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
			for (int i = 0; args != null && i < args.length; i++) {
				statement.setString(i + 1, args[i]);
			}
			statement.executeUpdate();
		} catch (SQLException e) {
			// Unlike addData, a failed delete throws, and observers hear nothing.
			throw new IllegalStateException("Delete from " + tableName + " failed", e);
		}
		// deleted is empty whenever tableObservable is null, so this loop never touches a null
		// observable.
		for (E data : deleted) {
			tableObservable.dataDeleted(data);
		}
		if (tableObservable != null) {
			tableObservable.notifyObservers();
		}
	}

	public void clearTable() {
		// A null where and null args delete every row, and each row is reported if an observable
		// is set.
		delete(null, null);
	}

	protected E findDataByKey(String keyName, String keyValue) {
		return findDataByKey(new String[] { keyName }, new String[] { keyValue });
	}

	protected E findDataByKey(String keyName, String keyValue, String columns) {
		return findDataByKey(new String[] { keyName }, new String[] { keyValue }, columns);
	}

	public E findDataByKey(String[] keyNames, String[] keyValues) {
		return findDataByKey(keyNames, keyValues, null);
	}

	/**
	 * The first row whose keys equal the values; columns null reads every column.
	 */
	public E findDataByKey(String[] keyNames, String[] keyValues, String columns) {
		// Only one row is fetched. With no order by, which of several matches comes back is up to
		// the database. keyNames and keyValues must pair up by index.
		return getDataFromResultSet(databaseManager.select(tableName, columns, equalsWhere(keyNames), keyValues,
				null, null, null, false, 1));
	}

	protected ArrayList<E> findDataListByKey(String keyName, String keyValue, String columns) {
		return getDataListFromResultSet(databaseManager.select(tableName, columns, equalsWhere(new String[] { keyName }),
				new String[] { keyValue }, null, null, null));
	}

	public ArrayList<E> findDataListByKey(String[] keyNames, String[] keyValues) {
		return getDataListFromResultSet(databaseManager.select(tableName, null, equalsWhere(keyNames), keyValues,
				null, null, null));
	}

	/**
	 * @param conditions conditions with their own operators, such as "createTime &gt;= ?", joined
	 *                   with "and"; a blank one is left out with its value
	 * @param values     one for each "?" of the conditions in turn, and one for each blank condition
	 */
	public ArrayList<E> findDataListByKeyAndOperator(String[] conditions, String[] values) {
		return findDataListByKeyAndOperator(conditions, values, null, false, 0);
	}

	public ArrayList<E> findDataListByKeyAndOperator(String[] conditions, String[] values, String orderBy,
			boolean desc, int limit) {
		ArrayList<String> where = new ArrayList<>();
		ArrayList<String> args = new ArrayList<>();
		int next = 0;
		for (String condition : conditions) {
			if (condition.trim().isEmpty()) {
				next++;
				continue;
			}
			where.add("(" + condition + ")");
			// Counts the '?' marks in the condition and takes one value per mark, stopping early
			// if values run out. For conditions {"createTime >= ?", "", "name = ?"} and values
			// {"t", "x", "n"}, the where becomes "(createTime >= ?) and (name = ?)" and the args
			// become {"t", "n"}. The "x" is skipped together with the blank condition.
			for (int i = condition.indexOf('?'); i >= 0 && next < values.length; i = condition.indexOf('?', i + 1)) {
				args.add(values[next++]);
			}
		}
		// If every condition is blank, the joined where is empty, the select leaves it out, and
		// all rows match.
		return getDataListFromResultSet(databaseManager.select(tableName, null, String.join(" and ", where),
				args.toArray(new String[0]), null, null, orderBy, desc, limit));
	}

	public E getFirstData() {
		// Ascending by id with a limit of 1 returns the row with the smallest id.
		return getDataFromResultSet(databaseManager.select(tableName, null, null, null, null, null, "id", false, 1));
	}

	public E getLastData() {
		// desc reverses the order, so the row with the largest id comes back.
		return getDataFromResultSet(databaseManager.select(tableName, null, null, null, null, null, "id", true, 1));
	}

	public ArrayList<E> getAllDataList() {
		return getAllDataList(null);
	}

	public ArrayList<E> getAllDataList(String columns) {
		return getDataListFromResultSet(databaseManager.select(tableName, columns, null, null, null, null, "id"));
	}

	public int getAllCount() {
		// count(*) yields one row with the count in column 1. A failed query returns null, and the
		// count stays 0.
		ResultSet resultSet = databaseManager.select(tableName, "count(*)", null, null, null, null, null);
		int count = 0;
		try {
			if (resultSet != null && resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
		return count;
	}

	public HashMap<Long, E> changeDataList2Map(List<E> datas) {
		HashMap<Long, E> map = new HashMap<>();
		for (E data : datas) {
			// When ids repeat, the bean later in the list wins.
			map.put(data.getId(), data);
		}
		return map;
	}

	/**
	 * Reads every row into a bean and closes the result; a null result gives an empty list.
	 */
	public ArrayList<E> getDataListFromResultSet(ResultSet resultSet) {
		ArrayList<E> datas = new ArrayList<>();
		if (resultSet == null) {
			return datas;
		}
		try {
			while (resultSet.next()) {
				datas.add(readRow(resultSet));
			}
		} catch (SQLException e) {
			// The result is closed on the failure path too. Rows already read are discarded.
			databaseManager.closeResult(resultSet);
			throw new IllegalStateException("Reading rows of " + tableName + " failed", e);
		}
		databaseManager.closeResult(resultSet);
		return datas;
	}

	/**
	 * The first row, or null; the result is closed.
	 */
	public E getDataFromResultSet(ResultSet resultSet) {
		if (resultSet == null) {
			return null;
		}
		E data = null;
		try {
			if (resultSet.next()) {
				data = readRow(resultSet);
			}
		} catch (SQLException e) {
			// Unlike the list reader, a read error is only printed, and data stays null because it
			// is assigned only after readRow returns.
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
		return data;
	}

	@SuppressWarnings("unchecked")
	private E readRow(ResultSet resultSet) throws SQLException {
		E data = (E) MXClassParser.createInstance(classReflection.getClazz());
		ResultSetMetaData meta = resultSet.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// Both the label and the map keys are upper-case, so any casing matches. Columns with
			// no matching field or no setter, such as count(*), are skipped.
			String name = columnFieldMap.get(meta.getColumnLabel(i).toUpperCase());
			if (name == null || !classReflection.getSetMethodMap().containsKey(name)) {
				continue;
			}
			Class<?> type = classReflection.getFieldMap().get(name).getType();
			Object value;
			if (type == int.class || type == Integer.class) {
				value = resultSet.getInt(i);
			} else if (type == long.class || type == Long.class) {
				value = resultSet.getLong(i);
			} else if (type == short.class || type == Short.class) {
				value = resultSet.getShort(i);
			} else if (type == float.class || type == Float.class) {
				value = resultSet.getFloat(i);
			} else if (type == double.class || type == Double.class) {
				value = resultSet.getDouble(i);
			} else if (type == boolean.class || type == Boolean.class) {
				value = resultSet.getBoolean(i);
			} else if (type == BigDecimal.class) {
				value = resultSet.getBigDecimal(i);
			} else if (type == BigInteger.class) {
				value = resultSet.getBigDecimal(i) == null ? null : resultSet.getBigDecimal(i).toBigInteger();
			} else if (type == String.class) {
				value = resultSet.getString(i);
			} else if (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
				// List and map fields are stored as JSON text by getFieldValueList. The field's
				// generic type lets the element types be rebuilt.
				String json = resultSet.getString(i);
				value = json == null ? null
						: MXObjectParsorImpl.parseObject(json, classReflection.getFieldMap().get(name).getGenericType());
			} else {
				value = resultSet.getObject(i);
			}
			// Numeric and boolean getters return 0 or false for SQL NULL. wasNull checks the last
			// read, so wrapper fields get null, while primitive fields keep 0 or false.
			if (resultSet.wasNull() && !type.isPrimitive()) {
				value = null;
			}
			classReflection.setValue(data, name, value);
		}
		return data;
	}

	/**
	 * {"a", "b"} gives "a = ? and b = ?". An empty array gives "", which select leaves out, so
	 * every row matches.
	 */
	private static String equalsWhere(String[] keyNames) {
		StringBuilder where = new StringBuilder();
		for (String key : keyNames) {
			where.append(where.length() == 0 ? "" : " and ").append(key).append(" = ?");
		}
		return where.toString();
	}
}
