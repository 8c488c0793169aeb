/*
 * Runs partition setup steps as a chain: handleRequest runs this handler's execute and then passes
 * control to the next handler set through setNextHandler, with each handler reading one shared
 * PartitionMetaInfo.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;

public abstract class PartitionChainHandler {
    protected PartitionChainHandler nextHandler;
    protected PartitionMetaInfo partitionMetaInfo;

    public void setNextHandler(PartitionChainHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    public void handleRequest() {
        this.execute();
        if (this.nextHandler != null) {
            this.nextHandler.handleRequest();
        }
    }

    public PartitionChainHandler(PartitionMetaInfo partitionMetaInfo) {
        this.partitionMetaInfo = partitionMetaInfo;
    }

    protected abstract void execute();

}
