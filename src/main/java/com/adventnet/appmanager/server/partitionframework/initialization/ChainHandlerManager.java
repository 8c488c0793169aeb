package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

import java.util.List;

/**
 * Links a list of partition setup handlers into one chain, in list order, and runs it from the
 * first.
 */
public class ChainHandlerManager
{
	private final List<PartitionChainHandler> handlers;

	public ChainHandlerManager(List<PartitionChainHandler> handlers)
	{
		this.handlers = handlers;
		// Each handler but the last gets the next one as its successor. A list of zero or one
		// handlers links nothing.
		for (int i = 0; i + 1 < handlers.size(); i++)
		{
			handlers.get(i).setNextHandler(handlers.get(i + 1));
		}
	}

	public void process()
	{
		if (!handlers.isEmpty())
		{
			// Only the first handler is called; passing on is up to each handler.
			handlers.get(0).handleRequest();
		}
	}
}
