/*
 * Replacement for the outside DAO library: runs the configured SQL through DriverManager and
 * returns one new entity per row. Each bean property whose name matches a column label, case and
 * underscores ignored (DIRTY_WORD fills dirtyWord), is set, numbers converted to the setter's
 * short or int. An SQLException is rethrown unchecked.
 */
package com.techcenter.dbcore.dbbase;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdbcSimpleFindDAO implements ISimpleFindDAO
{
	private String url;
	private String user;
	private String password;
	private String sql;
	private Class<?> entityClass;

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> findBySql()
	{
		List<T> rows = new ArrayList<T>();
		try (Connection connection = DriverManager.getConnection(url, user, password);
				PreparedStatement statement = connection.prepareStatement(sql);
				ResultSet resultSet = statement.executeQuery())
		{
			Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
			for (PropertyDescriptor property : Introspector.getBeanInfo(entityClass).getPropertyDescriptors())
			{
				if (property.getWriteMethod() != null)
				{
					properties.put(key(property.getName()), property);
				}
			}
			ResultSetMetaData meta = resultSet.getMetaData();
			while (resultSet.next())
			{
				Object entity = entityClass.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					PropertyDescriptor property = properties.get(key(meta.getColumnLabel(i)));
					Object value = resultSet.getObject(i);
					if (property != null && value != null)
					{
						property.getWriteMethod().invoke(entity, convert(value, property.getPropertyType()));
					}
				}
				rows.add((T) entity);
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
		catch (ReflectiveOperationException | IntrospectionException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
		return rows;
	}

	private static String key(String name)
	{
		return name.replace("_", "").toLowerCase();
	}

	private static Object convert(Object value, Class<?> type)
	{
		if (value instanceof Number && (type == short.class || type == Short.class))
		{
			return ((Number) value).shortValue();
		}
		if (value instanceof Number && (type == int.class || type == Integer.class))
		{
			return ((Number) value).intValue();
		}
		return value;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setSql(String sql)
	{
		this.sql = sql;
	}

	public void setEntityClass(Class<?> entityClass)
	{
		this.entityClass = entityClass;
	}
}
