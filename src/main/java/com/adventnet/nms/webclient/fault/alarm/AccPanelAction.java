package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.alert.AlertCountData;
import com.adventnet.nms.fe.alert.AlertFE;
import com.adventnet.nms.fe.alert.AlertSessionBean;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * AccPanelAction Action 
 * This Class handles all the actions initiated by the AccClient.
 *
 */


public class AccPanelAction extends Action 
{
	/**
	 * Set by severityValueFetcher on every execute call; as an instance field of a shared Action
	 * it holds whatever the most recent request assigned.
	 */
	private AlertSessionBean alertSession=null;
	
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws ModuleNotInitializedException, RemoteException, NmsStorageException {
	
				
				// Must run first: it fills alertSession, size, severityValues and htmlColors,
				// which everything below reads.
				severityValueFetcher();
				String uName = (String)request.getSession().getAttribute("userName");
				// Read from the session, but a parsed list is stored only as a request attribute,
				// so the session value stays null and the user parameter is parsed again on each
				// request.
				String categories[] = (String [])request.getSession().getAttribute("ALERTCOUNT_CATEGORIES");
				Hashtable accCount = new Hashtable();
		boolean toCreate = false;	
			// categoryList holds the category names which are sent to the
				// client as 'categoryList'
				ArrayList categoryList = new ArrayList();
				
				if (categories == null)
				{
					String userCategories =
						WebClientUtil.getClientParameter(uName, "ALERTCOUNT_CATEGORIES");
					if (userCategories != null)
					{
						// parse userCategories to form categories
						StringTokenizer st =
							new StringTokenizer(userCategories, ",");
						// countTokens skips empty tokens, so "a,,b" yields an array of 2 and the
						// loop fills exactly that many slots.
						categories = new String[st.countTokens()];
						for (int i = 0; st.hasMoreTokens(); i++)
						{
							categories[i] = st.nextToken();
						}
						request.setAttribute("ALERTCOUNT_CATEGORIES", categories);
					}
				}
				
				// categories may still be null here when the user has no stored parameter; that
				// null case is handled below.
				AlertCountData data =
					alertSession.getUserAlertCountData(uName, categories);
				String catList[] = null;
				
					// Check if the user has not set any categories in property.
					if (categories == null)
					{
						// Marks that the full category list was used; in that mode the
						// "Categories-Total" row is never added.
						toCreate = true;
						catList = data.getCategoryList();
					}
					else
					{
						catList = data.getRequiredCategoryList();
					}
					
					boolean toShowTotal = false;
					boolean toShowCatTotal = false;
					
					// Collects plain category names joined by commas with spaces as '+', e.g. "Net
					// Faults" gives "Net+Faults,"; the trailing comma is kept.
					StringBuffer request1 = new StringBuffer();
				
					// in this loop we populate the accCount which is then sent to 
					// client.
					for (int i=0 ; i < catList.length; i++)
					{
						// check for the category named 'Totals' and save a
						// boolean flag for this
						if (catList[i].equals("Totals"))
						{
							toShowTotal = true;
						}
						else if(catList[i].equals("Categories-Total"))
						{
							toShowCatTotal = true;
						}
						else
						{
							String categoryString = catList[i];
							request1.append(categoryString.replace(' ','+'));
							request1.append(",");
							// count  is a vector with size of severity values and
							// elements of count Objects. this vector is saved with
							// category name as key in Hashtable acccount
							Vector count = new Vector(); 
						
							// Loop for count object
							for(int j = 0 ;j < size; j++)
							{
								// One entry per severity, in the same order as severityValues and
								// htmlColors, so the JSP can index all three together.
								int val = data.getAlertCount(catList[i],severityValues[j]);
								count.add(new Integer(val));
							}
							accCount.put(catList[i], count);
							categoryList.add(catList[i]);
						}
					}
				
					// in this block if the key 'Categories-Total' is present in data
					// then value for this key is set to the accCount and print in the 
					// new row
					Vector count1 = new Vector();
					// count1 stays empty unless this runs, and the size check below then adds no
					// row.
					if (toShowCatTotal && !toCreate)
					{
						for (int i = 0 ; i < size; i++)
						{
							int c = data.getAlertCount("Categories-Total",severityValues[i]);
							count1.add(new Integer(c));
						}
					}
					if (count1.size()!=0)
					{
						accCount.put("Categories-Total",count1);
						categoryList.add("Categories-Total");
					}
					// in this block of code if the key 'Totals' is present in data
					// then the value 'count' for this key is calculated and set to the
					// accCount. This is printed in the last row of the AccPanel.
					Vector count = new Vector();
					if (toShowTotal)
					{
						for (int i = 0; i < size ; i++)
						{
							int c = data.getAlertCount("Totals",severityValues[i]);
							count.add(new Integer(c));
						}
					}
					if (count.size()!=0)
					{
						// Stored under "Total", not "Totals", so the JSP must look up that key; it
						// is added last so it is the final row.
						accCount.put("Total",count);
						categoryList.add("Total");
					}
					
					String cat =  request1.toString(); 
					// With only total rows or no categories, the "categories" attribute is not set
					// at all.
					if (cat.length()!=0)
						request.setAttribute("categories",cat);
					
					request.setAttribute("colors", htmlColors);
					request.setAttribute("accCount",accCount);
					request.setAttribute("severityValues",severityValues);
					request.setAttribute("categoryList",categoryList);
					return mapping.findForward("accClient");
	}
	
				private SeverityInfo severityInfo = null;
				private java.util.Vector severityNamesVector = null;
				private int [] severityValues;
				private String htmlColors[];
				private int size;
	/**
	 * Rebuilds all severity arrays from SeverityInfo; names, values, colours and HTML colours
	 * share index i, and size is their common length.
	 */
	public synchronized void severityValueFetcher() throws ModuleNotInitializedException
			{
				alertSession = AlertFE.getAlertSession();
				severityInfo = SeverityInfo.getInstance();          
				severityNamesVector = severityInfo.getNames(3);       
				size = severityNamesVector.size();                      
				String[]  severityNames = new String[size];             
				severityValues = new int[size];                              
				Color colors[] = new Color[size];           
				htmlColors = new String[size];
				
				int i=0;                                          
				
				for(i=0; i<size; i++)                             
				{                                                 
					severityNames[i] = (String)severityNamesVector.elementAt(i); 
					severityValues[i]=severityInfo.getValue(severityNames[i]);
					colors[i]=severityInfo.getColor(severityValues[i]);
					htmlColors[i] = GenericUtility.getHtmlColor(colors[i]);
				} 
			
			}
}
