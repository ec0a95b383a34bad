/*
 * Declares a public class with no fields or methods.
 */
package cn.com.brilabex.wewatt.utils;

public class JSONUtils
{
}
