/*
 * Command-line check that logs in to a remote host over Telnet or SSH and runs one command. main
 * turns flag/value pairs into a fixed array whose slots follow the options array, and treats the
 * leftover arguments as the command. It then registers a security provider and hands the array to
 * the Telnet or SSH tester. Both testers fill in defaults for port, prompt and timeout, open a
 * session and print its initial message and the command output. They call System.exit after
 * sending, or on any failure while opening or sending.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Vector;

public class CheckServerConnection {

	/**
	 * Lists the accepted flags with examples; main calls it and exits with status 1 when host,
	 * mode, user or password is missing.
	 */
	public static void usage_error() {
		StartUtil.printStr("");
        StartUtil.printStr(
            "Usage: CheckServerConnection [ -mode Mode ] [ -h HostName]"+
            " [-u Username ] [ -p Password ] [ -port RemotePort]"+
            " [ -prompt CommandPrompt] [-timeout Timeout] [ Command ]");

        StartUtil.printStr("");
        StartUtil.printStr("Options:");

        StartUtil.printStr("[-mode]\t\t\t- Mode of monitoring. Value can be either Telnet or SSH-Pass or SSH-Key.");
        StartUtil.printStr("[-h]\t\t\t- HostName or Ipaddress of Remote Host to connect.");
        StartUtil.printStr("[-u]\t\t\t- Username to connect to Remote Host.");
        StartUtil.printStr("[-p]\t\t\t- Password to connect to Remote Host.For SSH-Key give absolute path of private key file.");
        StartUtil.printStr("[-port]\t\t\t- Remote port. The default port for ssh is 22 and telnet is 23.");
        StartUtil.printStr("[-prompt]\t\t- This is the last character in the System command prompt. Default value is $ and possible values are >,# etc.Leave it as blank to use default");
        StartUtil.printStr("[-timeout]\t\t- Maximum time in seconds for waiting to connect the server. The default value is 30 seconds");
        StartUtil.printStr("[Command]\t\t- This represents the actual command to be sent to Host.Default is \"uname -a\".Leave it as blank to use default");

        StartUtil.printStr("");
        StartUtil.printStr("Example Usage:  CheckServerConnection -mode Telnet -h testhost.example -u guest -p \"guest\"");
        StartUtil.printStr("Example Usage:  CheckServerConnection -mode SSH-Pass -h testhost.example -u guest -p \"guest\"");
        StartUtil.printStr("Example Usage:  CheckServerConnection -mode SSH-Key -h testhost.example -u guest -p \"C:/Users/key.txt\"");
        StartUtil.printStr("Example Usage:  CheckServerConnection -mode SSH-Pass -h testhost.example -u guest -p \"guest\" -port 22 -prompt \">\" \"df\"");
	}
	public static void main(String[] args)
    {
        // Each position fixes the meaning of the same slot in values: 0 host, 1 mode, 2 pooling
        // flag, 3 port, 4 prompt, 5 user, 6 password or key path, 7 debug, 8 timeout, 9 FIPS.
        String[] options=new String[]{"-h","-mode","-s","-port",
                  "-prompt","-u","-p","-d", "-timeout", "-isFIPSEnabled"};
        // Null marks an option that was not given; the testers test each slot for null before
        // choosing a default.
        String[] values=new String[]{null,null,null,null,null,null,null,null,null,null};
        final Vector commandTokens= new Vector();
        
        // Starts as every argument; getValues removes the flags and their values, so only the
        // command words remain.
        commandTokens.addAll(Arrays.asList(args));
        try
        {
        	getValues(args,options,values,commandTokens);
        } 
        catch(Exception excp) 
        { 
        	excp.printStackTrace(); 
        }

        // Host, mode, user and password (slots 0, 1, 5 and 6) are required.
        if((values[0]==null)||(values[1]==null) || (values[5]==null) || (values[6]==null)) 
        {
        	usage_error();
        	System.exit(1);
        }
        boolean isFIPSEnabled = false;
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other value
        // leaves FIPS off.
        if ( values[9] != null && !values[9].trim().isEmpty()) {
        	isFIPSEnabled = Boolean.parseBoolean(values[9]); 
        }
        System.out.println();
        // The provider is loaded by class name through reflection; FIPS mode swaps in a different
        // provider class.
        String libraryName = "org.bouncycastle.jce.provider.BouncyCastleProvider";
        
        if (isFIPSEnabled) {
        	System.out.print("FIPS is Enabled \n");	
        	libraryName = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
        }
        
        try {
			Provider provider = (Provider) Class.forName(libraryName).newInstance();
			
			// Registers the provider only when none with the same name is already installed, so an
			// existing registration is kept.
			if (provider != null && Security.getProvider(provider.getName()) == null) {
				Security.insertProviderAt(provider, 0);
			}
		} catch (InstantiationException|IllegalAccessException|ClassNotFoundException e) {
			e.printStackTrace();
		}
        String cmdData="uname -a";

        if(commandTokens.size()!=0) 
        {
        	// join the leftover arguments into a single command line
        	cmdData = commandTokens.toString();
        	// Vector.toString gives, for example, "[df, -k]"; dropping the brackets and replacing
        	// ", " with a space yields "df -k".
        	cmdData = cmdData.substring(1, cmdData.length() - 1); 
        	cmdData = cmdData.replaceAll(", ", " ");
        }

        // Only "telnet" in any letter case selects Telnet; every other mode, including unknown
        // ones, takes the SSH path.
        if(values[1].equalsIgnoreCase("telnet")){
        	testTelnetConnection(values, cmdData);
        }else{
        	testSshConnection(values, cmdData);
        }
    }

    /**
     * For each argument that equals an option and has another argument after it, stores that next
     * argument in the matching values slot and marks both for removal. A repeated option
     * overwrites the earlier value, and a flag in last position stays in commandTokens. Example:
     * "-mode SSH-Pass -h host1 df -k" sets slot 1 to SSH-Pass and slot 0 to host1 and leaves [df,
     * -k].
     */
    public static void getValues(String[] args, String[] options,final String[] values,final Vector commandTokens)
    {
        final Vector removals= new Vector();
        for(int j=0;j<args.length;j++) 
        {
        	for(int i=0;i<options.length;i++) 
        	{ 
        		if(args[j].equals(options[i])&&(j+1<args.length)) 
        		{ 
        			values[i]=args[j+1];
        			removals.add(args[j]);
        			removals.add(args[j+1]);
        			break; 
        		}
        	}
        }
        // removeAll drops every token equal to any marked string, not only the one at the flag's
        // position.
        commandTokens.removeAll(removals);
    }
    /**
     * Builds Telnet options from values, opens a session, sends cmdData once and prints the reply;
     * the defaults are port 23, prompt "$" and a 30-second login timeout.
     */
    public static void testTelnetConnection(String[] values, String cmdData) {
    	
		boolean isDebug=false;
	    boolean enablePooling=false;
	    final TelnetProtocolOptionsImpl tpoi=new TelnetProtocolOptionsImpl();

	    // Slot 2 equal to "nd" in any letter case is passed to the CLISession constructor as
	    // enablePooling.
	    if(values[2]!=null && values[2].toLowerCase().equals("nd")) 
	    {
	    	enablePooling=true;
	    }
	    if(values[3]!=null) 
	    { 
	    	try 
	    	{
	    		// A port that is not an integer is reported and ends the process with status 1.
	    		tpoi.setRemotePort(Integer.parseInt(values[3])); 
	    	} 
	    	catch(Exception exc) 
	    	{
	    		StartUtil.printStr("Invalid Port: "+exc);
	    		System.exit(1); 
	    	}
	    }
	    else
	    {
	    	tpoi.setRemotePort(23);
	    }
	    if(values[4]!=null) 
	    { 
	    	tpoi.setPrompt(values[4]);
	    } 
	    else
	    {
	    	tpoi.setPrompt("$");
	    }
	    if(values[5]!=null) 
	    { 
	    	tpoi.setLoginName(values[5]);
	    }
    	if(values[6]!=null) 
    	{ 
    		tpoi.setPassword(values[6]);
    	}
    	if(values[8]!=null) 
    	{ 
    		// The timeout is given in seconds and stored in milliseconds: "-timeout 45" becomes
    		// 45000.
    		tpoi.setLoginTimeout(Integer.parseInt(values[8])*1000);
    	}
    	else
    	{
    		tpoi.setLoginTimeout(30000);
    	}

    	// Debug output is turned on only by the exact, case-sensitive value "Set".
    	if(values[7]!=null && values[7].equals("Set")){
    		isDebug=true;
    	}  
    	CLISession clisession=null;
    	tpoi.setRemoteHost(values[0]);
    	CLIMessage climsg=new CLIMessage("");
    	climsg.setData(cmdData);
    	try
    	{
    		clisession = new CLISession(tpoi,enablePooling);
    		if(isDebug) 
    		{        
    			// setDebug is static and so applies to the whole CLISession class, while debug
    			// level 2 is set on this session only.
    			CLISession.setDebug(true);
    			clisession.setDebugLevel(2);
    		}
    		else
    		{
    			CLISession.setDebug(false);
    		} 
    		// The transport implementation is chosen by class name; the SSH tester names a
    		// different class.
    		clisession.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
    		clisession.open();
    		StartUtil.printStr("Initial log: "+clisession.getInitialMessage());
    	}        
    	catch(Exception e)
    	{ 
    		// Login and connect failures get their own label, but every failure to open exits with
    		// status 1, so the send step below never runs with a null session.
    		if(e instanceof LoginException) 
    		{
    			StartUtil.printStr("Login Failure: ");
    			e.printStackTrace();
    			System.exit(1);
    		} 
    		else if(e instanceof ConnectException) 
    		{
    			StartUtil.printStr("Connect Failure: ");
    			e.printStackTrace();
    			System.exit(1);
    		} 
    		else 
    		{ 
    			e.printStackTrace(); 
    			System.exit(1); 
    		} 
    	}
    	try
    	{
    		// The message carries the same prompt that was set in the options, either "-prompt" or
    		// "$".
    		climsg.setCLIPrompt(tpoi.getPrompt());
    		StartUtil.printStr(clisession.syncSend(climsg).getData());
    		clisession.close();
    		System.exit(1);
    	}
    	catch(Exception e)
    	{
    		// A send failure still closes the session, inside its own try so that an error from
    		// close is printed and does not escape.
    		StartUtil.printStr("Exception : "+e.getMessage());
    		try
    		{
    			clisession.close();
    		}
    		catch(Exception ce)
    		{
    			StartUtil.printStr(ce.toString());
    		}
    		System.exit(1);
    	}
	}
	
	/**
	 * Follows the same steps as testTelnetConnection, with SSH options, port 22 by default and the
	 * SSH transport class. Mode "ssh-key" in any letter case makes slot 6 a private key file path
	 * instead of a password.
	 */
	public static void testSshConnection(String[] values, String cmdData) {
		
		boolean isDebug=false;
	    boolean enablePooling=false;
	    boolean isSshKey=false;
	    if(values[1].equalsIgnoreCase("ssh-key")){
	    	isSshKey=true;
	    }
	    final SshProtocolOptionsImpl spoi=new SshProtocolOptionsImpl();
	    if(values[2]!=null && values[2].toLowerCase().equals("nd")) 
	    {
	    	enablePooling=true;
	    }
	    if(values[3]!=null) 
	    { 
	    	try 
	    	{
	    		spoi.setRemotePort(Integer.parseInt(values[3]));
	    	} 
	    	catch(Exception exc) 
	    	{ 
	    		StartUtil.printStr("Invalid Port: "+exc);
	    		System.exit(1); 
	    	}
	    }
	    else
	    {
	    	spoi.setRemotePort(22);
	    }
	    if(values[4]!=null) 
	    { 
	    	spoi.setPrompt(values[4]);
	    } 
	    else
	    {
	    	spoi.setPrompt("$");
	    }
	    if(values[5]!=null) 
	    { 
	    	spoi.setLoginName(values[5]);
	    }
	    if(values[6]!=null) 
	    {
	    	// Slot 6 is the only value whose meaning changes between key and password login.
	    	if(isSshKey) {
	    		spoi.setPrivateKeyFile(new File(values[6])); 
	    	}else {
	    		spoi.setPassword(values[6]);
	    	}
	    }
	    if(values[8]!=null) 
	    { 
	    	// Seconds become milliseconds, so "-timeout 10" gives 10000; without the flag the
	    	// timeout is 30000.
	    	spoi.setLoginTimeout(Integer.parseInt(values[8])*1000);
	    }
	    else
	    {
	    	spoi.setLoginTimeout(30000);
	    }
	    if(values[7]!=null && values[7].equals("Set")){
	    	isDebug=true;
	    }  
	    CLISession clisession=null;
	    spoi.setRemoteHost(values[0]);
	    CLIMessage climsg=new CLIMessage("");
	    climsg.setData(cmdData);
	    try
	    {
	    	clisession = new CLISession(spoi,enablePooling);
	    	if(isDebug) 
	    	{        
	    		CLISession.setDebug(true);
	    		clisession.setDebugLevel(2);
	    	}
	    	else
	    	{
	    		CLISession.setDebug(false);
	    	} 
	    	// Selects the SSH transport implementation by class name before open, which uses it to
	    	// connect.
	    	clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
	    	clisession.open();
	    	StartUtil.printStr("Initial log: "+clisession.getInitialMessage());
	    }        
	    catch(Exception e)
	    { 
	    	// Each kind of open failure is labelled and ends the process, so clisession is
	    	// non-null in the send block.
	    	if(e instanceof LoginException) 
	    	{
	    		StartUtil.printStr("Login Failure: ");
	    		e.printStackTrace();
	    		System.exit(1);      
	    	} 
	    	else if(e instanceof ConnectException) 
	    	{
	    		StartUtil.printStr("Connect Failure: ");
	    		e.printStackTrace();
	    		System.exit(1);     
	    	} 
	    	else 
	    	{ 
	    		e.printStackTrace(); 
	    		System.exit(1); 
	    	} 
	    }

	    try
	    {
	    	climsg.setCLIPrompt(spoi.getPrompt());
	    	StartUtil.printStr(clisession.syncSend(climsg).getData());
	    	clisession.close();
	    	System.exit(1);
	    }
	    catch(Exception e)
	    {
	    	// On a send failure the session is closed in a nested try, so an error from close is
	    	// only printed.
	    	StartUtil.printStr("Exception : "+e.getMessage());
	    	try
	    	{
	    		clisession.close();
	    	}
	    	catch(Exception ce)
	    	{
	    		StartUtil.printStr(ce.toString());
	    	}
	    	System.exit(1);                
	    }
	}
}
