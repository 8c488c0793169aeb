/*
 * Declares one operation, taking nothing and returning nothing, through which implementers run
 * their collection pass.
 */
package com.adventnet.cf.platform.service;

public interface IDataCollectionActionService {
	void doDC();

}
