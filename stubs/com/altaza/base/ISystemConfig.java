/*
 * Stand-in for the host's base library settings interface (not part of this library); no member
 * of it is called.
 */
package com.altaza.base;

public interface ISystemConfig
{
}
