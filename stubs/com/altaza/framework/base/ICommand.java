/*
 * Stand-in for the host framework's command interface (the host framework is not part of this
 * library). The host executes each command when its management centre sends one.
 */
package com.altaza.framework.base;

public interface ICommand<T>
{
	T execute(String param) throws Exception;
}
