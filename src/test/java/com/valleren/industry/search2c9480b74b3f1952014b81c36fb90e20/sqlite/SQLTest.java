/*
 * Tests the statements of SQL against a fresh in-memory SQLite database that is built before every
 * test with the same create and seed statements the command-line runner uses. Small helpers bind
 * string parameters to the ? placeholders in order. They run updates for their row counts and read
 * query results as lists of column text, so rows can be compared with plain equality.
 */
package com.valleren.industry.search2c9480b74b3f1952014b81c36fb90e20.sqlite;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the statements of {@link SQL} on an in-memory SQLite database, binding their ? placeholders
 * as a caller does.
 */
public class SQLTest {
	private Connection db;

	/**
	 * A new in-memory connection per test means every test starts with only the seed rows and
	 * nothing left behind by another test.
	 */
	@Before
	public void createStore() throws Exception {
		db = DriverManager.getConnection("jdbc:sqlite::memory:");
		update(SQL.CREATE_CITY_TABLE);
		update(SQL.CREATE_SEARCH_TABLE);
		update(SQL.CREATE_HISTORY_TABLE);
		update(SQL.INSERT_CITY);
	}

	@After
	public void close() throws Exception {
		db.close();
	}

	/** Prepares sql with params bound to its ? placeholders in order. */
	private PreparedStatement prepare(String sql, String... params) throws Exception {
		PreparedStatement statement = db.prepareStatement(sql);
		// JDBC parameter indexes start at 1, so params[0] binds to the first placeholder.
		for (int i = 0; i < params.length; i++) {
			statement.setString(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Returns the number of rows changed, which the delete tests compare against the rows they
	 * inserted.
	 */
	private int update(String sql, String... params) throws Exception {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		}
	}

	/** Each row as its columns' text, in column order. */
	private List<List<String>> query(String sql, String... params) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		try (PreparedStatement statement = prepare(sql, params)) {
			try (ResultSet result = statement.executeQuery()) {
				int columns = result.getMetaData().getColumnCount();
				while (result.next()) {
					List<String> row = new ArrayList<>();
					for (int c = 1; c <= columns; c++) {
						row.add(result.getString(c));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	@Test
	public void createStoreSeedsEveryCity() throws Exception {
		// 361 is the row count the INSERT_CITY seed is expected to produce.
		assertEquals(361, query("SELECT * FROM city").size());
	}

	@Test
	public void hotCitiesAreTheTwentyOneMarkedHot() throws Exception {
		List<List<String>> hot = query(SQL.SELECT_HOTCITY);
		assertEquals(21, hot.size());
		for (List<String> city : hot) {
			// Index 3 is the fourth column; every hot row must read "1" there.
			assertEquals("1", city.get(3));
		}
	}

	@Test
	public void citySearchMatchesProvince() throws Exception {
		List<List<String>> cities = query(SQL.SELECT_CITY, "%江苏%", "%江苏%");
		assertEquals(14, cities.size());
		for (List<String> city : cities) {
			assertEquals("江苏", city.get(0));
		}
	}

	@Test
	public void citySearchWithoutWildcardsMatchesExactNameOnly() throws Exception {
		// Without % the LIKE pattern must match the whole value, so "州" alone matches no row while
		// "苏州" matches exactly one.
		assertEquals(0, query(SQL.SELECT_CITY, "州", "州").size());
		assertEquals(List.of(List.of("江苏", "苏州", "101190401", "0")), query(SQL.SELECT_CITY, "苏州", "苏州"));
	}

	@Test
	public void keywordsAreListedThenDeleted() throws Exception {
		update("INSERT INTO search(keyword) VALUES (?)", "steel");
		update("INSERT INTO search(keyword) VALUES (?)", "pump");
		// Compared as a set because the test does not rely on the order SELECT_SEARCH returns.
		assertEquals(Set.of(List.of("steel"), List.of("pump")), new HashSet<>(query(SQL.SELECT_SEARCH)));
		assertEquals(2, update(SQL.DELETE_SEARCH));
		assertEquals(0, query(SQL.SELECT_SEARCH).size());
	}

	@Test
	public void historyIsFoundByTitleThenCleared() throws Exception {
		String insert = "INSERT INTO history(id,title,time) VALUES (?,?,?)";
		update(insert, "1", "Valve", "20261201");
		update(insert, "2", "Boiler", "20261202");
		update(insert, "3", "Valve", "20261203");
		assertEquals(3, query(SQL.SELECT_HISTORY).size());
		// Two of the three inserted rows share the title, so exactly those two come back.
		List<List<String>> valves = query(SQL.SELECT_HISTORY_BYID, "Valve");
		assertEquals(2, valves.size());
		assertEquals("Valve", valves.get(0).get(3));
		assertEquals("Valve", valves.get(1).get(3));
		// DELETE_HISTORY removes every row, here all three inserted above.
		assertEquals(3, update(SQL.DELETE_HISTORY));
		assertEquals(0, query(SQL.SELECT_HISTORY).size());
	}
}
