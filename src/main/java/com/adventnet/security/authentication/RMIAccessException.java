package com.adventnet.security.authentication;

/**
 * An API of the back end could not be handed out through RMIAccessAPI (the challenge could not be
 * answered or the ticket was refused).
 */
public class RMIAccessException extends Exception
{
     /**
      * Holds a message only, with no cause.
      */
     public RMIAccessException(String message)
     {
         super(message);
     }
}
