/*
 * Gives each test its own H2 memory database, named by a static counter; DB_CLOSE_DELAY=-1 keeps
 * it alive across the short-lived connections that execute and the DAOs open, since H2 otherwise
 * drops it when the last one closes. Plain and gateway words share the one table, rows from add
 * having a null GATEWAY_ID.
 */
package com.altaza.keywordfilter;

import com.altaza.keywordfilter.gw.GwDirtyWordEntity;
import com.techcenter.dbcore.dbbase.JdbcSimpleFindDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A fresh in-memory H2 database per instance, holding one table of (GATEWAY_ID, DIRTY_WORD) rows,
 * and the JDBC DAO replacement over it as the example wires it.
 */
public class WordDatabase
{
	private static int count;

	private final String url = "jdbc:h2:mem:test" + (++count) + ";DB_CLOSE_DELAY=-1";

	public WordDatabase() throws SQLException
	{
		// The auto-increment ID backs the ORDER BY ID below, so filters see rows in insertion
		// order.
		execute("CREATE TABLE DIRTY_WORD (ID INT AUTO_INCREMENT PRIMARY KEY, GATEWAY_ID SMALLINT, DIRTY_WORD VARCHAR(200))");
	}

	public WordDatabase add(String... words) throws SQLException
	{
		for (String word : words)
		{
			execute("INSERT INTO DIRTY_WORD (DIRTY_WORD) VALUES (?)", word);
		}
		return this;
	}

	public WordDatabase addGw(int gatewayId, String word) throws SQLException
	{
		execute("INSERT INTO DIRTY_WORD (GATEWAY_ID, DIRTY_WORD) VALUES (?, ?)", gatewayId, word);
		return this;
	}

	public void execute(String sql, Object... values) throws SQLException
	{
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
				PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				// JDBC parameters are numbered from 1.
				statement.setObject(i + 1, values[i]);
			}
			statement.execute();
		}
	}

	public JdbcSimpleFindDAO dao(String sql, Class<?> entityClass)
	{
		JdbcSimpleFindDAO dao = new JdbcSimpleFindDAO();
		dao.setUrl(url);
		dao.setUser("sa");
		dao.setPassword("");
		dao.setSql(sql);
		dao.setEntityClass(entityClass);
		return dao;
	}

	public JdbcSimpleFindDAO words()
	{
		return dao("SELECT DIRTY_WORD FROM DIRTY_WORD ORDER BY ID", DirtyWordEntity.class);
	}

	/**
	 * Column labels match properties with underscores and case ignored, so GATEWAY_ID fills a
	 * property named gatewayId.
	 */
	public JdbcSimpleFindDAO gwWords()
	{
		return dao("SELECT GATEWAY_ID, DIRTY_WORD FROM DIRTY_WORD ORDER BY ID", GwDirtyWordEntity.class);
	}
}
