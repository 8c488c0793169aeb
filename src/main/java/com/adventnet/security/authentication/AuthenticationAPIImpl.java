/*
 * Serves a challenge-response login over RMI. getChallenge issues a random challenge and stores
 * the SHA digest of user name, password and challenge as a one-time key. verifyCredentials accepts
 * a response only when it equals a stored key mapped to that same user. Account data (expiry times
 * and status such as enabled, disabled or loginFailed) comes from a RelationalAuthenticationAPI
 * built in init, so init must run before the other calls. The keys and failedcount tables and the
 * ticketProp field are instance state shared across calls, and each verification outcome is
 * recorded through audit.
 */
package com.adventnet.security.authentication;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.RelationalAuthAuditAPI;
import com.adventnet.security.authorization.RelationalAuthObject;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is responsible for participating in the Authentication process.
 */

public class AuthenticationAPIImpl extends UnicastRemoteObject implements AuthenticationAPI {

	/**
	 * Maps each outstanding expected response (a digest string) to the user it was issued for;
	 * entries are removed on a matching response or on any failed attempt by that user.
	 */
	Hashtable keys = null;

	/**
	 * Stays null until getChallenge fills it; maps user name to stored password.
	 */
	Hashtable passwds = null;
	
	/**
	 * Per-user count of consecutive failed attempts, reset to 0 on success or after a lockout;
	 * only consulted when failed is at least 1.
	 */
	Hashtable failedcount = null;

	/**
	 * Charset used to turn user, password and challenge into digest input; if getBytes with it
	 * throws, the platform default charset is used instead.
	 */
	private static final String ENC = "ISO8859_1";


	/** 
	 * Maximum number of failed login attempts allowed.
	 */
	protected static int failed = 0;

	/**
	 * Copied into RelationalAuthObject.databaseName during init, so it must be set before init is
	 * called.
	 */
	public static String databaseName = null;

	/**
	 * Constructor to create an Authentication API interface to the client.
	 */
	public AuthenticationAPIImpl() throws RemoteException{

		keys = new Hashtable();
	  failedcount = new Hashtable();
	}
	
	RelationalAPI authRelAPI = null;

	RelationalAuthenticationAPI relAuthenAPI = null;
	
	RelationalAuthAuditAPI authAudit = null;
	
	/**
	 * Holds the properties of the last ticket passed to verifyCredentials(String,
	 * AuthenticationTicket); audit reads them and then clears them.
	 */
	Properties ticketProp = null;

	public void	init(Object relationalAPI)
			  throws RemoteException,AuthenticationException {
	
		// Any argument that is not a RelationalAPI is rejected; on success both helper APIs work
		// on the same RelationalAPI instance.
		if(relationalAPI instanceof RelationalAPI) {
		  this.authRelAPI = (RelationalAPI) relationalAPI;
		  relAuthenAPI = new RelationalAuthenticationAPI();
			// The configuration path is handed over before relAuthenAPI.init, so
			// setSecurityConfPath only takes effect if it is called before init.
			relAuthenAPI.setSecurityConfPath(securityConfPath);
		  relAuthenAPI.init(this.authRelAPI);
		  authAudit = new RelationalAuthAuditAPI();
		  try {
    		authAudit.init(this.authRelAPI);
	    }
  	  catch(Exception e) {
    	  // Audit setup failures are rewrapped, keeping only the message.
    	  throw new AuthenticationException(e.getMessage());
	    }
		  RelationalAuthObject.databaseName = databaseName;
	  }
		else {
		  throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("RelationalAPI"));
	 	}
	}

	String securityConfPath = ".";

	public void setSecurityConfPath( String path ) {
      securityConfPath = path;
  }
	/**
	 * Returns the challenge string and remembers the expected response for the user.
	 * @param user seeks the challenge of the user.
	 * @return String the challenge string.
	 */
	public 	String getChallenge(String user) throws RemoteException,AuthenticationException { 
		
		// The password table is refetched on every call, so the lookup below uses whatever the
		// store returns at this moment.
		passwds = relAuthenAPI.getUserAndPasswords();
		
		if(user == null) {
		  throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("userName is NULL"));	
		}

		String password = (String) passwds.get(user);
		
		if(password == null) {
		  throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		
		try {

			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");

			// Ten random bytes form the challenge; convertToString turns each into its signed
			// decimal text, e.g. bytes {-5, 12} give "-512".
			byte[] randomBytes = new byte[10];

			secureRandom.nextBytes(randomBytes);

			byte[] b = null;

			String challenge = convertToString(randomBytes);

			// The expected response is SHA over the user, password and challenge bytes in that
			// order; the client must hash the same three values in the same order for its response
			// to match the key.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			
			byte[] userbytes = null;
			
			try {
				userbytes = user.getBytes(ENC);
			}
			catch (Exception e) {
				userbytes = user.getBytes();
			}

			digest.update(userbytes);
			
			byte[] pwdbytes = null;
			
			try {
				pwdbytes = password.getBytes(ENC);
			}
			catch(Exception e) {
				pwdbytes = password.getBytes();
			}
			
			digest.update(pwdbytes);
				
			byte [] chabytes = null;
			
			try {
				chabytes = challenge.getBytes(ENC);
			}
			catch (Exception e) {
				chabytes = challenge.getBytes();
			}

			digest.update(chabytes);

			byte[] digestBytes = digest.digest();

			b = null;

			String digestString = convertToString(digestBytes);

			// Each challenge adds one entry, so a user who asks several times holds several valid
			// keys until a verification removes them.
			keys.put(digestString,user);

			return challenge;
				
		}
		catch (Exception e) {
			// Any failure, including a missing algorithm, is reported with a fixed message and the
			// cause is dropped.
			throw new AuthenticationException(
				AdventNetResourceBundle.getInstance().getString("Error in computing digest"));
		}
	}

	/**
	 * This method is used in verify the response sent by the client and updates the Database.
	 * @param user name of the user.
	 * @param response string of the credentails sent by the client.
	 * @return boolean depending on whether it matches or not.
	 * @exception AuthenticationException incase of any problem in authentication.
	 */
	public boolean verifyCredentials (String user, String response) throws RemoteException,AuthenticationException {

		
		String authType = "Authentication";

		if(user == null) {
			throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		
		// Attributes are fetched before the null-response check, so a null response still queries
		// the store and is audited as a failure.
		Hashtable attributes = relAuthenAPI.getAllUserAttributes(user,"NULL");

		if(response == null) {
				audit(user,authType,false);
			return false;
		}
		
		if(attributes == null || attributes.size() == 0) {
			audit(user,authType,false);
			throw new AuthenticationException( AdventNetResourceBundle.getInstance().getString("No such user"));
		} 

		// Zero means the account never expires; once past this time, status is switched to
		// userExpired and the call fails with code 1.
		long userexpirytime = ((Long) attributes.get("userexpirytime")).longValue();
		
		if(userexpirytime != 0 && (System.currentTimeMillis() > userexpirytime)) {
			relAuthenAPI.setUserStatus(user,"userExpired","NULL");
			audit(user,authType,false);
			throw new AuthenticationException(
					1,
  					AdventNetResourceBundle.getInstance().getString("User account is expired"));
		}		

		String status = (String) attributes.get("status");

		// A locked account is refused before the response is even compared.
		if(status.equals("loginFailed")) {
			audit(user,authType,false);
			throw new AuthenticationException(
					2,
					AdventNetResourceBundle.getInstance().getString("Maximum number of failed login attempts reached"));
		}
		
		// The response must be a stored key and must map to this same user; the key is consumed at
		// once so it cannot be replayed.
		if (keys.get(response) != null && user.equals(keys.get(response))) {

			keys.remove(response);
		
			// Only enabled accounts can return true; every other status ends in an exception with
			// its own code.
			if(status.equals("enabled")) {
				 
	  		// Password expiry is checked only after the response matched; zero disables the check.
	  		long passwordexpirytime = ((Long)attributes.get("passwordexpirytime")).longValue();
			
		  	if(passwordexpirytime != 0 && (System.currentTimeMillis() > passwordexpirytime)) {
			  	relAuthenAPI.setUserStatus(user,"passwordExpired","NULL");
				  audit(user,authType,false);
				  throw new AuthenticationException(
						0,
						AdventNetResourceBundle.getInstance().getString("User's password is expired"));
				}
				failedcount.put(user,new Integer(0));
				audit(user,authType,true);
				return true;
			}
			else {
				if(status.equals("userExpired")) {
					audit(user,authType,false);
					throw new AuthenticationException(
						1,
  						AdventNetResourceBundle.getInstance().getString("User account is expired"));
				} else if(status.equals("disabled")) {
					audit(user,authType,false);
					throw new AuthenticationException(
						3,
						AdventNetResourceBundle.getInstance().getString("User account is disabled"));
				} else if(status.equals("passwordExpired")) {
					// passwordExpired and new accounts are audited as SUCCESS because the response
					// matched, yet they still throw so the caller can act on codes 0 and 5.
					audit(user,authType,true);
					throw new AuthenticationException(
						0,
						AdventNetResourceBundle.getInstance().getString("User's password is expired"));
				} else if(status.equals("forcedOut")) {
					audit(user,authType,false);
					throw new AuthenticationException(
						4, 
						AdventNetResourceBundle.getInstance().getString("User account is forcedout"));
        }
				else if(status.equals("new")) {
					audit(user,authType,true);
					throw new AuthenticationException(
						5,
						AdventNetResourceBundle.getInstance().getString("User first login"));
				}	
				else {
					// Unknown status values throw with code -1 and no message.
					audit(user,authType,false);
					throw new AuthenticationException(
  						-1);
        }
			}
		}
	  else {	
			// On a mismatch every pending challenge of this user is dropped, so the user must
			// request a new challenge.
			Enumeration enume = keys.keys();
			while (enume.hasMoreElements()) {
				String key = (String) enume.nextElement();
				if(user.equals(keys.get(key))) {
					keys.remove(key);
				}
			}

			// Lockout example with failed = 3: the first miss stores 1, raises it to 2 and returns
			// false. The second miss raises it to 3 and returns false. The third finds 3 not below
			// 3, sets loginFailed, resets the count to 0 and throws code 2.
			if (failed >= 1) {
				Integer failedNumber = (Integer) failedcount.get(user);
				if (failedNumber == null) {
					failedNumber = new Integer(1);
					failedcount.put(user, failedNumber);
				}

				int number = failedNumber.intValue();

				if(number < failed) {
					number++;
					failedcount.put(user,new Integer(number));
					audit(user,authType,false);
					return false;
				} else {
          relAuthenAPI.setUserStatus(user,"loginFailed","NULL");
					failedcount.put(user,new Integer(0));
					audit(user,authType,false);
					throw new AuthenticationException( 
						2,
						AdventNetResourceBundle.getInstance().getString("Maximum number of failed login attempts reached"));
				}
			} else {
				// With failed below 1, misses are never counted and no lockout occurs.
				audit(user,authType,false);
				return false;
			}
		}
	}	

	public boolean verifyCredentials(String user, AuthenticationTicket ticket) throws RemoteException,AuthenticationException {
		
		String response = null;
		
		// A null ticket returns false without any audit; otherwise the ticket's key serves as the
		// response and its properties are kept for audit.
		if(ticket != null) {
			response = ticket.getKey();
	 		ticketProp = ticket.getUserProperties();
			return verifyCredentials(user,response);
		}

		return false;
	}

	public boolean isUserEnabled(String user) throws AuthenticationException{

		if(user == null) {
			throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("userName is NULL"));
		}

		// Status is read only after the user is confirmed present, so an unknown user gives an
		// exception rather than false.
		if (!isUserNamePresent(user)) {
			throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
	
		Hashtable attributes = relAuthenAPI.getAllUserAttributes(user,"NULL");

		String st = (String)attributes.get("status");

		// Any status other than enabled, including new or passwordExpired, yields false.
		if (st.equals("enabled")) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Used to check password aged
	 */
	public boolean isPasswordAged(String user) throws AuthenticationException {

		if(user == null) {
			throw new AuthenticationException(
				AdventNetResourceBundle.getInstance().getString("userName is NULL"));
		}

		if (!isUserNamePresent(user)) {
			throw new AuthenticationException(
				AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		
		Hashtable attributes = relAuthenAPI.getAllUserAttributes(user,"NULL");

		// Zero means the password never ages; otherwise it counts as aged once the current time
		// passes the stored milliseconds.
		long expiryTime = ((Long)attributes.get("passwordexpirytime")).longValue();

		if(expiryTime == 0) {
			return false;
		} 

		if(System.currentTimeMillis() > expiryTime) {
			return true;
		}

		return false;
	}

  private boolean isUserNamePresent(String userName) throws AuthenticationException {

		Hashtable attributes = null;

		try {
			attributes = relAuthenAPI.getAllUserAttributes(userName,"NULL");
			if(attributes.size() == 0 ) {
				return false;
			}
			return true;
		}
		catch(AuthenticationException e) {
			// Rethrown with only the original message.
			throw new AuthenticationException(e.getMessage());
    }
	}

	/**
	 * Writes one audit record with user, operation, time and SUCCESS or FAILURE; when the ticket
	 * carried a hostname, the operation becomes e.g. "Authentication : host1".
	 */
	private void audit(String user,String operation,boolean success) {
		String auditTime = (new Timestamp(System.currentTimeMillis())).toString();
		String host = "";
		String status = success ? "SUCCESS" : "FAILURE";

		if(ticketProp != null) {
			if((host = ticketProp.getProperty("hostname")) != null) {
  			operation = operation+" : "+host;
        System.out.println("USER : "+user+" authentication :"+status+" The user properties are"+ticketProp);
			}
			// Empties the shared Properties so this ticket's hostname is not attached to later
			// audits.
			ticketProp.clear();
		}
		else {
			System.out.println("USER : "+user+" authentication :"+status);
		}

		// Audit writes are serialized on authAudit; an AuthorizationException is printed and
		// swallowed, so auditing never changes the authentication result.
		synchronized(authAudit) {
			Properties auProp = new Properties();
			try {
				auProp.put("USERNAME",user);
				auProp.put("OPERATION",operation);
				auProp.put("AUDITTIME",auditTime);
				auProp.put("STATUS",success?"SUCCESS":"FAILURE");
				authAudit.audit(auProp);
			}
			catch(AuthorizationException e) {
				System.err.println(AdventNetResourceBundle.getInstance().getString("Exception while auditing"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Concatenates each byte's signed decimal value with no separator, e.g. {1, -2, 30} gives
	 * "1-230"; used for both the challenge and the digest text.
	 */
	private static String convertToString(byte[] b) {
		String s = "";
		for(int k = 0; k < b.length; k++) {
			s = s + Byte.toString(b[k]);
		}
		return s;
	}

}
