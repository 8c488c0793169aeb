package com.adventnet.management.policydb;

import com.adventnet.nms.util.NmsLogMgr;

/**
 * Adds, on a fresh start, one enabled policy of each class that conf/policy.conf lists, named
 * after the class with the suffix 1 (for example TableCleanupPolicy1).
 */
class DefaultPolicies
{
	void addPolicy() throws Exception
	{
		// The list is set again on each call from the "policylist" entry.
		PolicyConfReader.setClassNamesAndDisplayNamesArray("policylist");
		String[] classNames = PolicyConfReader.getClassNamesArray();
		if(classNames == null)
		{
			return;
		}
		for(int i = 0; i < classNames.length; i++)
		{
			if(classNames[i] == null)
			{
				continue;
			}
			String className = classNames[i].trim();
			try
			{
				// Each class must be a PolicyObject with a public no-argument constructor. A
				// failure is logged, and the next class is still tried.
				PolicyObject policy = (PolicyObject)Class.forName(className).newInstance();
				// "a.b.TableCleanupPolicy" gives "TableCleanupPolicy1". A class name without a
				// package gets "1" appended whole.
				policy.setName(className.substring(className.lastIndexOf('.') + 1) + "1");
				NmsPolicyServerBE.policyMgr.addPolicy(policy);
			}
			catch(Exception e)
			{
				NmsLogMgr.POLICYERR.fail("Unable to add the default policy of class " + className, e);
			}
		}
	}
}
