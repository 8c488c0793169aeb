/*
 * Declares a class whose constructor and main method do nothing.
 */
package com.adventnet.appmanager.cam;

public class JMX12Linker
{
    public JMX12Linker()
    {
    }
    
    public static void main(String s[])
        throws Exception
    {
    }
}
