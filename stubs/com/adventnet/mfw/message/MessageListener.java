// Stand-in for the maker's messaging framework (com.adventnet.mfw.message): a listener of published messages.
package com.adventnet.mfw.message;

public interface MessageListener {

    void onMessage(Object message);
}
