package com.adventnet.nms.eventdb;

/**
 * A filter action that must be readied once it has joined its filter's actions (it opens what it
 * needs, reads its settings): the filter APIs and the filters call init after adding it.
 */
public interface UserFilter
{
	/**
	 * Called after the action joins its filter's actions, never before.
	 */
	public void init();
}
