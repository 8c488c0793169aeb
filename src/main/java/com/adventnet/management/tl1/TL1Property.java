package com.adventnet.management.tl1;

import com.adventnet.management.Property;

import java.util.Properties;

/**
 * A TL1 request: the command code (verb-modifier), target id, access id, general block and
 * message payload block of the command "CODE:TID:AID:CTAG:GENERAL:PAYLOAD;", and the connection
 * handler and message rationalizer names of the session.
 */
public class TL1Property extends Property
{
	/**
	 * Null until set; getCommand needs it, because a StringBuffer cannot be built from null.
	 */
	private String commandCode = null;
	private String targetId = "";
	private String accessId = "";
	private String generalBlock = "";
	private String messagePayloadBlock = "";
	private String connectionHandler = null;
	private String messageRationalizer = null;

	public String getCommandCode()
	{
		return commandCode;
	}

	public void setCommandCode(String commandCode)
	{
		this.commandCode = commandCode;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public void setTargetId(String targetId)
	{
		// Null is stored as "", so getCommand can test the length and never appends "null". The
		// other block setters do the same.
		this.targetId = (targetId == null) ? "" : targetId;
	}

	public String getAccessId()
	{
		return accessId;
	}

	public void setAccessId(String accessId)
	{
		this.accessId = (accessId == null) ? "" : accessId;
	}

	public String getGeneralBlock()
	{
		return generalBlock;
	}

	public void setGeneralBlock(String generalBlock)
	{
		this.generalBlock = (generalBlock == null) ? "" : generalBlock;
	}

	public String getMessagePayloadBlock()
	{
		return messagePayloadBlock;
	}

	public void setMessagePayloadBlock(String messagePayloadBlock)
	{
		this.messagePayloadBlock = (messagePayloadBlock == null) ? "" : messagePayloadBlock;
	}

	public String getConnectionHandler()
	{
		return connectionHandler;
	}

	public void setConnectionHandler(String connectionHandler)
	{
		this.connectionHandler = connectionHandler;
	}

	public String getMessageRationalizer()
	{
		return messageRationalizer;
	}

	public void setMessageRationalizer(String messageRationalizer)
	{
		this.messageRationalizer = messageRationalizer;
	}

	/**
	 * Also sets the TL1 fields named by the keys commandCode, targetId, accessId, generalBlock,
	 * messagePayloadBlock, connectionHandler and messageRationalizer.
	 */
	public void setProperties(Properties p)
	{
		// The superclass properties are set first; then each TL1 key present overrides its field.
		super.setProperties(p);
		// A key that is absent leaves its field as it was.
		if(p.getProperty("commandCode") != null)
		{
			setCommandCode(p.getProperty("commandCode"));
		}
		if(p.getProperty("targetId") != null)
		{
			setTargetId(p.getProperty("targetId"));
		}
		if(p.getProperty("accessId") != null)
		{
			setAccessId(p.getProperty("accessId"));
		}
		if(p.getProperty("generalBlock") != null)
		{
			setGeneralBlock(p.getProperty("generalBlock"));
		}
		if(p.getProperty("messagePayloadBlock") != null)
		{
			setMessagePayloadBlock(p.getProperty("messagePayloadBlock"));
		}
		if(p.getProperty("connectionHandler") != null)
		{
			setConnectionHandler(p.getProperty("connectionHandler"));
		}
		if(p.getProperty("messageRationalizer") != null)
		{
			setMessageRationalizer(p.getProperty("messageRationalizer"));
		}
	}

	/**
	 * The command's text with the given correlation tag.
	 */
	public String getCommand(String cTag)
	{
		// Code RTRV-ALM-ALL, target NE1, empty access id and tag 12 give "RTRV-ALM-ALL:NE1::12;".
		// With only a payload P, this gives "RTRV-ALM-ALL:NE1::12::P;".
		StringBuffer sb = new StringBuffer(commandCode);
		sb.append(':').append(targetId).append(':').append(accessId).append(':').append(cTag);
		// The general block is written, even when empty, whenever a payload follows, so the
		// payload keeps its position.
		if(generalBlock.length() > 0 || messagePayloadBlock.length() > 0)
		{
			sb.append(':').append(generalBlock);
		}
		if(messagePayloadBlock.length() > 0)
		{
			sb.append(':').append(messagePayloadBlock);
		}
		sb.append(';');
		return sb.toString();
	}
}
