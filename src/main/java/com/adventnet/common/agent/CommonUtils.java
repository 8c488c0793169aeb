/*
 * Exposes the inherited utilities CommonUtils members here without adding any.
 */
package com.adventnet.common.agent;

public class CommonUtils extends com.adventnet.agent.utilities.common.CommonUtils {
}
