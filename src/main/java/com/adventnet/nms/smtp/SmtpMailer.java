package com.adventnet.nms.smtp;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * Sends plain-text mails through an SMTP server to a fixed list of recipients, with a fixed
 * sender and subject (fail-over notices, the SendEmail filter action).
 */
public class SmtpMailer
{
	private String server;
	private String port;
	private String from;
	private String[] to;
	private String subject;
	private Session session;

	public SmtpMailer(String server, String from, String[] to, String subject)
	{
		this(server, from, to, subject, "25");
	}

	public SmtpMailer(String server, String from, String[] to, String subject, String port)
	{
		this.server = server;
		this.from = from;
		this.to = to;
		this.subject = subject;
		// A null or blank port means 25; any other port is trimmed, so " 587 " gives "587".
		this.port = (port == null || port.trim().equals("")) ? "25" : port.trim();
		Properties props = new Properties();
		props.put("mail.smtp.host", server);
		props.put("mail.smtp.port", this.port);
		// getInstance rather than getDefaultInstance, so each mailer has its own session with its
		// own host and port.
		session = Session.getInstance(props);
	}

	/** Sends the body as one mail to all the recipients. */
	public void sendMessage(String body) throws IOException
	{
		// close() drops the session, after which every send fails with this IOException.
		if(session == null)
			throw new IOException("SmtpMailer is closed"); // NO I18N
		try
		{
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			for(int i = 0; i < to.length; i++)
			{
				// Null or blank entries are skipped; with none left, Transport.send fails and that
				// is reported as an IOException.
				if(to[i] != null && !to[i].trim().equals(""))
					msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i].trim()));
			}
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			// A null body goes out as empty text.
			msg.setText(body == null ? "" : body);
			Transport.send(msg);
		}
		catch(MessagingException me)
		{
			// Bad addresses (AddressException is a MessagingException) end here too, with the
			// server and port in the message.
			throw new IOException("Mail to " + server + ":" + port + " failed: " + me.getMessage(), me); // NO I18N
		}
	}

	public void close()
	{
		session = null;
	}

	public String toString()
	{
		return "SmtpMailer[" + server + ":" + port + ", from " + from + ", subject " + subject + "]"; // NO I18N
	}
}
