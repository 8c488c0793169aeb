/*
 * Declares one contract, doAction, which each implementation runs and answers with a boolean.
 */
package com.adventnet.appmanager.serveragent.factory;

public interface ServerAgentInterface {
   boolean doAction();
}
