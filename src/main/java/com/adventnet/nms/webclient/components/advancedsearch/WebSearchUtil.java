package com.adventnet.nms.webclient.components.advancedsearch;

import com.adventnet.nms.store.relational.RelationalUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The properties the advanced search offers for a view (Alerts, Events, Network Database, Stats
 * Admin): the columns of the tables of the view's database module.
 */
public class WebSearchUtil
{
	private static WebSearchUtil instance = null;

	/** view name to SearchData[] */
	private Hashtable searchProps = new Hashtable();

	private WebSearchUtil()
	{
	}

	public static synchronized WebSearchUtil getInstance()
	{
		if(instance == null)
		{
			instance = new WebSearchUtil();
		}
		return instance;
	}

	/** The database module of a view's objects; null for a view of no known module. */
	static String getModuleDB(String view)
	{
		if("Alerts".equals(view)) //NO I18N
		{
			return "AlertDB"; //NO I18N
		}
		if("Events".equals(view)) //NO I18N
		{
			return "EventDB"; //NO I18N
		}
		if("Network Database".equals(view)) //NO I18N
		{
			return "TopoDB"; //NO I18N
		}
		if("Stats Admin".equals(view)) //NO I18N
		{
			return "PollDB"; //NO I18N
		}
		return null;
	}

	/** The searchable properties of the view; none for an unknown view. */
	public synchronized SearchData[] getSearchProps(String view)
	{
		// A null view is never looked up in the cache.
		SearchData[] props = (view == null) ? null : (SearchData[]) searchProps.get(view);
		if(props != null)
		{
			return props;
		}
		String module = getModuleDB(view);
		Vector tables = (module == null) ? null : RelationalUtil.getTablesBelongingToModule(module);
		// An unknown view, or a module with no tables, gives an empty array that is not cached, so
		// the lookup is tried again on the next call.
		if(tables == null)
		{
			return new SearchData[0];
		}
		Vector names = new Vector();
		Vector data = new Vector();
		for(int i = 0; i < tables.size(); i++)
		{
			String table = (String) tables.elementAt(i);
			Vector cols = RelationalUtil.getColumnNamesOfTable(table);
			for(int j = 0; cols != null && j < cols.size(); j++)
			{
				String col = (String) cols.elementAt(j);
				// Columns are offered under their anti-alias. A name found in several tables is
				// kept once, with the numeric flag of the first table that has it.
				String name = RelationalUtil.getAntiAlias(col);
				if(!names.contains(name))
				{
					names.addElement(name);
					data.addElement(new SearchData(name, RelationalUtil.isNumericField(table, col)));
				}
			}
		}
		props = (SearchData[]) data.toArray(new SearchData[data.size()]);
		// The cached array is handed to every caller as it is.
		searchProps.put(view, props);
		return props;
	}
}
