package com.ralvavan.tasks;

/**
 * Helper class to activate and deactivate logs.
 * 
 * 
 */
public class Debug {
	
	/**
	 * Global switch, off by default.
	 */
	public static boolean LOGENABLED = false;
}
