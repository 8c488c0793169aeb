/*
 * Creates and maintains accounts in AM_UserPasswordTable and AM_UserGroupTable: it seeds the
 * default administrator, rehashes passwords under the configured algorithm, creates SAML users on
 * their first login and checks passwords. Every password write picks one of two SQL shapes. When
 * DefaultAuthenticationUtil reports bcrypt, no SALT column is written; otherwise the salt is bound
 * through a placeholder wrapped by DBQueryUtil.encode. EnterpriseUtil.isAdminServer decides
 * whether the enterprise account is written next to the default one and which admin group is
 * granted. Methods catch their own exceptions, and those with a result return false, null or an
 * empty Properties on failure.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import com.me.apm.usermanagement.util.SAMLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Holds only static helpers and constants, with no instance state.
 */
public class UserCreationUtil {
	public static final String DEFAULT_USERNAME = "admin";	
	public static final String DEFAULT_USER_PASSWORD = "admin";
	public static final String ADMIN_ROLE = "ADMIN";
	public static final String USER_ROLE = "USERS";
	public static final String OPERATOR_ROLE = "OPERATOR";
	public static final String ENTERPRISE_ADMIN_ROLE = "ENTERPRISEADMIN";
	public static final String DELEGATED_ADMIN_ROLE = "DELEGATEDADMIN";
	/**
	 * Account that gets the reserved id 10000000 on non-admin servers; isUserCreationAllowed also
	 * counts rows under this name.
	 */
	public static final String ENTERPRISE_USERNAME = "systemadmin_enterprise";
	public static final String REPORT_ADMIN_USERNAME = "reportadmin";
	public static final String REPORTER_ROLE = "REPORTER";
	public static final String MANAGER = "MANAGER";
	
	/**
	 * Constant names match the GROUPNAME values stored in AM_UserGroupTable, so toString() is used
	 * directly as the stored role.
	 */
	public static enum ROLES {
		ADMIN,
		USERS,
		OPERATOR,
		ENTERPRISEADMIN,
		DELEGATEDADMIN,
		MANAGER,
		DEMO
	}
	
	/**
	 * Seeds the default accounts only when the default user is in neither the ADMIN nor the
	 * ENTERPRISEADMIN group. The caller owns con and stm, and neither is closed here. Each of the
	 * three insert blocks has its own try, so a failed block is printed and the later ones still
	 * run.
	 */
	public static void createDefaultUserProfile(Connection con, Statement stm) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try {
			rs = stm.executeQuery("Select USERNAME from AM_UserGroupTable WHERE USERNAME='" + DEFAULT_USERNAME + "' AND GROUPNAME IN ('" + ADMIN_ROLE + "','" + ENTERPRISE_ADMIN_ROLE + "')");
			if (!rs.next()) {
				// Removes leftover rows for both accounts first, so the inserts below do not meet
				// existing rows.
				stm.execute("DELETE FROM AM_UserGroupTable WHERE USERNAME IN ('"+DEFAULT_USERNAME+"','"+ENTERPRISE_USERNAME+"')");
				stm.execute("DELETE FROM AM_UserPasswordTable WHERE USERNAME IN ('"+DEFAULT_USERNAME+"','"+ENTERPRISE_USERNAME+"')");
				String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
				Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
		        String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
		        String userPassword = DefaultAuthenticationUtil.getHashedPassword(DEFAULT_USER_PASSWORD, passwordHashingSalt, passwordHashingAlgorithm);
				try{
					// For a non-bcrypt algorithm, a sixth placeholder carries the salt.
					String userPasswordQuery = isBCrypt ? "INSERT INTO AM_UserPasswordTable(USERID,USERNAME,PASSWORD,FORCECHANGEPASSWORD,ALGORITHM) VALUES(?,?,?,?,?)" : "INSERT INTO AM_UserPasswordTable(USERID,USERNAME,PASSWORD,FORCECHANGEPASSWORD,ALGORITHM,SALT) VALUES(?,?,?,?,?,".concat(DBQueryUtil.encode("?")+")");
					ps = con.prepareStatement(userPasswordQuery);
			        // The default user always gets USERID 1, and the history insert below relies
			        // on this. Column 4 is 1 here and 0 for the enterprise row.
			        ps.setLong(1, 1l);
			        ps.setString(2, DEFAULT_USERNAME);
			        ps.setString(3, userPassword);
			        ps.setInt(4, 1);
			        ps.setString(5, passwordHashingAlgorithm);
			        if (!isBCrypt) {
			        	ps.setString(6, passwordHashingSalt);
			        }
			        ps.addBatch();
			        
			        // The enterprise row is added to the same batch only on non-admin servers. Its
			        // id 10000000 lies at the limit that getUserMaxId excludes, so it never
			        // affects the next allocated id.
			        if(!EnterpriseUtil.isAdminServer()){
						ps.setLong(1, 10000000);
			            ps.setString(2, ENTERPRISE_USERNAME);
			            // The enterprise account is stored with a null password and, for
			            // non-bcrypt algorithms, a null salt.
			            ps.setNull(3, Types.VARCHAR);
			            ps.setInt(4, 0);
			            ps.setString(5, passwordHashingAlgorithm);
			            if (!isBCrypt) {
			            	ps.setNull(6, Types.VARCHAR);
			            }
			            ps.addBatch();
					} 
					ps.executeBatch();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					if(ps != null)
					{
						ps.close();
					}
				}
				
				try{
					// The default user gets ENTERPRISEADMIN on an admin server and ADMIN
					// otherwise, plus USERS in both cases. The enterprise user gets
					// ENTERPRISEADMIN only on non-admin servers.
					ps = con.prepareStatement("INSERT INTO AM_UserGroupTable VALUES(?,?)");
					ps.setString(1, DEFAULT_USERNAME);
			        if(EnterpriseUtil.isAdminServer()) {
			            ps.setString(2, ENTERPRISE_ADMIN_ROLE);
			        }
			        else {
			            ps.setString(2, ADMIN_ROLE);
			        }
			        ps.addBatch();
			        ps.setString(1, DEFAULT_USERNAME);
			        ps.setString(2, USER_ROLE);
			        ps.addBatch();
			        if(!EnterpriseUtil.isAdminServer()) {
						ps.setString(1, ENTERPRISE_USERNAME);
			            ps.setString(2, ENTERPRISE_ADMIN_ROLE);
			            ps.addBatch();
					}
					ps.executeBatch();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally{
					if(ps != null) {
						ps.close();
					}
				}
				
				try{
					// Records the first password in the history table under USERID 1, timestamped
					// in epoch milliseconds.
					String userPasswordQuery = isBCrypt ? "INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME,ALGORITHM) VALUES(?,?,?,?)" : "INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME,ALGORITHM,SALT) VALUES(?,?,?,?,".concat(DBQueryUtil.encode("?")+")");
					ps = con.prepareStatement(userPasswordQuery);
			        ps.setLong(1, 1);
			        ps.setString(2, userPassword);
			        ps.setLong(3, System.currentTimeMillis());
			        ps.setString(4, passwordHashingAlgorithm);
			        if (!isBCrypt) {
			        	ps.setString(5, passwordHashingSalt);
			        }
					ps.executeUpdate();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally{
					if(ps!=null) {
						ps.close();
					}
				}
				
				// Runs whether or not the three blocks above succeeded, but only on this
				// first-time path. A failure here goes to the outer catch.
				stm.executeUpdate("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES ('useBCryptValidationOnly', 'true')");
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when the stored algorithm is blank or not in
	 * DefaultAuthenticationUtil.HASHING_ALGORITHM, is MD5, is bcrypt while FIPS is on, or is
	 * SHA-256 while FIPS is off. For example, "SHA-256" gives true with FIPS off and false with
	 * FIPS on. Any exception gives false.
	 */
	public static Boolean isPasswordMigrationNeeded(String currentPasswordAlgorithm) {
		try {
			Boolean isFIPSENable = FIPSUtil.isFIPSEnabled();
			if (!SecurityUtil.isValid(currentPasswordAlgorithm) || !DefaultAuthenticationUtil.HASHING_ALGORITHM.contains(currentPasswordAlgorithm)) {
				return true;
			}
			if ("MD5".equalsIgnoreCase(currentPasswordAlgorithm)) {
				return true;
			}
			
			if (isFIPSENable && "bcrypt".equalsIgnoreCase(currentPasswordAlgorithm)) {
				return true;
			}
			
			if (!isFIPSENable && "SHA-256".equalsIgnoreCase(currentPasswordAlgorithm)) {
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Rehashes the given plain-text password with a fresh salt under the current algorithm and
	 * overwrites the user's row. Returns true only after the batch executes. The caller keeps
	 * ownership of con.
	 */
	public static boolean migrateUserPassword(Connection con, String userName, String plainTextPassword) {
		PreparedStatement ps = null;
		try {
		String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
		Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
        String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
        String hashedPassword = DefaultAuthenticationUtil.getHashedPassword(plainTextPassword, passwordHashingSalt, passwordHashingAlgorithm);
        passwordHashingSalt = isBCrypt ? null : passwordHashingSalt;
        // For bcrypt, SALT is set to the SQL literal null instead of a placeholder. The bcrypt
        // statement therefore has three parameters and the other shape has four.
        String userPasswordQuery = "UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=?,SALT="+(!isBCrypt ? DBQueryUtil.encode("?") : "null")+" WHERE USERNAME=?";
        ps =con.prepareStatement(userPasswordQuery);
        // The running column index keeps each binding aligned with whichever shape was built.
        // Non-bcrypt binds hash=1, algorithm=2, salt=3, username=4; bcrypt binds username at 3.
        int column = 1;
        ps.setString(column++, hashedPassword);
        ps.setString(column++, passwordHashingAlgorithm);
        if (!isBCrypt) {
        	ps.setString(column++, passwordHashingSalt);
        }
		ps.setString(column++, userName);
        ps.addBatch();
        // On a non-admin server, when DBUtil.isSuperAdmin accepts the user, the same hash and salt
        // are also written to the enterprise account, so both rows end up with one password.
        if (!EnterpriseUtil.isAdminServer() && DBUtil.isSuperAdmin(userName)) {
        	column =  1;
			ps.setString(column++, hashedPassword);
	        ps.setString(column++, passwordHashingAlgorithm);
	        if (!isBCrypt) {
	        	ps.setString(column++, passwordHashingSalt);
	        }
	        ps.setString(column++, UserCreationUtil.ENTERPRISE_USERNAME);
	        ps.addBatch();
		}
        ps.executeBatch();
        StartUtil.printStr("UserCreationUtil :: migrateUserPassword() :: User Hashed Password was migrated to "+passwordHashingAlgorithm+" algorithm for the "+userName+" username.");
        return true;
		}
		catch (Exception e) {
			StartUtil.printStr("UserCreationUtil :: migrateUserPassword() :: Exception occured while migrating User Hashed Password for the "+userName+" username. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns one more than the highest USERID below 10000000, or null if the query fails. For
	 * example, a maximum of 41 yields 42. On an empty table MAX is SQL NULL and JDBC getLong reads
	 * 0, so the result is 1.
	 */
	public static Long getUserMaxId(){
		Long userId = null;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT Max(USERID) AS USERID FROM AM_UserPasswordTable WHERE USERID < 10000000");
			if(rs.next()){
				userId = rs.getLong("USERID");
				userId++;
			}
		} catch(Exception ex) {
			AMLog.debug("UserCreationUtil :: getUserMaxId() :: Exception occurred while getting max User Id. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return userId;
	}
	
	/**
	 * Allows creation when the system property am.permitted.Users is -1, or when it exceeds the
	 * count of rows named after the enterprise account. For example, a property of 5 and a count
	 * of 1 gives true. A missing or non-numeric property makes parseInt throw, which gives false.
	 */
	public static Boolean isUserCreationAllowed() {
		Boolean toReturn = false;
		ResultSet rs = null;
		try {
			Long userCount = 0l;
			rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(USERID) AS COUNT FROM AM_UserPasswordTable WHERE USERNAME IN ('"+ENTERPRISE_USERNAME+"')");
			if (rs.next()) {
				userCount = rs.getLong("COUNT");
			}
			
			int allowedUserCount = Integer.parseInt(System.getProperty("am.permitted.Users"));
			if (allowedUserCount == -1 || userCount < allowedUserCount) {
				toReturn = true;
			}
		} 
		catch(Exception ex) {
			AMLog.debug("UserCreationUtil :: isUserCreationAllowed() :: Exception occurred while checking whther User creation is allowed. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		return toReturn;
	}
	
	/**
	 * Maps the IdP's configured new-user role onto a stored role. DELEGATEDADMIN becomes ADMIN (or
	 * ENTERPRISEADMIN on an admin server) with isDelegatedAdmin 0. ADMIN becomes ENTERPRISEADMIN
	 * on an admin server. Any other value passes through with isDelegatedAdmin 1.
	 */
	public static Properties getSAMLUserRole() {
        Properties props = new Properties();
        try {
			Integer isDelegatedAdmin = 1;
			String idpNewUserRole = SAMLUtil.getIdPNewUserRole(null);
			if (ROLES.DELEGATEDADMIN.toString().equals(idpNewUserRole)) {
				isDelegatedAdmin = 0;
				idpNewUserRole = EnterpriseUtil.isAdminServer() ? ROLES.ENTERPRISEADMIN.toString() : ROLES.ADMIN.toString();
			}
			else if (EnterpriseUtil.isAdminServer() && ROLES.ADMIN.toString().equals(idpNewUserRole)) {
				idpNewUserRole = ROLES.ENTERPRISEADMIN.toString();
			}
			// A null role makes Properties.setProperty throw, and the empty props returned then
			// make createSAMLUserOnFirstLogin refuse.
			props.setProperty("userRole", idpNewUserRole);
			props.setProperty("isDelegatedAdmin", String.valueOf(isDelegatedAdmin));
		} 
        catch (Exception ex) {
			AMLog.debug("UserCreationUtil :: getSAMLUserRole() :: Exception occurred while getting SAML User Login Role. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
        return props;
    }
	
	/**
	 * Creates a SAML user by inserting the password row, then the group rows, then the monitor
	 * group owner rows, and returns true only if all three steps finish. It returns false early
	 * for an invalid name, a reached user limit, a null id or empty role properties.
	 */
	public static Boolean createSAMLUserOnFirstLogin(String userName) {
		Boolean isUserCreated = false;
		PreparedStatement user = null;
		PreparedStatement userRole = null;
		PreparedStatement mgMapper = null;
		try {
			if (!UserUtil.isValidUserName(userName)) {
				return isUserCreated;
			}
			if (!isUserCreationAllowed()) {
				return isUserCreated;
			}
			
			Long userId = getUserMaxId();
			Properties userRoleProps = getSAMLUserRole();
			if (!SecurityUtil.isValid(userId) || !SecurityUtil.isValid(userRoleProps) || userRoleProps.isEmpty()) {
				return isUserCreated;
			}
			
			String role = userRoleProps.getProperty("userRole", ROLES.USERS.toString());
			Integer isDelegatedAdmin = Integer.parseInt(userRoleProps.getProperty("isDelegatedAdmin", "1"));
			// Each new user gets a 32-character random hex API key, and its generation is recorded
			// for the new id right after the insert.
			String apiKey = AMSecurityUtil.getRandomHexString(32);
			
			// Create Saml User
			String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
			Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
	        String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
	        // The stored hash comes from a random 15-character alphanumeric value that is not kept
	        // or returned.
	        String userPassword = DefaultAuthenticationUtil.getHashedPassword(AMSecurityUtil.getAlphaNumericValue(15), passwordHashingSalt, passwordHashingAlgorithm);
	        String userPasswordQuery = isBCrypt ? "INSERT INTO AM_UserPasswordTable(USERID,USERNAME,PASSWORD,ALGORITHM,RESTRICTEDADMIN,APIKEY) VALUES(?,?,?,?,?,"+ DBQueryUtil.encode("?")+")" : "INSERT INTO AM_UserPasswordTable(USERID,USERNAME,PASSWORD,ALGORITHM,SALT,RESTRICTEDADMIN,APIKEY) VALUES(?,?,?,?,"+ DBQueryUtil.encode("?")+",?,"+ DBQueryUtil.encode("?")+")";
			user = AMConnectionPool.getPreparedStatement(userPasswordQuery);
			user.setLong(1, userId);
			user.setString(2, userName);
			user.setString(3, userPassword);
			user.setString(4, passwordHashingAlgorithm);
			// Parameter positions shift with the shape of the query. Bcrypt binds
			// RESTRICTEDADMIN=5 and APIKEY=6; otherwise SALT=5, RESTRICTEDADMIN=6 and APIKEY=7.
			if (isBCrypt) {
				user.setInt(5, isDelegatedAdmin);
				user.setString(6, apiKey);
			}
			else {
				user.setString(5, passwordHashingSalt);
				user.setInt(6, isDelegatedAdmin);
				user.setString(7, apiKey);
			}
			AMConnectionPool.executeUpdateStmt(user);
			APMUserManagementDao.updateLastAPIKeyGeneration(userId);
			
			// Assign SAML User Role
			userRole = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserGroupTable VALUES (?,?)");
            userRole.setString(1, userName);
            userRole.setString(2, role);
            userRole.addBatch();
            // Admin roles also get a USERS row, matching what createDefaultUserProfile grants the
            // default admin.
            if (ROLES.ADMIN.toString().equals(role) || ROLES.ENTERPRISEADMIN.toString().equals(role)) {
            	userRole.setString(1, userName);
                userRole.setString(2, ROLES.USERS.toString());
                userRole.addBatch();
            }
			AMConnectionPool.executeBatch(userRole);
			
			// Associate user to given monitor groups
			ArrayList<Long> ownerIds = SAMLUtil.getSAMLUserMGMapping(null);
			// Each configured monitor group id is paired with the new user id. When the list is
			// null or empty, that insert is skipped.
			if (ownerIds != null && !ownerIds.isEmpty()) {
				mgMapper = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOLISTICAPPLICATION_OWNERS VALUES (?,?)");
				for (Long haId : ownerIds) {
					mgMapper.setLong(1, haId);
					mgMapper.setLong(2, userId);
					mgMapper.addBatch();
				}
				AMConnectionPool.executeBatch(mgMapper);
			}
			isUserCreated = true;
		}
		catch (Exception e) {
			AMLog.debug("UserCreationUtil :: createSAMLUserOnFirstLogin() :: Exception occurred while creating new user. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(user);
			AMConnectionPool.closePreparedStatement(userRole);
			AMConnectionPool.closePreparedStatement(mgMapper);
		}
		return isUserCreated;
	}
	
	/**
	 * Looks up the stored hash, algorithm and decoded salt by username and lets
	 * DefaultAuthenticationUtil compare them. An unknown user or any exception yields false. Only
	 * the first matching row is checked.
	 */
	public static boolean authenticateUserPassword(String userName, String password) {
		boolean isValidated = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuffer queryDetails = new StringBuffer();
			queryDetails.append("SELECT PASSWORD, ALGORITHM, ").append(DBQueryUtil.decodeToString("SALT"));
			queryDetails.append(" AS SALT FROM AM_UserPasswordTable WHERE USERNAME=?");
			
			ps = AMConnectionPool.getPreparedStatement(queryDetails.toString());
			ps.setString(1, userName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				String hashedPassword = rs.getString("PASSWORD");
				String passwordAlgorithm = rs.getString("ALGORITHM");
				String passwordSalt = null;
				// Bcrypt carries its salt inside the hash, so the SALT column is read only for
				// other algorithms.
				if (!"bcrypt".equalsIgnoreCase(passwordAlgorithm)) {
					passwordSalt = rs.getString("SALT");
				}
				isValidated = DefaultAuthenticationUtil.validateUserPassword(password, hashedPassword, passwordSalt, passwordAlgorithm);
			}
		}
		catch (Exception e) {
			AMLog.debug("UserCreationUtil :: authenticate() :: Exception occurred while validating user Password for "+userName+" userName. Error: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isValidated;
	}
}
