/*
 * Reads the authorization tables through a RelationalAPI and turns each table into a DOM element,
 * with one DATA child per row and the columns as attributes. The constructor registers one query
 * per table and keeps the returned IDs. Each getDataFrom method fetches its statement by ID, runs
 * it, and builds its element in a fresh Document. In finally, each such method closes the result
 * set and hands the statement back. getRootNode calls all eight readers in a fixed order and
 * imports their results under one root element. A reader that fails logs the error and returns
 * what it built so far, or null if the failure came before its element was created.
 */
package com.adventnet.security.authorization;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SecurityDataFetcher {
	/**
	 * The statement IDs are static, so every instance shares them; each construction registers the
	 * queries again and overwrites them with IDs from its own RelationalAPI.
	 */
	static int prepareSQLStrforUserPasswordTableID;
	static int prepareSQLStrforUserGroupTableID;
	static int prepareSQLStrforViewsToGroupTableID;
	static int prepareSQLStrforViewToOperationsTableID;
	static int prepareSQLStrforOperationsTreeTableID;
	static int prepareSQLStrforViewPropertiesTableID;
	static int prepareSQLStrforNamedViewToAuthorizedViewTableID;
	static int prepareSQLStrforUserConfTableID;
	RelationalAPI authRelApi =null;

	public SecurityDataFetcher(RelationalAPI aUAuthRelApi) throws AuthorizationException
	{ 
		// Any failure while registering is logged and rethrown as AuthorizationException, so no
		// instance is returned; statics assigned before the failure keep their new values.
		try{
			authRelApi = aUAuthRelApi;
			prepareSQLStrforUserPasswordTableID = authRelApi.getPreparedStatementID(new String("select USERNAME,PASSWORD,OWNERNAME from UserPasswordTable"));
			prepareSQLStrforUserGroupTableID = authRelApi.getPreparedStatementID(new String("select USERNAME,GROUPNAME,OWNERNAME from UserGroupTable"));
			prepareSQLStrforViewsToGroupTableID = authRelApi.getPreparedStatementID(new String("select VIEWNAME,GROUPNAME,OWNERNAME from ViewsToGroupTable"));

			prepareSQLStrforViewToOperationsTableID = authRelApi.getPreparedStatementID(new String("select VIEWNAME,OPERATIONSNAME,OPERATIONSTYPE from ViewToOperationsTable"));
			// Ordered by LEAFNODE descending, so rows with the higher LEAFNODE value come first
			// among the OPERATION-TREE children.
			prepareSQLStrforOperationsTreeTableID = authRelApi.getPreparedStatementID(new String("select PARENTOPERATION,CHILDOPERATION,LEAFNODE from OperationsTreeTable order by LEAFNODE DESC"));
			// distinct yields one VIEWNAME per view, which getDataFromViewPropertiesTable then
			// expands with a second query per name.
			prepareSQLStrforViewPropertiesTableID = authRelApi.getPreparedStatementID(new String("select distinct VIEWNAME from ViewPropertiesTable"));
			prepareSQLStrforNamedViewToAuthorizedViewTableID = authRelApi.getPreparedStatementID(new String("select NAMEDVIEWNAME,AUTHORIZEDVIEWNAME from NamedViewToAuthorizedViewTable"));
			prepareSQLStrforUserConfTableID = authRelApi.getPreparedStatementID(new String("select USERNAME,OWNERNAME,STATUS,PASSWORDEXPIRYTIME,USEREXPIRYTIME,PASSWORDAGE,USERAGE from UserConfTable"));
		} catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while instantiating SecurityDataFetcher") + e.getMessage(),null);
			throw new AuthorizationException(e.getMessage(),e);
		}
	}

	/**
	 * Builds an empty element named retStr in a Document of its own; on failure, such as a name
	 * DOM rejects as an XML name, it logs and returns null.
	 */
	public Element getNode(String retStr){
		Element node = null;
		try{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			node = doc.createElement(retStr);
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating Node for") + "" + retStr + "" + e.getMessage(),null);
		}
		return node;
	}

	/**
	 * return the entries in the UserPasswordTable as XML data
	 * @return Node/Element consist of entries in UserPasswordTable
	 */
	public Node getDataFromUserPasswordTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		try{
			// The wrapper is kept in pWrap so that finally can hand it back even when the query or
			// the XML building fails.
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforUserPasswordTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);

			// Each reader builds into its own Document, which is why getRootNode must import the
			// result rather than append it directly.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			node = doc.createElement("USER-PASSWD");
			// An empty table yields a USER-PASSWD element with no children, not null.
			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("username",rs.getString(1));
				data.setAttribute("password",rs.getString(2));
				data.setAttribute("ownername",rs.getString(3));

				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from UserPasswordTable") + e.getMessage(),null);
		} finally{
			closeResultSet(rs);
			// The statement is returned to authRelApi rather than closed, since it belongs to the
			// ID registered in the constructor and is fetched again on each call.
			returnPreparedStatement(pWrap);
		}
		return node;
	}

	/**
	 * return the entries in the UserGroupTable as XML data
	 * @return Node/Element consist of entries in UserGroupTable
	 */

	public Node getDataFromUserGroupTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try{
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforUserGroupTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);
			
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Same pattern as the password reader, with groupname in the second attribute.
			node = doc.createElement("USER-GROUP");
			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("username",rs.getString(1));
				data.setAttribute("groupname",rs.getString(2));
				data.setAttribute("ownername",rs.getString(3));
				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from UserGroupTable") + e.getMessage(),null);
		} finally{
			closeResultSet(rs);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the ViewsToGroupTable as XML data
	 * @return Node/Element consist of entries in ViewsToGroupTable
	 */
	public Node getDataFromViewsToGroupTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		try{
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforViewsToGroupTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);
			
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Same pattern again, keyed by view name instead of user name.
			node = doc.createElement("VIEW-GROUP");
			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("viewname",rs.getString(1));
				data.setAttribute("groupname",rs.getString(2));
				data.setAttribute("ownername",rs.getString(3));
				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from ViewsToGroupTable") + e.getMessage(),null);
		} finally{
			closeResultSet(rs);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the ViewToOperationsTable as XML data
	 * @return Node/Element consist of entries in ViewToOperationsTable
	 */
	public Node getDataFromViewToOperationsTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		try{
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforViewToOperationsTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			node = doc.createElement("VIEW-OPERATION");

			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("viewname",rs.getString(1));
				data.setAttribute("operationname",rs.getString(2));
				// getInt turns a NULL OPERATIONSTYPE into 0, so the attribute reads "0"; a stored
				// 3 is written as "3".
				data.setAttribute("operationtype",new Integer(rs.getInt(3)).toString());
				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from ViewToOperationsTable") + e.getMessage(),null);
		}  finally{
			closeResultSet(rs);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the ViewPropertiesTable as XML data
	 * @return Node/Element consist of entries in ViewPropertiesTable
	 */
	public Node getDataFromViewPropertiesTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		PreparedStatement ps1 =null;
		ResultSet rs1 = null;
		try{
			// Unlike the registered queries, ps1 is a plain statement owned by this method and
			// closed in finally; its single placeholder takes one view name per loop pass.
			ps1 = authRelApi.getPreparedStatement("Select PROPERTYNAME,PROPERTYVALUE from ViewPropertiesTable where ViewPropertiesTable.VIEWNAME in (?)");
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforViewPropertiesTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			node = doc.createElement("VIEW-PROPERTY");
			// All view names are collected first and the outer result set is closed, so it is not
			// held open while ps1 runs once per view.
			Vector v = new Vector();
			while(rs.next()){
				v.add(rs.getString(1));
			}
			closeResultSet(rs);
			// Nulled so that the finally block does not close the same result set a second time.
			rs = null;
			Element data = null;
			// For a view v1 with two stored properties, this builds one DATA element with viewname
			// "v1" holding two PROPERTY children; a view with no rows in the second query still
			// gets its DATA element.
			for(int i=0; i< v.size(); i++){
				data = doc.createElement("DATA");
				data.setAttribute("viewname",(String)v.elementAt(i));
				node.appendChild(data);
				
				ps1.setString(1,(String)v.elementAt(i));
				// Re-executing a JDBC statement closes its previous ResultSet, so only the last
				// rs1 is left for finally to close.
				rs1 = ps1.executeQuery();
				while(rs1.next()){
					Element prop = doc.createElement("PROPERTY");
					prop.setAttribute("propname",rs1.getString(1));
					prop.setAttribute("propvalue",rs1.getString(2));
					data.appendChild(prop);
				}
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from ViewPropertiesTable") + e.getMessage(),null);
		}  finally{
			closeResultSet(rs);
			closeResultSet(rs1);
			close(ps1);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the OperationsTreeTable as XML data
	 * @return Node/Element consist of entries in OperationsTreeTable
	 */
	public Node getDataFromOperationsTreeTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		try{
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforOperationsTreeTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			node = doc.createElement("OPERATION-TREE");

			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("parent",rs.getString(1));
				data.setAttribute("child",rs.getString(2));
				// getInt maps a NULL LEAFNODE to 0.
				data.setAttribute("leaf",new Integer(rs.getInt(3)).toString());
				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from OperationsTreeTable") + e.getMessage(),null);
		}  finally{
			closeResultSet(rs);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the NamedViewToAuthorizedViewTable as XML data
	 * @return Node/Element consist of entries in NamedViewToAuthorizedViewTable
	 */
	public Node getDataFromNamedViewToAuthorizedViewTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		try{
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforNamedViewToAuthorizedViewTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Two attributes per row here, with no owner column.
			node = doc.createElement("NAMED-AUTH");

			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("namedview",rs.getString(1));
				data.setAttribute("authorizedview",rs.getString(2));
				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from NamedViewToAuthorizedViewTable") + e.getMessage(),null);
		}  finally{
			closeResultSet(rs);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the UserConfTable as XML data
	 * @return Node/Element consist of entries in UserConfTable
	 */
	public Node getDataFromUserConfTable(){
		Node node = null;
		PreparedStatementWrapper pWrap = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		try{			
			pWrap = authRelApi.fetchPreparedStatement(prepareSQLStrforUserConfTableID);
			ps = pWrap.getPreparedStatement();
			rs = authRelApi.executeQuery(ps);		
		
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Columns 4 to 7 hold the expiry times and ages, handled per database below.
			node = doc.createElement("USER-CONF");
			while(rs.next()){
				Element data = doc.createElement("DATA");
				data.setAttribute("username",rs.getString(1));
				data.setAttribute("ownername",rs.getString(2));
				data.setAttribute("status",rs.getString(3));
				// On TimesTen the expiry columns are read as strings and parsed, so a non-numeric
				// value throws and ends the loop; NULL is written as 0. Other databases use getLong,
				// which turns NULL into 0.
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{	
					String pwdExpiry = rs.getString(4);
					String userExpiry = rs.getString(5);
					// Long parsing normalises the text, so "007" is written as "7", while a NULL
					// becomes "0".
					data.setAttribute("passwordexpirytime",(pwdExpiry == null) ? "0" : (new Long(Long.parseLong(pwdExpiry))).toString());
					data.setAttribute("userexpirytime",(userExpiry == null) ? "0" : (new Long(Long.parseLong(userExpiry))).toString());
				}
				else{
					// getLong returns the column as a number and toString writes it in plain
					// decimal form.
					data.setAttribute("passwordexpirytime",(new Long(rs.getLong(4))).toString());
					data.setAttribute("userexpirytime",(new Long(rs.getLong(5))).toString());
				}
				// The age columns go through Integer parsing; a NULL or non-integer value is
				// written as 0 so the remaining rows are still added.
				data.setAttribute("passwordage",toIntString(rs.getString(6)));
				data.setAttribute("userage",toIntString(rs.getString(7)));
				// A row is appended only after all seven attributes are set, so a parse failure
				// above leaves that row out.
				node.appendChild(data);
			}
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while getting data from UserConfTable") + e.getMessage(),null);
		}  finally{
			closeResultSet(rs);
			returnPreparedStatement(pWrap);
		}
		return node;
	}
	/**
	 * return the entries in the all Tables as XML data under single root node 
	 * @return Node/Element consist of entries in Tables
	 */
	public Node getRootNode(){
		Node node = null;
		try{			
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The root lives in its own Document, and each section is imported into it below.
			node = doc.createElement("AUTHORIZATION-DATA");
			// The order of these eight calls fixes the order of the sections under
			// AUTHORIZATION-DATA; importNode with deep set to true copies each section together
			// with its DATA and PROPERTY descendants.
			node.appendChild(node.getOwnerDocument().importNode(getDataFromUserPasswordTable(),true));
			node.appendChild(node.getOwnerDocument().importNode(getDataFromUserGroupTable(),true));
			node.appendChild(node.getOwnerDocument().importNode(getDataFromViewsToGroupTable(),true));
		    node.appendChild(node.getOwnerDocument().importNode(getDataFromViewToOperationsTable(),true));
		    node.appendChild(node.getOwnerDocument().importNode(getDataFromViewPropertiesTable(),true));
		    node.appendChild(node.getOwnerDocument().importNode(getDataFromOperationsTreeTable(),true));
		    node.appendChild(node.getOwnerDocument().importNode(getDataFromNamedViewToAuthorizedViewTable(),true));
		    node.appendChild(node.getOwnerDocument().importNode(getDataFromUserConfTable(),true));

		}catch(Exception e){
			// A failure partway leaves the root holding only the sections appended before it.
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating Node for") + "AUTHORIZATION-DATA" + e.getMessage(),null);
		}
		// null only if the Document or the root element could not be created.
		return node;
	}


	/**
	 * Closes a ResultSet or a Statement and drops any exception; null and other types are ignored.
	 * It is used for ps1, which this class creates itself and so must close.
	 */
	private void close(Object aRes){
	    	if (aRes == null) return;
	    	try{	        
	      	 if (aRes instanceof ResultSet)
	      	 { ((ResultSet)aRes).close(); }
	         if (aRes instanceof Statement)
	      	 { ((Statement)aRes).close(); }
	    	} catch (Exception e) {
	    	 //~~ ignore
            } 
    	}
	/**
	 * Normalises an integer string: "042" becomes "42", while null or text Integer cannot parse,
	 * such as "12.5", becomes "0".
	 */
	private String toIntString(String aValue){
		try{
			return (aValue == null) ? "0" : new Integer(aValue).toString();
		}catch(NumberFormatException e){
			return "0";
		}
	}
	/**
	 * Close errors are swallowed so that cleanup in finally never replaces the node the method is
	 * about to return.
	 */
	private void closeResultSet(ResultSet res){
		try{
			if (res != null){
				res.close();
			}
		}catch(Exception e) {
			
		}
	}
	/**
	 * A null wrapper means fetchPreparedStatement never succeeded, so there is nothing to hand
	 * back.
	 */
	private void returnPreparedStatement(PreparedStatementWrapper ps){
		try{
			if (ps != null){
				authRelApi.returnPreparedStatement(ps);
			}
		}catch(Exception e) {
			
		}
	}
}
