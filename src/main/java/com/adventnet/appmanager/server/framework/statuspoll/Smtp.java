package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.appmanager.util.Constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Minimal SMTP client over one socket. Each command writes one CRLF-terminated line and then
 * blocks in receive() for the reply, so calls must follow the SMTP order: connect, hello, mail
 * from, rcpt to, data, quit.
 */
public class Smtp
{
    /**
     *        targetAddress  -  address of the SMTP server to connect to
     *                smtpPort  -  port at which we shall attempt SMTP connection
     *                                */
    private String targetAddress = null;
    private int smtpPort = 25;


    /**
     * Never set to true anywhere in this class, so hello() sends "helo" and every ret, envid,
     * notify and orcpt argument is dropped unless this field is changed.
     */
    private boolean ESMTP = false;
    private Socket socket;

    /**
     * Written by setSoTimeout but never read. The connect paths take their timeout from
     * getSoTimeout, which ignores this field.
     */
    private int socketTimeout = 5000;
    private BufferedReader socketInput; 
    private PrintWriter socketOutput; 
    public Smtp() 
    {
    }

    public Smtp(String targetAddress, int port) 
    {
        this.targetAddress = targetAddress;
        smtpPort = port;
    }

    /**
     * Opens a TLS connection with hostname checking enabled and reads the server greeting, then
     * always closes the socket in the finally block. It therefore only probes reachability and
     * cannot be followed by further commands.
     */
    public void connectThroughSSLFactory() throws Exception
    {
        SSLSocketFactory factory = null;
        SSLSocket socket = null;
        factory = (SSLSocketFactory) (SSLSocketFactory.getDefault());
        try 
        {
            socket = (SSLSocket) factory.createSocket();
            SSLParameters sslParams = socket.getSSLParameters();
            // "HTTPS" endpoint identification makes the handshake fail when the certificate does
            // not match targetAddress.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParams);
            SocketAddress sAddress = new InetSocketAddress(targetAddress, smtpPort);
            socket.connect(sAddress);
		    // The read timeout is set after connect, so it limits the greeting read but not the
		    // TCP connect itself.
		    socket.setSoTimeout(getSoTimeout());
			
            // The handshake is started explicitly so that certificate and hostname errors surface
            // here, before any stream is opened.
            socket.startHandshake();
			
            socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socketOutput = new PrintWriter(socket.getOutputStream(), true);

            this.receive();
        }
        catch(ConnectException ce)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message1.text",
			            new String[]{targetAddress, String.valueOf(smtpPort)});
            throw new Exception(msg);
        }
        catch(NoRouteToHostException nrh)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message2.text", new String[]{targetAddress});
            throw new Exception(msg);
        }
        catch(UnknownHostException uh)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message3.text", new String[]{targetAddress});
            throw new Exception(msg);
        }
        catch(IOException ie)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message4.text");
            throw new Exception(msg);
        }
        catch (Exception exc)
        {
            throw new Exception(exc.toString());
        }

        finally
        {
            // The local socket shadows the field. It is copied into the field only so that close()
            // can find it, and a null socket is ignored there.
            this.socket = socket;
            this.close();
        }
    }


    public void connect(String targetAddress) throws Exception 
    {
        this.targetAddress = targetAddress;
        connect();
    }

    public void connect(String address, int port) throws Exception 
    {
        this.targetAddress = address;
        this.smtpPort = port;
        connect();

    } 

    /**
     * With a null targetAddress this only prints and returns without throwing, which leaves the
     * streams null. A following send() would then throw a NullPointerException.
     */
    public void connect() throws Exception 
    {
        try {
            if (targetAddress != null)
            {
                // This constructor connects with no connect timeout. Only reads after this point
                // are bounded by the timeout set below.
                socket = new Socket(targetAddress,smtpPort);
                socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                socketOutput = new PrintWriter(socket.getOutputStream(), true);

                // The timeout is applied before the greeting read, so a silent server makes
                // receive() fail with an IOException instead of hanging.
                socket.setSoTimeout(this.getSoTimeout());
                receive();
            }
            else
            {
                System.out.println(" DEBUGSMTP : targetAddress not given");
            }
        }
        catch(ConnectException ce)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message1.text",
			            new String[]{targetAddress, String.valueOf(smtpPort)});
            throw new Exception(msg);
        }
        catch(NoRouteToHostException nrh)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message2.text", new String[]{targetAddress});
            throw new Exception(msg);
        }
        catch(UnknownHostException uh)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message3.text", new String[]{targetAddress});
            throw new Exception(msg);
        }
        catch(IOException ie)
        {
			String msg = FormatUtil.getString("am.webclient.mailsettings.message4.text");
            throw new Exception(msg);
        }
        catch (Exception exc)
        {
            throw new Exception(exc.toString());
        }
    }

    /**
     * Use hello to send a Hello to the SMTP server when a client first starts a session.
     *  This command recommends that the sending host explicitly identify itself so that the
     *  receiving host can include this identification in a mail trace record.
     */
    public void hello() throws Exception 
    {
        // The local user name, not a host name, is sent as the helo/ehlo argument.
        String localhost = System.getProperty("user.name");
        if (this.ESMTP)
            this.send("ehlo "+ localhost);
        else
            this.send("helo "+ localhost);
        receive();
    }

    /**
     * Use MailFrom to initiate a mail command to initiate a mail transfer.
     */
    public void mailFrom(String address) throws Exception 
    {
        this.send("mail from:<"+address+">");
        this.receive();
    }

    public void mailFromReturn(String address, String ret) throws Exception 
    {
        if (this.ESMTP)
        {
            this.send("mail from:<"+address+"> ret="+ret);
        }
        else
        {
            this.send("mail from:<"+address+">");
        }
        this.receive();
    }
    /**
     * The ESMTP variants fall back to a plain "mail from" when ESMTP is false, so the extra
     * argument is silently dropped.
     */
    public void mailFromEnvid(String address, String envid) throws Exception 
    {
        if (this.ESMTP)
        {
            this.send("mail from:<"+address+"> envid="+envid);
        }
        else
        {
            this.send("mail from:<"+address+">");
        }
        this.receive();
    }

    public void mailFromReturnEnvid(String address, String ret, String envid) throws Exception 
    {
        if (this.ESMTP)
        {
            this.send("mail from:<"+address+"> ret="+ret+" envid="+envid);
        }
        else
        {
            this.send("mail from:<"+address+">");
        }
        this.receive();
    }

    /**
     * Use MailTo to send a Receipient of the mail.
     */
    public void mailTo(String address) throws Exception 
    {
        this.send("rcpt to:<"+address+">");
        this.receive();
    }

    public void mailToNotify(String address,String status) throws Exception 
    {
        if (this.ESMTP)
        {
            this.send("rcpt to:<"+address+"> notify="+status);
        }
        else
        {
            this.send("rcpt to:<"+address+">");
        }
        this.receive();
    }
    public void mailToOrcpt(String address, String orcpt) throws Exception 
    {
        if (this.ESMTP)
        {
            this.send("rcpt to:<"+address+"> orcpt="+orcpt);
        }
        else
        {
            this.send("rcpt to:<"+address+">");
        }
        this.receive();
    }
    public void mailToNotifyOrcpt(String address,String status, String orcpt) throws Exception 
    {
        if (this.ESMTP)
        {
            this.send("rcpt to:<"+address+"> notify="+status+" orcpt="+orcpt);
        }
        else
        {
            this.send("rcpt to:<"+address+">");
        }
        this.receive();
    }



    /**
     * Use sendMessage to send the message.
     */

    public void sendMessage(String data) throws Exception 
    {
        // The reply to "data" is read before the body is sent. The trailing "\r\n." plus the CRLF
        // added by send() forms the end-of-data marker. For example, "hi" goes out as
        // "hi\r\n.\r\n".
        this.send("data");
        this.receive();
        this.send(data+"\r\n.");
        this.receive();
    }

    /**
     * Use reset to issue the rset command. All of the data currently in progress is discarded.
     */

    public void reset() throws Exception 
    {
        this.send("rset");
        receive();
    }

    /**
     * Verify whether the given address is correct
     */

    public void verify(String address) throws Exception 
    {
        this.send("vrfy " + address);
        receive();
    }


    /**
     * Expand, Verify and Help keywords are used in checking the status.
     * Retrieves a list of all valid mailing addresses associated with an
     * alias. Returns the name and real email address for each user that
     * the alias refers to.
     */
    public void expand(String list) throws Exception 
    {
        this.send("expn " + list);
        receive();
    }

    /**
     * Use noop to reply with the ok response code. This can be used to keep the link
     * open without causing any operation to execute in the SMTP command list. The syntax
     * for this command is noop.
     */
    public void noop() throws Exception 
    {
        this.send("noop");
        receive();
    }

    public void help(String arg) throws Exception 
    {
        this.send("help " + arg);
        receive();
    }

    /**
     * This command tells the SMTP server to return in the ok status response
     * a full version of all information and status changes.
     */
    public void verbose() throws Exception 
    {
        this.send("verb");
        receive();
    }

    /**
     * Use quit to ask the server to close the SMTP connection.
     */

    public void quit() throws Exception 
    {
        this.send("quit");
        receive();
        this.close();
    }

    /**
     * Reads the keys listed in the static constants. SMTP_PORT must parse as an int or a
     * NumberFormatException escapes. MAIL_TO is the only value that is not trimmed. hello() is
     * sent right after connecting.
     */
    public void sendMessage(java.util.Properties messageProps) throws Exception 
    {
        String fromAddress=null, toAddress=null, message=null, originalReceipent=null, returnval=null, notify=null, envid=null;
        if (messageProps.getProperty("SMTP_SERVER")!=null)
        {
            targetAddress = messageProps.getProperty("SMTP_SERVER").trim();
        }
        if (messageProps.getProperty("SMTP_PORT")!=null)
        {
            smtpPort = Integer.parseInt(messageProps.getProperty("SMTP_PORT").trim());
        }
        if (messageProps.getProperty("MAIL_FROM")!=null)
        {
            fromAddress = messageProps.getProperty("MAIL_FROM").trim();
        }

        if (messageProps.getProperty("RETURN")!=null)
        {
            returnval = messageProps.getProperty("RETURN").trim();
        }
        if (messageProps.getProperty("MAIL_TO")!=null)
        {
            toAddress = messageProps.getProperty("MAIL_TO");
        }
        if (messageProps.getProperty("ORIGINAL_RECEPIENT")!=null)
        {
            originalReceipent = messageProps.getProperty("ORIGINAL_RECEPIENT").trim();
        }

        if (messageProps.getProperty("NOTIFY")!=null)
        {
            notify = messageProps.getProperty("NOTIFY").trim();
        }
        if (messageProps.getProperty("MESSAGE")!=null)
        {
            message = messageProps.getProperty("MESSAGE").trim();
        }
        if (messageProps.getProperty("ENVID")!=null)
        {
            envid = messageProps.getProperty("ENVID").trim();
        }
        // With no SMTP_SERVER and a null targetAddress field, no connection is made, and the
        // following mailFrom fails on the null output stream.
        if (targetAddress != null)
        {
            this.connect(targetAddress, smtpPort);
            this.hello();
        }
        if (fromAddress != null)
        {
            if ((returnval != null) && (envid != null))
            {
                mailFromReturnEnvid(fromAddress, returnval, envid);
            }
            else if (envid != null)
            {
                mailFromEnvid(fromAddress, envid);
            }
            else if (returnval != null) 
            {
                mailFromReturn(fromAddress, returnval);
            }
            else 
            {
                mailFrom(fromAddress);
            }
        }
        else
        {
            // A missing sender becomes the empty reverse path "<>".
            mailFrom("");
        }

        if (toAddress!=null)
        {
            if ((originalReceipent != null) && (notify != null))
            {
                mailToNotifyOrcpt(toAddress, notify, originalReceipent);
            }
            else if (originalReceipent != null) 
            {
                mailToOrcpt(toAddress, originalReceipent);
            }
            else if (notify != null) 
            {
                mailToNotify(toAddress, notify);
            }
            else 
            {
                mailTo(toAddress);
            }
            if(message!=null)
            {
                sendMessage(message);
                quit();
            }
            else
            {

                // This is reached after "rcpt to" has been sent, so the session is left open
                // without a quit.
                throw new Exception("Message not given");
            }
        }
        else
        {
            throw new Exception("To Address not given");
        }
    }

    /**
     * sends the string to the appropriate socket
     */

    private void send(String str) 
    {
        // Commands are terminated with CRLF as SMTP requires. PrintWriter swallows IO errors, so a
        // broken connection only shows up in the next receive().
        socketOutput.print(str + "\r\n");
        socketOutput.flush();
    }

    /** 
     * Receives any data from the socket input buffer.
     */
    private void receive() throws Exception 
    {
        // Reply lines are joined without separators until the buffer holds no more data ready to
        // read. A multi-line reply is therefore concatenated, and only its first three characters
        // are parsed as the code.
        StringBuffer incoming = new StringBuffer();
        String line = null;
        int code = -1;
        boolean flag = true;

        while ( flag )
        {
            if ( (line = socketInput.readLine()) != null )
            {
                incoming.append(line);
                if(!socketInput.ready())
                    flag = false;
            }
            else
            {
                // readLine returns null only at end of stream, so the server has closed the
                // connection and no reply can follow.
                throw new Exception("Connection closed by the SMTP Server.");
            }
        }

        line = incoming.toString();
        try 
        {
            // A reply without a numeric 3-character prefix is rejected here. A reply shorter than
            // 3 characters also lands in the catch. 4xx and 5xx codes are rejected below.
            code = Integer.parseInt(line.substring(0, 3).trim());
        }
        catch(Exception ex)
        {
            throw new Exception("Not a valid SMTP Server. Check the Host and Port.");
        }
        System.out.println(" DEBUGSMTP : "+ line);
        if (code >= 400)
        {
            throw new Exception("SMTP Server error: " + line);
        }
    }
    /**
     * Errors while closing are only printed, so close() never throws.
     */
    private void close() 
    {
        try 
        {
            if (socket != null)
            {
                if (socketInput != null) 
                {
                    socketInput.close();
                }
                if (socketOutput != null)
                {
                    socketOutput.close();
                }
                if (socket != null)
                {
                    socket.close();
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("DEBUGSMTP:  Exception occured during close the socket " + e);
        }
    }

    public void setSoTimeout(int timeout)
    {
        // Seconds are converted to milliseconds. For example, 5 becomes 5000.
        this.socketTimeout = timeout*1000;
    }

    public int getSoTimeout()
    {
        // The value comes from Constants.socketTimeOut in seconds, times 1000. For example, 5
        // gives 5000 ms.
        return (Constants.socketTimeOut*1000);
    }
    /**
     * These are the property keys read by sendMessage(Properties). That method reads the key
     * "ENVID" directly rather than through these fields.
     */
    public static String MAIL_FROM="MAIL_FROM", MAIL_TO="MAIL_TO", ORIGINAL_RECEPIENT="ORIGINAL_RECEPIENT", RETURN="RETURN", NOTIFY="NOTIFY", SMTP_SERVER="SMTP_SERVER",SMTP_PORT="SMTP_PORT",MESSAGE="MESSAGE";
    public static String ENVIDDEBUG = "ENVID";


}
