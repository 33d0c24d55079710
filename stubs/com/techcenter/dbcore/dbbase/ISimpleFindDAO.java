/*
 * Stand-in for the outside DAO library's finder interface; JdbcSimpleFindDAO beside it is the
 * working replacement.
 */
package com.techcenter.dbcore.dbbase;

import java.util.List;

public interface ISimpleFindDAO
{
	<T> List<T> findBySql();
}
