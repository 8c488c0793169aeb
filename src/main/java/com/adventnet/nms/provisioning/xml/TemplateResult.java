/*
 * Wraps a TemplateResult element that records the outcome of running a template: its name, status,
 * error message and StageResult children. Stage results are looked up by label, and
 * removeStageResult edits the same element in place, which toString then reflects.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.CommonUtil;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.SAP;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateResult extends BaseElement
{
	// Contructors
	public TemplateResult() throws InvalidTemplateException
	{
		try	{
			// A failure is printed and swallowed, so the constructor returns normally even when no
			// element was built.
			super.element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("TemplateResult");
		}
		catch(Exception e)
		{
			System.err.println(e.getMessage());
		}
	}

	public TemplateResult(String xmlString) throws InvalidTemplateException
	{
		if (xmlString != null)
		{
			try
			{				
				// The string and the expected tag name go to SAP.loadTemplate; any exception is
				// printed to standard error and swallowed, and a null string skips loading.
				super.element = SAP.loadTemplate (xmlString, "TemplateResult");
			}
			catch(Exception e)
			{
				System.err.println(e.getMessage());
			}
		}
	}
	
	public TemplateResult(Element el) throws InvalidTemplateException
	{
		super(el);
	}
	
	public String getTemplateName()
    	{
        	return getAttribute("name");
    	}
	
	public String getStatus()
    	{
		// Returns null when the attribute is absent, so callers can tell a missing status from an
		// empty one; getErrorMessage follows the same rule.
		if (!getElement().hasAttribute("status"))
		{
			return null;
		}
		else
		{
			return getAttribute("status");
		}
	}

	public String getErrorMessage()
	{
		if (!getElement().hasAttribute("errorMessage"))
		{
			return null;
		}
		else
		{
			return getAttribute("errorMessage");
		}
	}

	public Vector getStageResults() 
	{
		NodeList stageResults = this.element.getElementsByTagName("StageResult");
		int numOfStageResults = stageResults.getLength();

		// The first StageResult constructor that throws ends the loop; the results built before it
		// are still returned.
		Vector results = new Vector(numOfStageResults);
		
		try
		{
			for (int u=0; u < numOfStageResults; u++)
			{
				results.add(new StageResult((Element)stageResults.item(u)));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return results;
	}

	public StageResult getStageResult(String label)
	{
		NodeList stageResults = this.element.getElementsByTagName("StageResult");
		int numOfStageResults = stageResults.getLength();
		try
		{
			for(int i=0;i<numOfStageResults;i++)
			{
				Element elem = (Element)stageResults.item(i);
				// The first match in document order wins; null means no StageResult has that label
				// or its wrapper failed.
				if (elem.getAttribute("label").equals(label))
				{
					return new StageResult(elem);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public void removeStageResult(String label)
	{
		NodeList stageResults = this.element.getElementsByTagName("StageResult");
		int numOfStageResults = stageResults.getLength();
		try
		{
			for(int i=0;i<numOfStageResults;i++)
			{
				// Each StageResult with the label is removed as a child of this element; any
				// exception is printed and ends the loop.
				Element elem = (Element)stageResults.item(i);
				if (elem.getAttribute("label").equals(label))
				{
					this.element.removeChild(elem);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String toString()
    	{
		return CommonUtil.transform(this.element);
	}
}
