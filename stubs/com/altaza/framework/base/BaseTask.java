/*
 * Stand-in for the host framework's task base class (the host framework is not part of this
 * library). The host calls init once, then start on each scheduled run.
 */
package com.altaza.framework.base;

public abstract class BaseTask
{
	public abstract void init() throws Exception;

	public abstract void start() throws Exception;
}
