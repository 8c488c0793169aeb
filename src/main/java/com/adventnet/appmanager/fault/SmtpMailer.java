package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.SmtpEMailer;

import java.util.Properties;

/**
 * Thin subclass that only forwards each constructor to SmtpEMailer unchanged and adds no behaviour
 * of its own.
 */
public class SmtpMailer extends SmtpEMailer {
    /**
     * @param mailProperties
     * @param to
     * @param from
     * @param sub
     */
    public SmtpMailer(Properties mailProperties,String to,String from,String sub) {
        super(mailProperties,to,from,sub);
    }
    
    /**
     * @param from
     * @param to
     * @param ccAddress
     * @param sub
     * @throws Exception
     */
    public SmtpMailer(String from, String to, String ccAddress, String sub) throws  Exception {
        super(from, to,ccAddress,sub);
    }
    
    /**
     * @param host
     * @param port
     * @param from
     * @param to
     * @throws Exception
     */
    public SmtpMailer(String host,int port, String from,String to) throws Exception{
        super(host,port,from,to);
    }
    
    
    /**
     * @param from
     * @param to
     * @param ccAddress
     * @param sub
     * @param smsServerId
     * @param checkSecondary
     * @throws Exception
     */
    public SmtpMailer(String from, String to, String ccAddress, String sub,int smsServerId, boolean checkSecondary ) throws Exception{
        // Passes a fixed true as the extra last argument, which callers of this constructor cannot
        // change.
        super(from,to,ccAddress,sub,smsServerId,checkSecondary,true);
    }
}
