package com.galvavo.lib.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An SQL command on one table of one client.
 * <p>
 * This class builds the SQL for all command types; the subclasses only pass
 * their type and record their special parts. Table and column names are upper
 * case and unquoted. Every value is bound as a JDBC parameter with
 * <code>setString</code>. Select, insert, update and delete commands always
 * work on the rows of their client only (<code>CLIENT = client</code>).
 * <p>
 * WHERE terms are joined in the order they are added; the connector of a term
 * (AND/OR) is written before the parentheses opened in front of it, and empty
 * parentheses are dropped. The result is <code>WHERE CLIENT=? AND (terms)</code>.
 */
public class SqlCommand {
	private static final Logger logger = Logger.getLogger(SqlCommand.class.getName());

	/** Raw SQL, see {@link #execute(String)}. */
	protected static final int RAW = 0;
	/** SELECT, see {@link SqlSelect}. */
	protected static final int SELECT = 1;
	/** INSERT, see {@link SqlInsert}. */
	protected static final int INSERT = 2;
	/** UPDATE, see {@link SqlUpdate}. */
	protected static final int UPDATE = 3;
	/** DELETE, see {@link SqlDelete}. */
	protected static final int DELETE = 4;
	/** CREATE TABLE or CREATE INDEX, see {@link SqlCreateTable}. */
	protected static final int CREATE_TABLE = 5;
	/** DROP TABLE, see {@link SqlDropTable}. */
	protected static final int DROP_TABLE = 6;
	/** ALTER TABLE and DROP INDEX, see {@link SQLAlterTable}. */
	protected static final int ALTER_TABLE = 7;

	/** Create table flag: the column belongs to the primary key. */
	protected static final int FLAG_PRIMARY_KEY = 1;
	/** Create table flag: the column belongs to the index IX_table. */
	protected static final int FLAG_INDEX = 4;

	/** Alteration of {@link SQLAlterTable}: add a column. */
	protected static final String ADD_COLUMN = "ADD COLUMN";
	/** Alteration of {@link SQLAlterTable}: add the primary key. */
	protected static final String ADD_PRIMARY_KEY = "ADD PRIMARY KEY";
	/** Alteration of {@link SQLAlterTable}: rename a column. */
	protected static final String RENAME_COLUMN = "RENAME COLUMN";
	/** Alteration of {@link SQLAlterTable}: drop an index. */
	protected static final String DROP_INDEX = "DROP INDEX";

	protected final DBConnection dbConnection;
	protected final int type;
	protected final String table;
	protected final long client;

	/** Column names: SET or INSERT columns, CREATE TABLE columns or index columns. */
	protected final List<String> fields = new ArrayList<String>();
	/** Values of the fields, or the column types for CREATE TABLE. */
	protected final List<String> values = new ArrayList<String>();
	/** Flags of the CREATE TABLE columns. */
	protected final List<Integer> flags = new ArrayList<Integer>();
	/** Columns of ORDER BY. */
	protected final List<String> orderColumns = new ArrayList<String>();
	/** Alterations, each {kind, arg1, arg2, arg3}. */
	protected final List<String[]> alterations = new ArrayList<String[]>();
	/** Joined table and join condition of a select. */
	protected String joinedTable;
	protected String joinCondition;
	/** CREATE TABLE mode: 0 creates the table, 2 only the index. */
	protected int mode;

	/** WHERE tokens: "(", ")", " AND ", " OR " or a term {column, operator}. */
	private final List<Object> whereTokens = new ArrayList<Object>();
	private final List<String> whereValues = new ArrayList<String>();
	private int pendingParentheses;
	private int openParentheses;

	private boolean debugging;
	private Statement statement;
	private ResultSet resultSet;

	/**
	 * Creates a command.
	 *
	 * @param pConnection the database connection
	 * @param pType 0 raw SQL, 1 select, 2 insert, 3 update, 4 delete,
	 *        5 create table, 6 drop table, 7 alter table
	 * @param pTable the table name (upper case)
	 * @param pClient the client whose rows are used
	 */
	public SqlCommand(DBConnection pConnection, int pType, String pTable, long pClient) {
		dbConnection = pConnection;
		type = pType;
		table = pTable;
		client = pClient;
	}

	/**
	 * Adds a term joined with AND.
	 *
	 * @param column column name
	 * @param operator one of <code>= != &lt;&gt; &lt; &lt;= &gt; &gt;=</code>
	 * @param value the value
	 */
	public void addAndWhere(String column, String operator, String value) {
		addWhere(" AND ", column, operator, value);
	}

	/**
	 * Adds a term joined with AND.
	 *
	 * @param column column name
	 * @param operator comparison operator
	 * @param value the value
	 */
	public void addAndWhere(String column, String operator, long value) {
		addWhere(" AND ", column, operator, String.valueOf(value));
	}

	/**
	 * Adds a term joined with OR.
	 *
	 * @param column column name
	 * @param operator comparison operator
	 * @param value the value
	 */
	public void addOrWhere(String column, String operator, String value) {
		addWhere(" OR ", column, operator, value);
	}

	/**
	 * Adds a term joined with OR.
	 *
	 * @param column column name
	 * @param operator comparison operator
	 * @param value the value
	 */
	public void addOrWhere(String column, String operator, long value) {
		addWhere(" OR ", column, operator, String.valueOf(value));
	}

	/**
	 * Opens a parenthesis in front of the next term.
	 */
	public void addOpenParenthesis() {
		pendingParentheses++;
	}

	/**
	 * Closes a parenthesis. A pair without any term in it is dropped.
	 */
	public void addCloseParenthesis() {
		if (pendingParentheses > 0) {
			pendingParentheses--;
		} else if (openParentheses > 0) {
			whereTokens.add(")");
			openParentheses--;
		}
	}

	/**
	 * Adds a column and its value (SET of an update, column of an insert).
	 *
	 * @param column column name
	 * @param value the value
	 */
	public void addField(String column, String value) {
		fields.add(column);
		values.add(value);
		flags.add(Integer.valueOf(0));
	}

	/**
	 * Adds a column and its value (SET of an update, column of an insert).
	 *
	 * @param column column name
	 * @param value the value
	 */
	public void addField(String column, long value) {
		addField(column, String.valueOf(value));
	}

	/**
	 * Enables logging of the SQL and its values (level INFO).
	 */
	public void enableDebugging() {
		debugging = true;
	}

	/**
	 * Builds and executes the command.
	 *
	 * @return the update count; for a select -1 (read the rows from
	 *         {@link #getResultSet()})
	 * @throws SQLException on a database error
	 */
	public int execute() throws SQLException {
		List<String> params = new ArrayList<String>();
		List<String> sqls = build(params);
		int result = 0;
		for (String sql : sqls) {
			result = run(sql, params);
			params.clear();
		}
		return result;
	}

	/**
	 * Executes raw SQL. If it returns rows, they can be read from
	 * {@link #getResultSet()}.
	 *
	 * @param sql the SQL statement
	 * @return the update count, or -1 if the statement returned rows
	 * @throws SQLException on a database error
	 */
	public int execute(String sql) throws SQLException {
		log(sql, null);
		closeStatement();
		Connection con = dbConnection.getJdbcConnection();
		statement = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				ResultSet.HOLD_CURSORS_OVER_COMMIT);
		if (statement.execute(sql)) {
			resultSet = wrap(statement.getResultSet());
			return -1;
		}
		int count = statement.getUpdateCount();
		closeStatement();
		return count;
	}

	/**
	 * Returns the rows of the last select (or raw query). <code>getString()</code>
	 * of a BOOLEAN column returns "true" or "false" in lower case.
	 *
	 * @return the result set, or null if the last command returned no rows
	 */
	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * Commits if the connection is not in auto-commit mode (it normally is).
	 */
	public void commit() {
		try {
			Connection con = dbConnection.getJdbcConnection();
			if (!con.getAutoCommit())
				con.commit();
		} catch (SQLException e) {
			logger.log(Level.WARNING, "Commit failed", e);
		}
	}

	/**
	 * Rolls back if the connection is not in auto-commit mode (it normally is).
	 */
	public void rollBack() {
		try {
			Connection con = dbConnection.getJdbcConnection();
			if (!con.getAutoCommit())
				con.rollback();
		} catch (SQLException e) {
			logger.log(Level.WARNING, "Rollback failed", e);
		}
	}

	private void addWhere(String connector, String column, String operator, String value) {
		if (!whereTokens.isEmpty())
			whereTokens.add(connector);
		for (; pendingParentheses > 0; pendingParentheses--) {
			whereTokens.add("(");
			openParentheses++;
		}
		whereTokens.add(new String[] { column, operator });
		whereValues.add(value);
	}

	/**
	 * Builds the SQL statements of this command.
	 *
	 * @param params receives the values of the first statement
	 * @return the statements; only the first one has parameters
	 */
	private List<String> build(List<String> params) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		switch (type) {
			case SELECT:
				sql.append("SELECT ").append(table).append(".* FROM ").append(table);
				if (joinedTable != null)
					sql.append(" JOIN ").append(joinedTable).append(" ON ").append(joinCondition);
				appendWhere(sql, params);
				for (int i = 0; i < orderColumns.size(); i++)
					sql.append(i == 0 ? " ORDER BY " : ", ").append(qualify(orderColumns.get(i)));
				break;
			case INSERT:
				sql.append("INSERT INTO ").append(table).append(" (CLIENT");
				params.add(String.valueOf(client));
				for (int i = 0; i < fields.size(); i++) {
					sql.append(", ").append(fields.get(i));
					params.add(values.get(i));
				}
				sql.append(") VALUES (?");
				for (int i = 0; i < fields.size(); i++)
					sql.append(", ?");
				sql.append(')');
				break;
			case UPDATE:
				if (fields.isEmpty())
					throw new SQLException("UPDATE " + table + " without a column to set");
				sql.append("UPDATE ").append(table).append(" SET ");
				for (int i = 0; i < fields.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(fields.get(i)).append("=?");
					params.add(values.get(i));
				}
				appendWhere(sql, params);
				break;
			case DELETE:
				sql.append("DELETE FROM ").append(table);
				appendWhere(sql, params);
				break;
			case CREATE_TABLE:
				if (mode == 2) {
					sql.append("CREATE INDEX IX_").append(table).append(" ON ").append(table)
							.append('(').append(join(fields)).append(')');
					break;
				}
				List<String> key = new ArrayList<String>();
				List<String> index = new ArrayList<String>();
				sql.append("CREATE TABLE ").append(table).append(" (");
				for (int i = 0; i < fields.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(fields.get(i)).append(' ').append(columnType(values.get(i)));
					if ((flags.get(i).intValue() & FLAG_PRIMARY_KEY) != 0)
						key.add(fields.get(i));
					if ((flags.get(i).intValue() & FLAG_INDEX) != 0)
						index.add(fields.get(i));
				}
				if (!key.isEmpty())
					sql.append(", PRIMARY KEY(").append(join(key)).append(')');
				sql.append(')');
				if (!index.isEmpty()) {
					sqls.add(sql.toString());
					sql.setLength(0);
					sql.append("CREATE INDEX IX_").append(table).append(" ON ").append(table)
							.append('(').append(join(index)).append(')');
				}
				break;
			case DROP_TABLE:
				sql.append("DROP TABLE ").append(table).append(" IF EXISTS");
				break;
			case ALTER_TABLE:
				for (String[] a : alterations) {
					if (ADD_COLUMN.equals(a[0])) {
						sqls.add("ALTER TABLE " + table + " ADD COLUMN " + a[1] + " " + columnType(a[2])
								+ (a[3] == null ? "" : " DEFAULT '" + a[3].replace("'", "''") + "'"));
					} else if (ADD_PRIMARY_KEY.equals(a[0])) {
						sqls.add("ALTER TABLE " + table + " ADD PRIMARY KEY (" + a[1] + ")");
					} else if (RENAME_COLUMN.equals(a[0])) {
						sqls.add("ALTER TABLE " + table + " ALTER COLUMN \"" + a[1] + "\" RENAME TO " + a[2]);
					} else if (DROP_INDEX.equals(a[0])) {
						sqls.add("DROP INDEX " + a[1] + " IF EXISTS");
					}
				}
				return sqls;
			default:
				throw new SQLException("Command type " + type + " has nothing to build; use execute(String)");
		}
		sqls.add(sql.toString());
		return sqls;
	}

	private void appendWhere(StringBuilder sql, List<String> params) {
		sql.append(" WHERE ").append(qualify("CLIENT")).append("=?");
		params.add(String.valueOf(client));
		if (whereTokens.isEmpty())
			return;
		sql.append(" AND (");
		for (Object token : whereTokens) {
			if (token instanceof String[]) {
				String[] term = (String[]) token;
				sql.append(qualify(term[0])).append(' ').append(term[1]).append(" ?");
			} else {
				sql.append(token);
			}
		}
		for (int i = 0; i < openParentheses; i++)
			sql.append(')');
		sql.append(')');
		params.addAll(whereValues);
	}

	/**
	 * The column type as the database creates it. The table lists give CHAR and VARCHAR sizes that the database of
	 * the program's time did not enforce: it neither refused longer values nor padded shorter ones. The clients send
	 * URL-encoded text (an umlaut takes six characters) and read an empty date as "no date", so a CHAR(n) or
	 * VARCHAR(n) column becomes a LONGVARCHAR.
	 */
	private static String columnType(String sqlType) {
		return sqlType.matches("(?i)(VAR)?CHAR\\(\\d+\\)") ? "LONGVARCHAR" : sqlType;
	}

	/** Qualifies an unqualified column with the base table when a table is joined. */
	private String qualify(String column) {
		if (joinedTable == null || column.indexOf('.') >= 0)
			return column;
		return table + "." + column;
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(s);
		}
		return sb.toString();
	}

	private int run(String sql, List<String> params) throws SQLException {
		log(sql, params);
		closeStatement();
		Connection con = dbConnection.getJdbcConnection();
		PreparedStatement ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		statement = ps;
		try {
			for (int i = 0; i < params.size(); i++)
				ps.setString(i + 1, params.get(i));
			if (type == SELECT) {
				resultSet = wrap(ps.executeQuery());
				return -1;
			}
			int count = ps.executeUpdate();
			closeStatement();
			return count;
		} catch (SQLException e) {
			closeStatement();
			throw e;
		}
	}

	private void closeStatement() {
		resultSet = null;
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				logger.log(Level.FINE, "Closing a statement failed", e);
			}
			statement = null;
		}
	}

	private void log(String sql, List<String> params) {
		Level level = debugging ? Level.INFO : Level.FINE;
		if (logger.isLoggable(level))
			logger.log(level, sql + (params == null || params.isEmpty() ? "" : " " + params));
	}

	/**
	 * Wraps a result set so that <code>getString()</code> of BOOLEAN columns
	 * returns lower case "true"/"false" (the clients test for 't').
	 */
	private static ResultSet wrap(final ResultSet rs) {
		return (ResultSet) Proxy.newProxyInstance(SqlCommand.class.getClassLoader(),
				new Class<?>[] { ResultSet.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result;
						try {
							result = method.invoke(rs, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (result != null && "getString".equals(method.getName()) && args.length == 1) {
							int column = args[0] instanceof Integer ? ((Integer) args[0]).intValue()
									: rs.findColumn((String) args[0]);
							ResultSetMetaData md = rs.getMetaData();
							int sqlType = md.getColumnType(column);
							if (sqlType == Types.BOOLEAN || sqlType == Types.BIT)
								result = ((String) result).toLowerCase();
						}
						return result;
					}
				});
	}
}
