/*
 * Declares one parameterless void operation whose discovery behaviour is left entirely to
 * implementers.
 */
package com.adventnet.cf.platform.service;

public interface IDiscoveryActionService {
	void doDiscovery();
}
