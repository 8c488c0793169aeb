package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

/**
 * Runs a CL command on the IBM i system of an AS400 monitor.
 */
public class AS400CommandCall
{
    /**
     * Runs the command and returns the text of the messages it sent back, one per line ("" when
     * it sent none). A command that cannot be run returns the reason.
     */
    public String executeCommand(AS400 as400, String command)
    {
        StringBuilder messages = new StringBuilder();
        try
        {
            CommandCall cmd = new CommandCall(as400);
            // success is only logged. A failed command returns its messages just like a successful
            // one, so callers tell them apart by the message text.
            boolean success = cmd.run(command);
            AS400Message[] messageList = cmd.getMessageList();
            if (messageList != null)
            {
                for (AS400Message message : messageList)
                {
                    // Newlines go between messages only, so there is no trailing newline.
                    if (messages.length() > 0)
                    {
                        messages.append('\n');
                    }
                    messages.append(message.getID()).append(" : ").append(message.getText());
                }
            }
            AMLog.serverOut("AS400CommandCall : executeCommand : " + command + " on " + as400.getSystemName() + " success " + success);
        }
        catch (Exception e)
        {
            AMLog.serverErr("AS400CommandCall : executeCommand : " + command + " failed : " + e.getMessage());
            // The exception text is returned in place of command output. A null message appends
            // the text "null".
            messages.append(e.getMessage());
        }
        return messages.toString();
    }
}
