/*
 * An EventObject that carries, besides its source, a target, an extra info object, and two Vectors
 * naming the policies and policy groups to trigger. The add methods append to whichever Vectors
 * are current, the set methods replace them, and the getters return those same Vectors, so changes
 * made through them show up in the event.
 */
package com.adventnet.management.policydb;

import java.util.EventObject;
import java.util.Vector;

/**
 *An event carrying a target, additional information and
 *the names and groups of the policies to trigger.
 *<p>
 */

public class PolicyEvent extends EventObject{
	Vector policyNamesToTrigger = new Vector();
	Vector policyGroupsToTrigger = new Vector();
	Object target;
	Object additionalInfo;
	public PolicyEvent(Object src){
		super(src);
	}
	public Object getTarget(){
		return target;
	}
	public void setTarget(Object o){
		this.target = o;
	}
	public Object getAdditionalInfo(){
		return additionalInfo;
	}
	public void setAdditionalInfo(Object o){
		additionalInfo = o;
	}
	public Vector getPolicyNamesToTrigger(){
		return policyNamesToTrigger;
	}	
	public void setPolicyNamesToTrigger(Vector pv){
		policyNamesToTrigger = pv;
	}
	public void addPolicyNamesToTrigger(String name){
		policyNamesToTrigger.addElement(name);
	}
	public Vector getPolicyGroupsToTrigger(){
		return policyGroupsToTrigger;
	}	
	public void setPolicyGroupsToTrigger(Vector pv){
		policyGroupsToTrigger = pv;
	}	
	public void addPolicyGroupsToTrigger(String name){
		policyGroupsToTrigger.addElement(name);
	}
}
