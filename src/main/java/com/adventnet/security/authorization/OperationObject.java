package com.adventnet.security.authorization;

import java.io.Serializable;

/**
 * One operation of the operations tree: its name, its parent's name and whether it is a leaf (has
 * no child operations).
 */
public class OperationObject implements Serializable
{
	private String operationName = null;
	private String parentName = null;
	/**
	 * A new operation is not a leaf until setIsLeaf(true).
	 */
	private boolean isLeaf = false;

	public String getOperationName() { return operationName; }
	public void setOperationName(String name) { operationName = name; }

	public String getParentName() { return parentName; }
	public void setParentName(String name) { parentName = name; }

	/**
	 * The getter of the bean property isLeaf.
	 */
	public boolean isIsLeaf() { return isLeaf; }
	public void setIsLeaf(boolean leaf) { isLeaf = leaf; }
}
