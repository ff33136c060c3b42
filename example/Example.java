/*
 * Picks one statement of SQL from the command and optional argument, opens the SQLite file named
 * by the first argument, and prints each result row or the count of deleted rows. The tables and
 * city seed rows are created only when the file did not exist beforehand. That check must run
 * before connecting, since opening a SQLite connection creates a missing file.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import com.valleren.industry.search2c9480b74b3f1952014b81c36fb90e20.sqlite.SQL;

/**
 * Runs the statements of SQL on a SQLite file: DB_FILE COMMAND [ARG]. A new file gets the three
 * tables and the seed rows of city once; an existing one is only opened.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// Only two or three arguments yield a command. Any other count leaves it empty, which
		// matches no branch and ends in the usage message before args[0] is read.
		String command = args.length == 2 || args.length == 3 ? args[1] : "";
		String arg = args.length == 3 ? args[2] : null;
		String sql = null;
		String[] params = {};
		if (command.equals("hot") && arg == null) {
			sql = SQL.SELECT_HOTCITY;
		} else if (command.equals("city") && arg != null) {
			sql = SQL.SELECT_CITY;
			// The term is wrapped in % on both sides so LIKE matches it anywhere, e.g. "苏" becomes
			// "%苏%"; the same pattern fills both placeholders.
			params = new String[] { "%" + arg + "%", "%" + arg + "%" };
		} else if (command.equals("keywords") && arg == null) {
			sql = SQL.SELECT_SEARCH;
		} else if (command.equals("keywords") && arg.equals("clear")) {
			sql = SQL.DELETE_SEARCH;
		} else if (command.equals("history") && arg == null) {
			sql = SQL.SELECT_HISTORY;
		} else if (command.equals("history") && arg.equals("clear")) {
			sql = SQL.DELETE_HISTORY;
		} else if (command.equals("history")) {
			sql = SQL.SELECT_HISTORY_BYID;
			params = new String[] { arg };
		}
		if (sql == null) {
			System.err.println("usage: Example DB_FILE hot | city TERM | keywords [clear] | history [TITLE | clear]");
			System.exit(1);
		}
		boolean create = !Files.exists(Path.of(args[0]));
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + args[0])) {
			if (create) {
				try (Statement statement = db.createStatement()) {
					statement.executeUpdate(SQL.CREATE_CITY_TABLE);
					statement.executeUpdate(SQL.CREATE_SEARCH_TABLE);
					statement.executeUpdate(SQL.CREATE_HISTORY_TABLE);
					statement.executeUpdate(SQL.INSERT_CITY);
				}
			}
			try (PreparedStatement statement = db.prepareStatement(sql)) {
				for (int i = 0; i < params.length; i++) {
					statement.setString(i + 1, params[i]);
				}
				// execute returns false only for a statement without a result set, which among
				// these commands means the delete statements.
				if (!statement.execute()) {
					System.out.println(statement.getUpdateCount() + " rows deleted");
					return;
				}
				try (ResultSet rows = statement.getResultSet()) {
					int columns = rows.getMetaData().getColumnCount();
					while (rows.next()) {
						StringBuilder line = new StringBuilder();
						for (int c = 1; c <= columns; c++) {
							line.append(c > 1 ? " | " : "").append(rows.getString(c));
						}
						System.out.println(line);
					}
				}
			}
		}
	}
}
