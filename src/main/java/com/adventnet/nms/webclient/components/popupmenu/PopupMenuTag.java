/*
 * Renders a JSP popup menu. It writes a script block that declares a per-tag javascript data
 * object built from page-scoped properties. It then builds the menu's javascript from a list of
 * DOM menu elements and ends with a link whose click calls showPopup. setModel, setType and
 * setObjectData read page attributes before doStartTag runs. doStartTag opens the script and
 * writes the object, plus the menu the first time its type appears on the page; doEndTag closes
 * the script and writes the link. The page attributes MENU_IDS, DATA_OBJECT_NUMBER and
 * dynamic_props<type> share state across tags on one page.
 */
package com.adventnet.nms.webclient.components.popupmenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PopupMenuTag extends BodyTagSupport
{
	/**
	 * True when setType found this menu type already in MENU_IDS, so doStartTag skips building the
	 * menu and only re-emits its dynamic values.
	 */
	boolean arrayGenerated = false;
	/**
	 * Element currently being rendered by constructMenu(String); doStartTag reassigns it for each
	 * top-level menu.
	 */
	Element root = null;
	PopupMenuRenderer menuRenderer = null;
	PopupMenuCreator menuCreator = null;
	/**
	 * Menu javascript collected between preConstruction and postConstruction, written once after
	 * the data object.
	 */
	StringBuffer constructedMenu = null;
	JspWriter writer = null;
	private ArrayList model = null;
	private String objType = null;
	private Properties dataProps = null;

	
	public void setModel( String attribute_name )
	{
		model = (ArrayList)pageContext.findAttribute( attribute_name );
	}
	
	public void setType( String menuType )
	{
		// Reset on every call so a flag from an earlier type never carries over to this one.
		arrayGenerated = false;
		/*
		 * Since the obj can interpret'-'as a minus sign, while generating javascript code,
		 * it needs to be replaced in the obj id's.
		 */
		this.objType = menuType.replace( '-', '_' /*no i18n*/ );
		this.objType = objType.replace( ' '/*no i18n*/,'_'/*no i18n*/ );
		// Example: "my-node type" becomes "my_node_typeMENU", the javascript id used in doEndTag.
		this.objType = this.objType + "MENU";
		/*MenuIds vector holds the menu types already rendered on this page,
		  so that a repeated type reuses the menu array generated earlier*/
		Vector menuIds = (Vector)pageContext.findAttribute("MENU_IDS");
		if ( menuIds != null )
		{
			int size = menuIds.size();
			for ( int i = 0; i < size; i++)
			{
				// The comparison uses the type as passed in, before underscores and the suffix are
				// applied.
				if ( menuType.equals( menuIds.get( i )) )
				{
					arrayGenerated = true;
				}
			}
			if ( ! arrayGenerated )
			{
				menuIds.add( menuType );
			}	
		}
		else
		{
			menuIds = new Vector();
			menuIds.add( menuType );
			pageContext.setAttribute("MENU_IDS",menuIds);
		}	
		
	}

	public void setObjectData( String attribute_name )
	{
		dataProps = (Properties)pageContext.findAttribute( attribute_name );
	}
	
	/**
	 * Script text for the data object; renderDynamicProps appends to it while menus are
	 * constructed, so it is written only afterwards.
	 */
	StringBuffer constructedObject = null;
	
	public int doStartTag() throws JspTagException
	{
		menuRenderer = new PopupMenuRenderer();
		menuCreator = new PopupMenuCreator();
		constructedMenu = new StringBuffer(); 
		writer = pageContext.getOut(); 
		int count = 0;
		// Numbers the tags on a page: the first gets 0, the next 1, and so on; a negative stored
		// value restarts at 0.
		if ( pageContext.getAttribute( "DATA_OBJECT_NUMBER" ) != null )
		{
			int temp = (Integer)pageContext.getAttribute( "DATA_OBJECT_NUMBER" );
			if ( temp >= 0 )
			{
				count = temp+1;
			}
		}
		pageContext.setAttribute( "DATA_OBJECT_NUMBER", new Integer(count));
		// The number makes each tag's object name unique, for example originalValues0, and
		// doEndTag passes the same number to showPopup.
		String dataObj = getDataObject("originalValues"+count);
		constructedObject = new StringBuffer( dataObj );
		if ( !arrayGenerated )
		{
			menuCreator.preConstruction( constructedMenu );
			// Several model entries are grouped under a synthetic MENU root; a single entry
			// becomes the root itself. The else branch reads entry 0, so the model must hold at
			// least one.
			if ( model.size() > 1 )
			{
				try
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.newDocument();
					root = document.createElement("MENU"/*no i18n*/);
					root.setAttribute("menuid"/*no i18n*/,objType);
					boolean emptyMenuParent = false;
					int size=model.size();
					for ( int i=0; i < size; i++ )
					{
						//Remove the parent node whose children contain no elements
						Element menu = (Element)model.get( i );			
						// An entry with no child nodes at all is kept; only one whose children are
						// all non-element nodes, such as text, is dropped.
						if ( menu.hasChildNodes() ) 
						{
							emptyMenuParent = false;
							NodeList n1 = menu.getChildNodes();
							int n = n1.getLength();
							for (int j=0;j<n;j++)
							{
								if ( n1.item(j).getNodeType() == Node.ELEMENT_NODE )
								{
									emptyMenuParent = true;
									break;
								}
							}
							if ( emptyMenuParent == false )
							{
								model.remove(i);
								size = model.size();
								// Stepping back keeps the loop from skipping the entry that
								// shifted into index i; the limit is refreshed to match.
								i--;
							}
						}
					}
					if ( model.size() == 1 )
					{
						root = (Element)model.get( 0 );
						root.setAttribute("menuid",objType);
						constructMenu( null );
					}
					else if ( model.size() > 1 )
					{
						// The synthetic root has no children, so only its own entry is emitted
						// here; each model entry is then rendered beneath it with objType as
						// parent id.
						constructMenu(null);
						for ( int i=0; i < model.size();i++ )
						{
							root = (Element)model.get( i );
							// Gives each entry a distinct id, for example my_nodeMENU_CHILD0,
							// MENU_CHILD1.
							root.setAttribute("menuid",objType+"_CHILD"+i);//no i18n
							constructMenu(objType) ;
						}
					}
				}	
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				root = (Element)model.get( 0 );
				root.setAttribute("menuid",objType);
				constructMenu(null) ;
			}
			menuCreator.postConstruction( constructedMenu );
			try
			{
				constructedObject.append("\r\n");//no i18n
				constructedObject.append( "\nhideArray = new Array();\n"/*no i18n*/ );
				constructedObject.append("\r\n");//no i18n
				// Written after construction so the dynamic values appended during constructMenu
				// end up inside the object script.
				writer.println( constructedObject.toString() );
				writer.println( constructedMenu.toString() );
			}
			catch( IOException io )
			{
				io.printStackTrace();
				throw new JspTagException( io.getMessage());
			}
		}
		else
		{
			
			// Reuses the dynamic value names stored when this menu type was first built, filling
			// them for this tag's own data object.
			Properties props = (Properties)pageContext.getAttribute( "dynamic_props"+objType );
			if ( props != null )
			{
				renderDynamicProps( props );
			}
			constructedObject.append("\r\n");//no i18n
			constructedObject.append( "\nhideArray = new Array();\n"/*no i18n*/ );
			constructedObject.append("\r\n");//no i18n
			try
			{
				writer.println( constructedObject.toString() );
	
			}
		    catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		// EVAL_BODY_TAG makes the container evaluate the tag body, which is written while the
		// script block opened above is still open.
		return EVAL_BODY_TAG;
	}
	
	/**
	 * Renders root under parent pId, then every element child under root's id; child rendering
	 * goes through the Element overload.
	 */
	private void constructMenu( String pId )
	{
		menuRenderer.reset();
		menuRenderer.setMenuNode( root, pId );
		Properties props = menuRenderer.getMenuProperties();
		menuCreator.constructMenu( props, constructedMenu );
		String id = menuRenderer.getID();
		NodeList n1 = root.getChildNodes();
		int n = n1.getLength();
		for (int i=0;i<n;i++)
		{
			if ( n1.item(i).getNodeType() == Node.ELEMENT_NODE )
			{
				constructMenu((Element)n1.item(i),id);
			}
		}
	}

	private void constructMenu( Element node, String pId )
	{
		menuRenderer.reset();
		menuRenderer.setMenuNode( node, pId );
		Properties props = menuRenderer.getMenuProperties();
		// A nested dynamic_values property set names values to be filled at request time; it is
		// also stored so repeated tags of this type can reuse it.
		Properties hidden = (Properties)props.get( "dynamic_values" );
		if ( hidden != null )
		{
			pageContext.setAttribute( "dynamic_props"+objType, hidden );
			renderDynamicProps( hidden );
		}
		String nodeName = node.getNodeName();
		String id = menuRenderer.getID();
		if ( node.hasChildNodes() )
		{
			// Only elements named MENU are descended into; any other element with children is
			// emitted as a single entry.
			if ( nodeName.equals("MENU") )
			{
				menuCreator.constructMenu( props, constructedMenu );
				NodeList n1 = node.getChildNodes();
				int n = n1.getLength();
				for (int i=0;i<n;i++)
				{
					if ( n1.item(i).getNodeType() == Node.ELEMENT_NODE )
					{
						constructMenu((Element)n1.item(i),id);
					}
				}
			}
			else
			{
				menuCreator.constructMenu( props, constructedMenu );
			}
		}
		else
		{
			String url =  null;
			boolean issep = menuRenderer.isSeparator();
			if ( issep == true )
			{
				menuCreator.constructSeparator( props, constructedMenu );
			}
			else
			{
				menuCreator.constructMenu( props, constructedMenu );
			}
		}
	}
	
	/**
	 * The parameter shadows the objType field and is the javascript object name, for example
	 * originalValues0. Each value is escaped and single-quoted, so "O'Brien" becomes 'O\'Brien'.
	 */
	private String getDataObject( String objType )
	{
		if ( dataProps == null )
		{
			// No data object given: the page gets an empty one, and renderDynamicProps reads it too.
			dataProps = new Properties();
		}
		StringBuffer objectData = new StringBuffer();
		objectData.append( "<Script language=\"Javascript\">\n"/*no i18n*/ );
		objectData.append("\t"/*no i18n*/);
		objectData.append( objType );
		objectData.append( " = "/*no i18n*/ );
		objectData.append( "new Object();\n"/*no i18n*/ );
		Enumeration enu = dataProps.propertyNames();
		while( enu.hasMoreElements() )
		{
			String str = (String)enu.nextElement(); 
			String value = dataProps.getProperty( str );
			objectData.append("\t"/*no i18n*/);
			objectData.append( objType );
			objectData.append( "."/*no i18n*/ );
			objectData.append( str );
			objectData.append( " = "/*no i18n*/ );
			objectData.append( "'"/*no i18n*/ );
			objectData.append( escapeJs( String.valueOf( value ) ) );
			objectData.append( "'"/*no i18n*/ );
			objectData.append( ";\n"/*no i18n*/ );
		}
		return objectData.toString();
	}
		
	public int doEndTag() throws JspTagException
	{
		StringBuffer menuData = new StringBuffer();
		menuData.append( "</script>"/*no i18n*/ );
		menuData.append("\r\n");//no i18n
		menuData.append( "<a href=\"javascript:void(null)\""/*no i18n*/ );
		menuData.append( " onClick=\"showPopup("/*no i18n*/ );
		menuData.append( objType );
		menuData.append( "Array,'"/*no i18n*/);
		menuData.append(objType);
		menuData.append( "',event,hideArray," /*no i18n*/);
		// Same counter value that doStartTag assigned, linking the link to its originalValues
		// object.
		menuData.append( pageContext.getAttribute("DATA_OBJECT_NUMBER") );
		menuData.append(")\"><img src='/webclient/common/images/menuicon.gif' border=0></a>"/*no i18n*/);
		try
		{
			writer.println(menuData.toString());
		}
		catch( IOException ex )
		{
			throw new JspTagException( ex.getMessage());
		}
		return EVAL_PAGE;
	}

    /**
     * Uses the property values, not keys, as names. A name already in dataProps is skipped, and a
     * name is resolved first from any scoped attribute, then from a request parameter. Missing or
     * empty parameters are left out. Requires doStartTag to have set DATA_OBJECT_NUMBER and
     * dataProps first.
     */
    private void renderDynamicProps( Properties props )
	{
		Enumeration enu = props.keys();
		while (enu.hasMoreElements())
		{
			String value = props.getProperty((String)enu.nextElement());
			if(dataProps.getProperty(value) == null)
			{
				int numb = (Integer)pageContext.getAttribute("DATA_OBJECT_NUMBER");
				Object fromAttr = pageContext.findAttribute(value);
				if ( fromAttr == null )
				{
					fromAttr = pageContext.getRequest().getParameter(value);
					if ( fromAttr == null || fromAttr.equals("") )
					{
						continue;
					}
				}
				StringBuffer objectData = new StringBuffer();
				objectData.append("\t"/*no i18n*/);
				objectData.append( "originalValues"+numb );
				objectData.append( "."/*no i18n*/ );
				objectData.append( value );
				objectData.append( " = "/*no i18n*/ );
				objectData.append( "'"/*no i18n*/ );
				objectData.append( escapeJs( String.valueOf( fromAttr ) ) );
				objectData.append( "'"/*no i18n*/ );
				objectData.append( ";\n"/*no i18n*/ );				
				constructedObject.append(objectData.toString());
			}
		}
	}

	// Escapes a value for use inside a single-quoted javascript string within a script block
	private static String escapeJs( String str )
	{
		StringBuffer escaped = new StringBuffer();
		for ( int i = 0; i < str.length(); i++ )
		{
			char c = str.charAt( i );
			switch ( c )
			{
				case '\\': escaped.append( "\\\\" ); break;
				case '\'': escaped.append( "\\'" ); break;
				case '"': escaped.append( "\\\"" ); break;
				// Turning '<' into \x3C keeps a value such as "</script>" from closing the
				// enclosing script block.
				case '<': escaped.append( "\\x3C" ); break;
				case '\n': escaped.append( "\\n" ); break;
				case '\r': escaped.append( "\\r" ); break;
				default: escaped.append( c );
			}
		}
		return escaped.toString();
	}
}
