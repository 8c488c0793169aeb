package com.me.cp.pojo;

/**
 * A password the PAM server holds for an application resource (moid) and account.
 */
public class Credential {

    /**
     * A primitive long, so a credential whose moid was never set reads 0, not null.
     */
    private long moid;
    private String user_name;
    private String password;

    public long getMoid() { return moid; }
    public void setMoid(long moid) { this.moid = moid; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
