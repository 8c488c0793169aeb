package com.adventnet.management.transport;

/**
 * Where a transport reports what it does; handed to a TransportProvider through setLogInterface.
 */
public interface LogInterface
{
}
