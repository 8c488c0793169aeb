package com.calvodex.appmanager.oraclecloud.beans;

/**
 * Instance metadata with snake_case names, so the bean property names match keys like
 * ssh_authorized_keys.
 */
public class MetaData {
    /**
     * Holds the authorized keys as one string; the key text is never split or checked here.
     */
    private String ssh_authorized_keys;
    private String user_data;
	/**
	 * @return the ssh_authorized_keys
	 */
	public String getSsh_authorized_keys() {
		return ssh_authorized_keys;
	}
	/**
	 * @param ssh_authorized_keys the ssh_authorized_keys to set
	 */
	public void setSsh_authorized_keys(String ssh_authorized_keys) {
		this.ssh_authorized_keys = ssh_authorized_keys;
	}
	/**
	 * @return the user_data
	 */
	public String getUser_data() {
		return user_data;
	}
	/**
	 * @param user_data the user_data to set
	 */
	public void setUser_data(String user_data) {
		this.user_data = user_data;
	}
    
}
