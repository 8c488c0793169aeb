package com.adventnet.security.authentication;

/**
 * A user could not be authenticated (unknown user, wrong password, locked or expired account),
 * or the authentication data could not be read or written.
 */
public class AuthenticationException extends Exception
{
     public AuthenticationException(String message)
     {
         super(message);
     }
}
