/*
 * Checked exception for authorization failures that can carry a nested Exception and shows that
 * cause in its message, its string form and its printed stack trace.
 */
package com.adventnet.security.authorization;

import java.io.PrintStream;
import java.io.PrintWriter;

public class AuthorizationException extends Exception
{
     /**
      * Kept apart from Throwable's own cause, so getCause() returns null here; getException is the
      * accessor for this value.
      */
     private Exception cause = null;
     private String message = null;  
     public AuthorizationException(String message)
     {
         super(message);
     }
     public AuthorizationException(String message, Exception e)
     {
         super(message);
         this.cause = e;
     }

     public Exception getException()
     {
         return cause;
     }

    public String getMessage()
    {
           if(cause != null) {
              // With message "denied" and an IOException "x" as cause, this yields "denied ;
              // nested exception is:", then a newline and a tab, then "java.io.IOException: x".
              return super.getMessage() + " ; nested exception is: \n\t" +
                    cause.toString();
           } else return super.getMessage();
    }     

    public String toString()
    {
           if(cause != null) {
              // super.toString() itself goes through the overridden getMessage, so with a cause
              // set the cause text appears in both halves of the result.
              return super.toString() + ", \n\tCause: \n\t" +  cause;
           } else return super.toString();
    }
    
    public void printStackTrace() {
        printStackTrace(System.err);
    }
    public void printStackTrace(PrintStream ps)
    {
           if(cause == null) {
                super.printStackTrace(ps);
           } else {
              // Locks the stream so both traces print as one block relative to other writers that
              // lock it too.
              synchronized(ps) {
                super.printStackTrace(ps);
                ps.println("\nCaused by: " + cause);
                cause.printStackTrace(ps);
              }
           }
    }
    public void printStackTrace(PrintWriter pw)
    {
           if(cause == null) {
                super.printStackTrace(pw);
           } else {
              synchronized(pw) {
                super.printStackTrace(pw);
                pw.println("\nCaused by: " + cause);
                cause.printStackTrace(pw);
              }
           }
    }

}
