/*
 * A single process-wide static flag, WXLOGIN, starting false and writable by any class.
 */
package com.galrevan.vlink.constants;

public class Contants
{
	public static boolean WXLOGIN = false;
}
