package com.adventnet.management.tl1;

import com.adventnet.tl1.message.TL1AutonomousMessage;

/**
 * An event (autonomous message) a TL1 device sent on a session, as the ManagementServer hands it
 * to the MSEventListener registered for the session: the parsed message, its text and the time it
 * was received.
 */
public class TL1Event
{
	private TL1AutonomousMessage autonomousMsg;
	private String text;
	private long time;

	public TL1Event(TL1AutonomousMessage autonomousMsg)
	{
		this.autonomousMsg = autonomousMsg;
		// The text is taken once, at construction; a null message gives null text.
		this.text = (autonomousMsg == null) ? null : autonomousMsg.toString();
		// The construction time stands for the time the event was received.
		this.time = System.currentTimeMillis();
	}

	public TL1AutonomousMessage getAutonomousMsg()
	{
		return autonomousMsg;
	}

	public String getText()
	{
		return text;
	}

	public long getTime()
	{
		return time;
	}
}
