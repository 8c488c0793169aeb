package com.adventnet.management.config.xml;

import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * A ConfigTask tag of a template: a configuration task handed, as XML, to the configuration
 * server. A combined task names its sub tasks (attribute subTasks, comma separated); a task may
 * name the task that rolls it back (attribute rollbackDocument).
 */
public class ConfigTask extends BaseElement
{
	public ConfigTask(Element element) throws InvalidTemplateException
	{
		super(element);
	}

	public String getTaskName()
	{
		return getAttribute("taskName");
	}

	public boolean isCombinedTask()
	{
		// A subTasks attribute that is empty or holds only commas yields no names, so the task is
		// not combined.
		return getSubTaskNames().length > 0;
	}

	public String[] getSubTaskNames()
	{
		String names = getAttribute("subTasks");
		if(names == null)
		{
			return new String[0];
		}
		// For example, "a, b,c" gives {"a", "b", "c"}. Empty entries between commas are skipped by
		// the tokenizer.
		StringTokenizer st = new StringTokenizer(names, ",");
		String[] result = new String[st.countTokens()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = st.nextToken().trim();
		}
		return result;
	}

	public String getRollbackDocument()
	{
		return getAttribute("rollbackDocument");
	}

	/**
	 * The task's XML.
	 */
	public String toString()
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		}
		catch(Exception e)
		{
			// The fallback keeps toString from ever returning null, unlike CommonUtil.transform.
			return "<" + getName() + "/>";
		}
	}
}
