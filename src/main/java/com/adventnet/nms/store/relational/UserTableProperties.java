package com.adventnet.nms.store.relational;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Subclasses decide which columns exist and how names are fetched. This class only filters the
 * input properties.
 */
public abstract class UserTableProperties {

   String tablename = null;   // Name of the table

   private RelationalAPI relapi = null;
   /**
   * Sets the relational API associated with this object
   * @param store RelationalAPI to be set
   **/
   public void setRelAPI(RelationalAPI store)
   {
	relapi = store;
   }

   /**
   * Gets the relational API associated with this object
   * @return returns the RelationalAPI associated with this object
   **/
   public RelationalAPI getRelAPI()
   {
	return relapi;
   }

   public Vector getObjectNamesWithProps(Properties inProps) {

	
	Properties myQPs = chooseYourProperties(inProps);

	// Returns null, not an empty Vector, when no property names a known column with a non-empty
	// value.
	if ( (myQPs == null) || (myQPs.size() == 0))
	{
		return null;
	}
	return getNamesWithProps(myQPs);
	
   }

protected abstract Vector getNamesWithProps(Properties inProps);

private Vector propertiesVector = new Vector();
private Properties chooseYourProperties(Properties inProps) {
		if (inProps == null)
			return null;
		if (inProps.size() == 0)
			return null;

		Properties myQPs =new Properties();
		// Replaced on every call, so getMyPropertiesVector reflects only the most recent
		// filtering. It includes known names whose values were empty.
		propertiesVector = new Vector();

		Enumeration emm = inProps.propertyNames();
		while (emm.hasMoreElements()) {
			String name = (String) emm.nextElement();
			if (!doYouHaveThisColumn(name))
				continue;
			propertiesVector.addElement(name);
			String pvalue = inProps.getProperty(name);
			if ( (pvalue != null) && (!pvalue.equals("")) ) {
				myQPs.put(name,pvalue);
			}
		}

		return myQPs;

}

/**
 * Returns the live Vector, not a copy.
 */
public Vector getMyPropertiesVector() 
{
   return propertiesVector;
}


	protected abstract boolean doYouHaveThisColumn(String columnName);

}
