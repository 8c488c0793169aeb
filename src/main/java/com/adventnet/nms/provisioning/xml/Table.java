package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.UserInput;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * This class handles the Table tag.
 */

public class Table extends BaseElement 
{
	private int[] widths;

	/**
	 * Constructs a Table object from the specified Element object.
	 * @param elem
	 * @throws InvalidTemplateException
	 */ 
	public Table(Element elem) throws InvalidTemplateException 
	{
	  super(elem);
	  // Example: columns="3" with columnWidths="80,x,-5,120" gives widths {80,50,50}, and the
	  // extra 120 is dropped. A missing columnWidths reads as an empty string, so every column
	  // gets 50.
	  String widths1 = elem.getAttribute("columnWidths");
	  // The array is sized from the columns attribute, so it has length 0 when that attribute is
	  // missing or not a number.
	  widths = new int[getColumnCount()];
	  int l = widths.length;
	  StringTokenizer strtok = new StringTokenizer(widths1,",");
	  int count=0;
	  while(strtok.hasMoreTokens())
	  {
		  String tempstr = strtok.nextToken().trim();
		  // 50 is the fallback for entries that are not numbers or are zero or negative.
		  int width = 50;
		  try
		  {
			  width = Integer.parseInt(tempstr);
			  if (width <= 0)
				  width = 50;
		  }
		  catch(Exception e)
		  {
			  System.err.println(CommonUtilCarrier.getInstance().GetString("The column widths specified are invalid"));
		  }
		  // Tokens beyond the column count are counted but not stored.
		  if(count < l)
			  widths[count] = width;
		  count++;
	  }
	  // Columns with no width given are padded with 50.
	  if(count < l)
	  {
		  for(int i = count;i < l;i++)
		  {
			  widths[i] = 50;
		  }
	  }	      
	}
	/**
	 * Returns the number of rows in the table.
	 * @return int
	 */ 
	public int getRowCount()
	{
		String rowStr = super.element.getAttribute("rows");
		int rowCount=0;
		// A missing or blank rows attribute yields 0 after a log line. A non-numeric value also
		// yields 0.
		if(rowStr == null || rowStr.trim().equals(""))
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("There is no row attribute present in the Table"));
			return rowCount;
		}
		try
		{
			rowCount = Integer.parseInt(rowStr.trim());
		}
		catch(Exception e)
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("The row specified in the xml file is not valid"));
		}
		return rowCount;			
	}

	/**
	 * Returns the number of columns in the table.
	 * @return int
	 */ 
	public int getColumnCount()
	{
		String colStr = super.element.getAttribute("columns");
		int colCount=0;
		// A missing, blank or non-numeric columns attribute yields 0.
		if(colStr == null || colStr.trim().equals(""))
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("There is no column attribute present in the Table"));
			return colCount;
		}
		try
		{
			colCount = Integer.parseInt(colStr.trim());
		}
		catch(Exception e)
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("The column specified in the xml file is not valid"));
		}
		return colCount;			
	}

	/**
	 * Returns the width of the column with the specified column number.
	 * @param column
	 * @return int
	 */ 
	public int getWidth(int column)
	{
		// An index at or past the number of columns returns -1.
		if(column >= widths.length)
			return -1;
		return widths[column];
	}

	/**
	 * Returns the set of column widths in this table.
	 * @return int[]
	 */ 
	public int[] getColumnWidths()
	{
		// Returns the internal array itself, so a caller's changes alter this table's widths.
		return widths;
	}
	
	/**
	 * Returns the list of UserInput elements in the Table tag.
	 * @return java.util.Vector
	 */ 
	public Vector getUserInputs()
	{
	 Vector userInputs = new Vector();
	 // This is a descendant search; every UserInput under the table counts as a cell, in document
	 // order.
	 NodeList nl = element.getElementsByTagName("UserInput");
	 for(int i=0;i< nl.getLength();i++)
	 {
		if(nl.item(i) instanceof Element)
		{
			try
			{
				userInputs.addElement(new UserInput((Element)nl.item(i)));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	 }
	 return userInputs;	
	}

	/**
	 * Returns the value of the cell at the specified row and 
	 * column.
	 * @param row
	 * @param col
	 * @return java.lang.String
	 */ 
	public String getValueAt(int row,int col)
	{
		Vector userInputs = getUserInputs();
		// Cells are laid out row by row. With 3 columns, row 2, column 1 maps to index 2*3+1 = 7.
		int index = (row * getColumnCount()) + col;

		// An index past the last UserInput yields null.
		if(index >= userInputs.size())
			return null;
		
		UserInput ui = (UserInput)userInputs.elementAt(index);
		String value = ui.getValue();
		value = value.trim();
		// A blank value falls back to the input's default value.
		if(value == null || value.equals(""))
			value = ui.getDefaultValue();
		return value;
	}

	/**
	 * Sets the value of the cell at the specified row and 
	 * column.
	 * @param val
	 * @param row
	 * @param col
	 */ 
	public void setValueAt(String val,int row,int col)
	{
		// The index uses the same row-by-row layout as getValueAt.
		int index = (row * getColumnCount()) + col;
		Vector userInputs = getUserInputs();
		// A cell outside the list is silently ignored.
		if(index >= userInputs.size())
			return ;
		UserInput ui = (UserInput)userInputs.elementAt(index);
		ui.setValue(val);
	}

}
