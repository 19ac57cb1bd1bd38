package com.ralvavan.utils;

/**
 * Debug class aims to help in all debug processes.
 */
public class Debug {

    /**
     * Boolean allowing the log system or not.
     */
    public static boolean LOGENABLED = false;
    
}
