package com.adventnet.security.authentication;

/**
 * A user could not be authenticated (unknown user, wrong password, locked or expired account),
 * or the authentication data could not be read or written.
 */
public class AuthenticationException extends Exception
{
     /**
      * The error code stays -1 (other).
      */
     public AuthenticationException(String message)
     {
         super(message);
     }

     /** The reason of the refusal: 0 password expired, 1 account expired, 2 too many failed logins,
      * 3 disabled, 4 forced out, 5 first login, -1 other. */
     private int errorCode = -1;

     public AuthenticationException(int errorCode, String message)
     {
         super(message);
         this.errorCode = errorCode;
     }

     /**
      * No message, so getMessage returns null.
      */
     public AuthenticationException(int errorCode)
     {
         this.errorCode = errorCode;
     }

     /**
      * One of the codes listed at errorCode.
      */
     public int getExceptionType()
     {
         return errorCode;
     }
}
