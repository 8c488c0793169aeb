/*
 * Two static tables translate log4j levels into the integers 0 to 4 and back, where a higher
 * number means more verbose. init must run before any lookup, or both tables are empty. Several
 * log4j levels collapse onto one integer, so a round trip does not give the original back: TRACE
 * maps to 4, and 4 maps to DEBUG.
 */
package com.adventnet.management.log;

import java.util.Hashtable;

import org.apache.logging.log4j.Level;

public class LevelMatcher
{
    private static Hashtable<Integer,Level> nms = new Hashtable<Integer,Level>();
    private static Hashtable<Level,Integer> log4j = new Hashtable<Level,Integer>();

    private static int[] nms_level = {0,1,2,3,4};
    private static Object[]    log4j_level= {Level.ALL,Level.TRACE,Level.DEBUG,Level.INFO,Level.WARN,Level.ERROR,Level.FATAL,Level.OFF};

    public static void init()
    {

        log4j.put(Level.ALL,new Integer(4));
        log4j.put(Level.TRACE,new Integer(4));
        log4j.put(Level.DEBUG,new Integer(4));
        log4j.put(Level.INFO,new Integer(3));
        log4j.put(Level.WARN,new Integer(2));
        // WARN and ERROR share 2, so ERROR comes back as WARN.
        log4j.put(Level.ERROR,new Integer(2));
        log4j.put(Level.FATAL,new Integer(1));
        log4j.put(Level.OFF,new Integer(0));

        nms.put((new Integer(4)),Level.DEBUG);
        nms.put((new Integer(3)),Level.INFO);
        nms.put((new Integer(2)),Level.WARN);
        nms.put((new Integer(1)),Level.FATAL);
        nms.put((new Integer(0)),Level.OFF);
    }

    public static int getLevel(Level level)
    {
        Integer in = log4j.get(level);
    	
        // Unboxing throws NullPointerException when the level has no entry or init was not called.
        return in;

    }


    public static Level getLevel(int i)
    {
        Integer in = new Integer(i);
        // Integers outside 0 to 4 return null.
        return nms.get(in);
    }


}
