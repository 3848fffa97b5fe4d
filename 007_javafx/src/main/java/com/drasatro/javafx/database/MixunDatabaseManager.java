package com.drasatro.javafx.database;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One embedded Apache Derby database reached over JDBC ("jdbc:derby:&lt;name&gt;;&lt;params&gt;", the
 * name relative to derby.system.home or the working folder). SQL fragments (columns, where, order
 * by) are passed in as text; values always go in as parameters.
 */
public class MixunDatabaseManager {
	/**
	 * The schema version the program expects; subclasses compare it with the stored one.
	 */
	protected int databaseVertion;

	private Connection connection;
	private String databaseName;
	private MixunConnectListener connectListener;

	public MixunDatabaseManager(int currentVersion) {
		this.databaseVertion = currentVersion;
	}

	public void setOnConnectListener(MixunConnectListener connectListener) {
		this.connectListener = connectListener;
	}

	/**
	 * Opens the database and reports the outcome to the listener; a failure passes the vendor error
	 * code (Derby: 40000 when the database does not exist and "create=true" is not given).
	 */
	public void connect(String name, String params) {
		String url = "jdbc:derby:" + name + (params == null || params.isEmpty() ? "" : ";" + params);
		MixunConnectListener listener = connectListener;
		try {
			connection = DriverManager.getConnection(url);
			databaseName = name;
		} catch (SQLException e) {
			if (listener != null) {
				listener.connectDatabaseFailure(e.getErrorCode());
			}
			return;
		}
		if (listener != null) {
			listener.connectDatabaseSucceed();
		}
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Runs the statements in order and stops at the first that fails.
	 */
	public void execute(String... sqls) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	/**
	 * Runs a classpath SQL file, statement by statement (split on ';'), each through
	 * {@link #execute(String...)}; a failing statement is printed and the rest still run.
	 */
	public void createTablesFromFile(String resource) {
		String text;
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			if (in == null) {
				System.err.println("no sql resource " + resource);
				return;
			}
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for (String sql : text.split(";")) {
			if (sql.trim().isEmpty()) {
				continue;
			}
			try {
				execute(sql.trim());
			} catch (SQLException e) {
				System.err.println(resource + ": " + e.getMessage());
			}
		}
	}

	public ResultSet select(String table, String columns, String where, String[] args, String groupBy,
			String having, String orderBy) {
		return select(table, columns, where, args, groupBy, having, orderBy, false, 0);
	}

	/**
	 * @param columns null for all columns
	 * @param orderBy appended after "order by" as given, so it may carry Derby's "offset .. rows
	 *                fetch next .. rows only"; null or empty for none
	 * @param desc    adds "desc" after orderBy
	 * @param limit   above 0 keeps only the first limit rows
	 * @return the rows, or null when the query fails; give it back with {@link #closeResult}
	 */
	public ResultSet select(String table, String columns, String where, String[] args, String groupBy,
			String having, String orderBy, boolean desc, int limit) {
		StringBuilder sql = new StringBuilder("select ").append(columns == null ? "*" : columns)
				.append(" from ").append(table);
		append(sql, " where ", where);
		append(sql, " group by ", groupBy);
		append(sql, " having ", having);
		int orderStart = sql.length();
		if (append(sql, " order by ", orderBy) && desc) {
			sql.insert(pagingStart(sql, orderStart), " desc");
		}
		if (limit > 0) {
			sql.append(" fetch first ").append(limit).append(" rows only");
		}
		return query(sql.toString(), args);
	}

	/**
	 * Joins tableA (alias a) with tableB (alias b).
	 */
	public ResultSet leftJoin(String tableA, String tableB, String columns, String on, String where,
			String[] args) {
		StringBuilder sql = new StringBuilder("select ").append(columns == null ? "*" : columns)
				.append(" from ").append(tableA).append(" a left join ").append(tableB).append(" b on ").append(on);
		append(sql, " where ", where);
		return query(sql.toString(), args);
	}

	/**
	 * "update table set &lt;set&gt; where &lt;where&gt;", the set values bound before the where values.
	 */
	public void update(String table, String set, String where, Object[] setArgs, Object[] whereArgs) {
		StringBuilder sql = new StringBuilder("update ").append(table).append(" set ").append(set);
		append(sql, " where ", where);
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			int index = bind(statement, setArgs, 1);
			bind(statement, whereArgs, index);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param fieldNames comma separated column names, matching values in order
	 */
	public void insert(String table, String fieldNames, ArrayList<Object> values) throws SQLException {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "insert into " + table + " (" + fieldNames + ") values (" + marks + ")";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, values.toArray(), 1);
			statement.executeUpdate();
		}
	}

	/**
	 * Closes the result and the statement behind it; null is ignored.
	 */
	public void closeResult(ResultSet resultSet) {
		if (resultSet == null) {
			return;
		}
		try {
			Statement statement = resultSet.getStatement();
			resultSet.close();
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the connection and shuts the database down, so its files are left consistent.
	 */
	public void close() {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
			DriverManager.getConnection("jdbc:derby:" + databaseName + ";shutdown=true");
		} catch (SQLException e) {
			// a shut down database answers with SQLState 08006
			if (!"08006".equals(e.getSQLState())) {
				e.printStackTrace();
			}
		}
		connection = null;
	}

	private ResultSet query(String sql, String[] args) {
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(sql);
			bind(statement, args, 1);
			return statement.executeQuery();
		} catch (SQLException e) {
			System.err.println(sql + ": " + e.getMessage());
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ignored) {
				}
			}
			return null;
		}
	}

	private static boolean append(StringBuilder sql, String keyword, String part) {
		if (part == null || part.trim().isEmpty()) {
			return false;
		}
		sql.append(keyword).append(part);
		return true;
	}

	private static int pagingStart(StringBuilder sql, int from) {
		Matcher matcher = Pattern.compile("(?i)\\s(offset|fetch)\\s").matcher(sql);
		return matcher.find(from) ? matcher.start() : sql.length();
	}

	private static int bind(PreparedStatement statement, Object[] args, int index) throws SQLException {
		if (args != null) {
			for (Object arg : args) {
				statement.setObject(index++, arg);
			}
		}
		return index;
	}
}
