/*
 * Checks a mail account for a message whose subject is exactly "Test Mail from Applications
 * Manager", flags the first match as deleted and expunges it when the inbox closes. Both
 * getMessage and main connect with the same host, port and credentials, trying the store protocol
 * "pop3", then "imap", then "pop", each on a fresh Session. getMessage reports the outcome as a
 * boolean, while main takes its settings from the command line and prints every subject it reads.
 */
package com.adventnet.appmanager.fault;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.util.Properties;

public class PopMailer
{
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Defaults are host "", port 110 and null credentials; the constructor overwrites all four,
	 * and the setters can change them before getMessage is called.
	 */
	private String	host = "";
    private int port=110;
    private String	username = null;
    private String	password = null;
    
        
    public PopMailer(String host, int port, String username, String password)
    {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }
    
    /**
     * Returns true only when a matching subject is found, and false when the inbox has none; if
     * the third connection attempt fails, its exception propagates to the caller.
     */
    public boolean getMessage() throws Exception
    {
        
                                 
        Properties props = new Properties();
        props.put("mail.store.protocol", "pop3");
        Session mailSession = Session.getInstance(props);

        // getStore picks its protocol from "mail.store.protocol", so each fallback below changes
        // that property in the same Properties object and builds a new Session before asking for a
        // new Store.
        Store store = mailSession.getStore();
        try{
        store.connect(host, port, username, password);
        }catch(Throwable t){
					props.put("mail.store.protocol", "imap");
        	mailSession = Session.getInstance(props);
		      store = mailSession.getStore();
		      try{
		      store.connect(host, port, username, password);
		      }catch(Throwable t1){
		      	System.out.println("#########Both POP3 and IMAP4 failed.################");
		      	props.put("mail.store.protocol", "pop");
        	mailSession = Session.getInstance(props);
		      store = mailSession.getStore();
		      // This last attempt has no catch, so its failure leaves getMessage with an
		      // exception.
		      store.connect(host, port, username, password);
		      System.out.println("#########Connected with POP protocol.################");
		      }

        }

        Folder fileFolder = store.getDefaultFolder();
		    fileFolder = fileFolder.getFolder("INBOX");
		    // READ_WRITE is needed to set the DELETED flag, and close(true) expunges flagged
		    // messages, so a found match is removed from the server.
		    fileFolder.open(Folder.READ_WRITE);
		    Message[] messages = fileFolder.getMessages();
		    for(int i=0; i<messages.length; i++){
		    	 String subject = messages[i].getSubject();
		    	 System.out.println(subject);
		    	  // Null subjects are skipped and the match is exact and case-sensitive; the loop
		    	  // returns at the first match, so later duplicates stay in the inbox.
		    	  if(subject!=null && subject.equals("Test Mail from Applications Manager")){
		    	  	System.out.println("Mail found");
		    	  	messages[i].setFlag(Flags.Flag.DELETED, true);
		           messages[i].toString();
		           fileFolder.close(true);
		           store.close();
		           return true;
		      }
		    }
		      fileFolder.close(true);
		      store.close();
           return false;
        
    }
     	
    /**
     * Expects host, port, username and password in that order; fewer arguments or a non-numeric
     * port throw before any connection is tried.
     */
    public static void main(String args[]) throws Exception
    {
    		String host = args[0];
        int port = Integer.parseInt(args[1]);
        String username = args[2];
        String password = args[3];
        Properties props = new Properties();
        props.put("mail.store.protocol", "pop3");
        Session mailSession = Session.getInstance(props);
        Store store = mailSession.getStore();
        try{
      	  store.connect(host, port, username, password);
        	System.out.println("\nConnected with POP Server");
        }
        catch(Exception e){
        	System.out.println("######### Connection with POP3 failed. #########");
        	e.printStackTrace();
        	props.put("mail.store.protocol", "imap");
        	mailSession = Session.getInstance(props);
		      store = mailSession.getStore();
		      try{
		      store.connect(host, port, username, password);
		      System.out.println("\nConnected with IMAP protocol");
		      }catch(Exception e1){
						System.out.println("######### Connection with IMAP4 failed. #########");
			      e1.printStackTrace();
			      props.put("mail.store.protocol", "pop");
        	mailSession = Session.getInstance(props);
		      store = mailSession.getStore();
		      try{
		      store.connect(host, port, username, password);
		      System.out.println("\nConnected with POP protocol.");
		      }
		      catch(Exception exp){
		      	// Unlike getMessage, a failed third attempt ends main quietly without touching the
		      	// inbox.
		      	return;
		      }
		      
		      }
        }
        
        // Errors while reading the folder are printed rather than thrown, so main always finishes
        // normally once connected.
        try{
        Folder fileFolder = store.getDefaultFolder();
        	fileFolder = fileFolder.getFolder("INBOX");
		    
        fileFolder.open(Folder.READ_WRITE);
		    
        Message[] messages = fileFolder.getMessages();
		    System.out.println("\nSubjects of all the Mails in Inbox\n");
        for(int i=0; i<messages.length; i++){
          	String s = messages[i].getSubject();
          	System.out.println(s);
          	if(s!=null && s.equals("Test Mail from Applications Manager")){
          		System.out.println("\nMail matching the subject 'Test Mail from Applications Manager' found\n"); 
          		messages[i].setFlag(Flags.Flag.DELETED, true);
                messages[i].toString();
                fileFolder.close(true);
                store.close();
          		return;
          	}
        }
        System.out.println("\nNo Mails matching the subject 'Test Mail from Applications Manager' was found\n");
        fileFolder.close(true);
        store.close();
    	}
    	catch(Exception e){
				e.printStackTrace();
			}
    		
   }
}
