package com.adventnet.security.audit;

/**
 * An audit record could not be written or read.
 */
public class AuditException extends Exception
{
     /**
      * Holds a message only, with no cause.
      */
     public AuditException(String message)
     {
         super(message);
     }
}
