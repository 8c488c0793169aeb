/*
 * Builds the payloads that describe one configuration item (CI) to a service desk: XML add
 * records, XML update and lookup requests, and JSON v3 device and delete payloads. toXML takes the
 * record element from the superclass and appends this record's own named parameters. toXMLString,
 * getUpdateXMLtoString, getUpdateXMLtoStringForCI and getCIXMLtoString each wrap elements in an
 * API envelope and serialize them to a string through DOM Load and Save. The two update builders
 * set ciType, ciName and sometimes productName to "" after reading them, so a second call on the
 * same instance sees empty values. The JSON builders use moID as the device id.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;

import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class SDPAssetRecord extends SDPRecord{

	private String ciId;
	private String ciName;
	private String ciType;
	private String productName;
	private String moID;
	private String newCiName;
	private String mspaccount;
	private String mspsite;
	/**
	 * toXML adds a second "CI Name" parameter carrying newCiName only when this flag is true and
	 * newCiName is non-empty.
	 */
	private boolean updateCiName;
	private boolean added;
	private boolean deleted;
	private boolean updated;
	private String responseCode;
	private String addedTime;
	private String deviceIP;
	
	private Long elementid = null;
	/**
	 * Runs for every constructor, so each new instance looks up the OPM application id in the
	 * RDBDataStore singleton.
	 */
	private Long applicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM);
	private String tableName = "MANAGEDOBJECT";

	/**
	 * The initializer applies only to assetId, but the other two fields are also null by default
	 * as instance fields. These hold the name and type as read from the database, kept apart from
	 * ciName and ciType, which the update builders clear.
	 */
	private String ciName_db, ciType_db,assetId = null;
	
	
	public String getMoID() {
		return moID;
	}
	
	public void setMoID(String moID) {
		this.moID = moID;
	}
	
	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
	
	public String getCiId() {
		return ciId;
	}
	public void setCiId(String ciId) {
		this.ciId = ciId;
	}
	public String getCiName() {
		return ciName;
	}
	public void setCiName(String ciName) {
		this.ciName = ciName;
	}
	
	public String getresponseCode() {
		return responseCode;
	}
	
	public void setresponseCode(String responseCode) {
		this.responseCode = responseCode; 
	}

	
	public String getCiType() {
		return ciType;
	}
	public void setCiType(String ciType) {
		this.ciType = ciType;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getNewCiName() {
		return newCiName;
	}

	public void setNewCiName(String newCiName) {
		this.newCiName = newCiName;
	}
	
	public boolean isUpdateCiName() {
		return updateCiName;
	}

	public void setUpdateCiName(boolean updateCiName) {
		this.updateCiName = updateCiName;
	}
	
	public	String getMspaccount(){
		return mspaccount;
	}
	
	public void setMspaccount(String mspaccount) {
		this.mspaccount = mspaccount;
	}
	
	public	String getMspsite(){
		return mspsite;
	}
	
	public void setMspsite(String mspsite) {
		this.mspsite = mspsite;
	}
	
	public	String getAddedTime(){
		return addedTime;
	}
	
	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}
	
	public String getdeviceIP(){
		return deviceIP;
	}
	
	public void setdeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	/**
	 * Sets no fields of its own, so every CI field starts as null and toXML emits only what the
	 * superclass provides.
	 */
	public SDPAssetRecord(){
		
	}

	public Long getElementid() {
		return elementid;
	}

	public void setElementid(Long elementid) {
		this.elementid = elementid;
	}

	public Long getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(Long applicationID) {
		this.applicationID = applicationID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDBCIName() {
		return ciName_db;
	}

	public void setDBCIName(String ciName) {
		this.ciName_db = ciName;
	}

	public String getDBCIType() {
		return ciType_db;
	}

	public void setDBCIType(String ciType) {
		this.ciType_db = ciType;
	}
	
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	
	public String getAssetId() {
		return assetId;
	}

	/**
	 * Sets only the identity pair; type, product and parameters stay null.
	 */
	public SDPAssetRecord(String ciId, String ciName){
		this.ciId = ciId;
		this.ciName = ciName;
	}
	
	/**
	 * The parameters go to the superclass, which writes them into the element returned by
	 * super.toXML.
	 */
	public SDPAssetRecord(String ciName,String ciType, String productName, List<SDPRecordParameter> parameters){
		super(parameters);
		this.ciType = ciType;
		this.ciName = ciName;
		this.productName = productName;
	}

	public SDPAssetRecord(String ciName,String ciType, String productName , List<SDPRecordParameter> parameters, List<SDPRecordMultiValuedParameter> multiValuedParameters){
		super(parameters,multiValuedParameters);
		this.ciType = ciType;
		this.ciName = ciName;
		this.productName = productName;
	}
	
	/**
	 * Skips any field that is null or empty and appends the rest in a fixed order: CI Type, CI
	 * Name, Product Name, new CI Name, Account, Site. For example, ciType "Server", ciName "" and
	 * productName null produce only the CI Type child. With updateCiName set, both the old and the
	 * new CI Name appear unless ciName was cleared first, as the update builders do.
	 */
	@Override
	public Element toXML() {

		Element recordElement = null;

		recordElement = super.toXML();

		DocumentBuilder docBuilder = TPIConstants.getXmlDocumentBuilder();

		Document doc = docBuilder.newDocument();

		// Each parameter element below is moved into this same document before appendChild,
		// because DOM rejects appending a node that another document owns (WRONG_DOCUMENT_ERR).
		doc.adoptNode(recordElement);

		SDPRecordParameter ciTypeParam = null;
		SDPRecordParameter ciNameParam = null;
		SDPRecordParameter productNameParam = null;
		SDPRecordParameter newCiNameParam = null;
		SDPRecordParameter accountNameParam = null;
		SDPRecordParameter siteNameParam = null;
		
		// An empty string counts the same as null, so the update builders can suppress a parameter
		// by setting its field to "".
		if(this.ciType != null && !this.ciType.equals("")){
			ciTypeParam = new SDPRecordParameter("CI Type", this.ciType);
		}

		if(this.ciName != null && !this.ciName.equals("")){
			ciNameParam = new SDPRecordParameter("CI Name", this.ciName);
		}
		if(isUpdateCiName() && this.newCiName != null && !this.newCiName.equals("")){
			newCiNameParam = new SDPRecordParameter("CI Name", this.newCiName);
		}
		if(this.productName != null && !this.productName.equals("")){
			productNameParam = new SDPRecordParameter("Product Name", this.productName);
		}
		
		if(this.mspaccount != null && !this.mspaccount.equals("")){
			accountNameParam = new SDPRecordParameter("Account", this.mspaccount);
		}
		
		if(this.mspsite != null && !this.mspsite.equals("")){
			siteNameParam = new SDPRecordParameter("Site", this.mspsite);
		}

		Element ciTypeElement = null;
		if(ciTypeParam != null){
			ciTypeElement = ciTypeParam.toXML();
			doc.adoptNode(ciTypeElement);
			recordElement.appendChild(ciTypeElement);

		}

		Element ciNameElement = null;
		if(ciNameParam != null){
			ciNameElement = ciNameParam.toXML();
			doc.adoptNode(ciNameElement);
			recordElement.appendChild(ciNameElement);

		}

		Element productNameElement = null;
		if(productNameParam != null){
			productNameElement = productNameParam.toXML();
			doc.adoptNode(productNameElement);
			recordElement.appendChild(productNameElement);

		}
		Element newCiNameElement = null;
		if(newCiNameParam != null){
			newCiNameElement = newCiNameParam.toXML();
			doc.adoptNode(newCiNameElement);
			recordElement.appendChild(newCiNameElement);

		}

		Element accountNameElement = null;
		if(accountNameParam != null){
			accountNameElement = accountNameParam.toXML();
			doc.adoptNode(accountNameElement);
			recordElement.appendChild(accountNameElement);

		}
		Element siteNameNameElement = null;
		if(siteNameParam != null){
			siteNameNameElement = siteNameParam.toXML();
			doc.adoptNode(siteNameNameElement);
			recordElement.appendChild(siteNameNameElement);

		}
		
		return recordElement;
	}

	/**
	 * Produces API(version 1.0, locale en) > records > record, where record is the full toXML
	 * output for this CI, and returns the serialized text.
	 */
	public String toXMLString(){

		String returnString = "";

		DocumentBuilder docBuilder = TPIConstants.getXmlDocumentBuilder();

		Document doc = docBuilder.newDocument();

		Element apiElement = doc.createElement("API");
		apiElement.setAttribute("version", "1.0");
		apiElement.setAttribute("locale", "en");

		Element recordsElement = doc.createElement("records");
		Element assetRecord = this.toXML();

		// toXML builds its element in its own document, so it must be adopted here before it can
		// be appended.
		doc.adoptNode(assetRecord);
		recordsElement.appendChild(assetRecord);

		doc.adoptNode(recordsElement);
		apiElement.appendChild(recordsElement);

		doc.appendChild(apiElement);

		DOMImplementationLS implLS = null;

		DOMImplementation impl = doc.getImplementation();
		// The cast assumes the DOM implementation supports Level 3 Load and Save; if it did not,
		// getFeature would return null and the next call would fail.
		implLS = (DOMImplementationLS)impl.getFeature("LS", "3.0");

		LSSerializer lsSerializer = implLS.createLSSerializer();

		LSOutput lsOutput = implLS.createLSOutput();

		// The writer is a character stream, so this encoding only sets what the XML declaration
		// states; the result is a Java String.
		lsOutput.setEncoding("UTF-8");

		Writer stringWriter = new StringWriter();
		lsOutput.setCharacterStream(stringWriter);

		lsSerializer.write(doc, lsOutput);

		returnString = stringWriter.toString();

		return returnString;

	}

	/**
	 * Builds API > citype with the CI type name, one criteria that matches an existing CI, and a
	 * newvalue holding this record's toXML. The criteria is read from this object before the
	 * matching fields are cleared. Because of that clearing, newvalue carries only the fields that
	 * remain to change.
	 */
	public String getUpdateXMLtoString(){
		String returnString = "";
		
		// When product-name updates are disabled, the empty value keeps toXML from writing Product
		// Name into newvalue.
		if(!SDPConstants.sdp_update_product_name) {
			this.setProductName("");
		}
		
		DocumentBuilder docBuilder = TPIConstants.getXmlDocumentBuilder();

		Document doc = docBuilder.newDocument();

		Element apiElement = doc.createElement("API");
		apiElement.setAttribute("version", "1.0");
		apiElement.setAttribute("locale", "en");
		
		Element citypeElement = doc.createElement("citype");
		Element citTypeNameElement = doc.createElement("name");

		Element criteriasElement = doc.createElement("criterias");
		Element criteriaElement = doc.createElement("criteria");
		Element parameterElement = doc.createElement("parameter");
		Element parameterNameElement = doc.createElement("name");
		Element parameterValueElement = doc.createElement("value");
		
		// The type is used as the citype name and then cleared, so toXML does not repeat CI Type
		// inside newvalue.
		citTypeNameElement.appendChild(doc.createTextNode(this.getCiType()));
		this.setCiType("");
		
		parameterNameElement.setAttribute("compOperator","IS");
		// Matches on CIID when that feature is on and this record has a non-empty ciId; otherwise
		// it matches on CI Name with the current ciName.
		if(SDPConstants.isCIIDUpdateEnabled && this.getCiId() != null && !this.getCiId().isEmpty() ) {
		parameterNameElement.appendChild(doc.createTextNode("CIID"));
		parameterValueElement.appendChild(doc.createTextNode(this.getCiId()));
		}
		else {
		parameterNameElement.appendChild(doc.createTextNode("CI Name"));
		parameterValueElement.appendChild(doc.createTextNode(this.getCiName()));
		}
		// Cleared after building the criteria, so newvalue holds a CI Name only if updateCiName is
		// set with a newCiName.
		this.setCiName("");

		
		parameterElement.appendChild(parameterNameElement);
		parameterElement.appendChild(parameterValueElement);

		criteriaElement.appendChild(parameterElement);
		criteriasElement.appendChild(criteriaElement);

		citypeElement.appendChild(citTypeNameElement);
		citypeElement.appendChild(criteriasElement);
		
		Element newValueElement = doc.createElement("newvalue");
		Element recordElement =  this.toXML();
		doc.adoptNode(recordElement);
		newValueElement.appendChild(recordElement);

		//populate data from record into new value Element
		
		citypeElement.appendChild(newValueElement);

		apiElement.appendChild(citypeElement);
		doc.appendChild(apiElement);

		DOMImplementationLS implLS = null;

		DOMImplementation impl = doc.getImplementation();
		implLS = (DOMImplementationLS)impl.getFeature("LS", "3.0");

		LSSerializer lsSerializer = implLS.createLSSerializer();

		LSOutput lsOutput = implLS.createLSOutput();

		lsOutput.setEncoding("UTF-8");

		Writer stringWriter = new StringWriter();
		lsOutput.setCharacterStream(stringWriter);

		lsSerializer.write(doc, lsOutput);

		returnString = stringWriter.toString();

		return returnString;
	}

	/**
	 * Matches a CI by name, account and site. updateCI true adds a newvalue record, turning the
	 * request into an update. updateCI false asks for CI Name and CI Type as returnFields, which
	 * makes it a lookup. Product name is always cleared here, so newvalue never carries it.
	 */
	public String getUpdateXMLtoStringForCI(boolean updateCI){
		String returnString = "";
		
		this.setProductName("");
		
		DocumentBuilder docBuilder = TPIConstants.getXmlDocumentBuilder();

		Document doc = docBuilder.newDocument();

		Element apiElement = doc.createElement("API");
		apiElement.setAttribute("version", "1.0");
		apiElement.setAttribute("locale", "en");
		
		Element citypeElement = doc.createElement("citype");
		Element citTypeNameElement = doc.createElement("name");

		Element criteriasElement = doc.createElement("criterias");
		Element criteriaElement = doc.createElement("criteria");
		Element parameterElement = doc.createElement("parameter");
		Element parameterNameElement = doc.createElement("name");
		Element parameterValueElement = doc.createElement("value");

		Element parameterElementAccount = doc.createElement("parameter");
		Element parameterNameElementAccount = doc.createElement("name");
		Element parameterValueElementAccount = doc.createElement("value");

		Element parameterElementSite = doc.createElement("parameter");
		Element parameterNameElementSite = doc.createElement("name");
		Element parameterValueElementSite = doc.createElement("value");
		
		Element parameterElementRelOperator = doc.createElement("reloperator");
		Element parameterElementRelOperatorAccount = doc.createElement("reloperator");
		Element parameterElementRelOperatorSite= doc.createElement("reloperator");

		// As in getUpdateXMLtoString, type and name are read into the criteria and then cleared,
		// so they are absent from newvalue.
		citTypeNameElement.appendChild(doc.createTextNode(this.getCiType()));
		this.setCiType("");
		
		parameterNameElement.setAttribute("compOperator","IS");
			parameterNameElement.appendChild(doc.createTextNode("CI Name"));
			parameterValueElement.appendChild(doc.createTextNode(this.getCiName()));
		this.setCiName("");

		
		parameterElement.appendChild(parameterNameElement);
		parameterElement.appendChild(parameterValueElement);

		// The criteria children come out as: CI Name parameter, AND, Account parameter, AND, Site
		// parameter, AND. Each parameter is followed by its own reloperator element.
		criteriaElement.appendChild(parameterElement);
		
		//append and operator
		parameterElementRelOperator.appendChild(doc.createTextNode("AND"));
		criteriaElement.appendChild(parameterElementRelOperator);
		
		parameterNameElementAccount.setAttribute("compOperator","IS");
		parameterNameElementAccount.appendChild(doc.createTextNode("Account"));
		// mspaccount and mspsite are read here but not cleared, so in update mode toXML also
		// writes Account and Site into newvalue.
		parameterValueElementAccount.appendChild(doc.createTextNode(this.getMspaccount()));

		parameterElementAccount.appendChild(parameterNameElementAccount);
		parameterElementAccount.appendChild(parameterValueElementAccount);

		criteriaElement.appendChild(parameterElementAccount);
		
		//append and operator
		parameterElementRelOperatorAccount.appendChild(doc.createTextNode("AND"));
		criteriaElement.appendChild(parameterElementRelOperatorAccount);
		
		parameterNameElementSite.setAttribute("compOperator","IS");
		parameterNameElementSite.appendChild(doc.createTextNode("Site"));
		parameterValueElementSite.appendChild(doc.createTextNode(this.getMspsite()));

		parameterElementSite.appendChild(parameterNameElementSite);
		parameterElementSite.appendChild(parameterValueElementSite);

		criteriaElement.appendChild(parameterElementSite);
		
		//append and operator
		parameterElementRelOperatorSite.appendChild(doc.createTextNode("AND"));
		criteriaElement.appendChild(parameterElementRelOperatorSite);
		criteriasElement.appendChild(criteriaElement);

		citypeElement.appendChild(citTypeNameElement);
		citypeElement.appendChild(criteriasElement);

		// Only one of newvalue or returnFields is written, chosen by updateCI.
		if(updateCI) {
			
			Element newValueElement = doc.createElement("newvalue");
			Element recordElement =  this.toXML();
			doc.adoptNode(recordElement);
			newValueElement.appendChild(recordElement);

			//populate data from record into new value Element
			
			citypeElement.appendChild(newValueElement);
		}
		else {
			
		
			Element returnFieldElement = doc.createElement("returnFields");
			Element returnFieldNameElement = doc.createElement("name");
			// Both return fields use the element name "name"; their text tells them apart.
			Element returnFieldTypeElement = doc.createElement("name");
			returnFieldNameElement.appendChild(doc.createTextNode("CI Name"));
			returnFieldTypeElement.appendChild(doc.createTextNode("CI Type"));
			returnFieldElement.appendChild(returnFieldNameElement);
			returnFieldElement.appendChild(returnFieldTypeElement);
			citypeElement.appendChild(returnFieldElement);
			
		}

		apiElement.appendChild(citypeElement);
		doc.appendChild(apiElement);

		DOMImplementationLS implLS = null;

		DOMImplementation impl = doc.getImplementation();
		implLS = (DOMImplementationLS)impl.getFeature("LS", "3.0");

		LSSerializer lsSerializer = implLS.createLSSerializer();

		LSOutput lsOutput = implLS.createLSOutput();

		lsOutput.setEncoding("UTF-8");

		Writer stringWriter = new StringWriter();
		lsOutput.setCharacterStream(stringWriter);

		lsSerializer.write(doc, lsOutput);

		returnString = stringWriter.toString();

		return returnString;
	}
	
	
	/**
	 * Builds a lookup on the "Base Element" CI type. It matches CI Name against displayName OR
	 * dnsName, optionally adds AND Account and AND Site, and asks for CI Name and CI Type, plus
	 * CIID when that feature is on. It reads none of this record's fields; all inputs come from
	 * the arguments and SDPConstants.
	 */
	public String getCIXMLtoString(String dnsName,String displayName,Properties prop){
		String returnString = "";
		
		DocumentBuilder docBuilder = TPIConstants.getXmlDocumentBuilder();

		Document doc = docBuilder.newDocument();

		Element apiElement = doc.createElement("API");
		apiElement.setAttribute("version", "1.0");
		apiElement.setAttribute("locale", "en");
		
		Element citypeElement = doc.createElement("citype");
		Element citTypeNameElement = doc.createElement("name");

		Element criteriasElement = doc.createElement("criterias");
		Element criteriaElement = doc.createElement("criteria");
		Element parameterElement = doc.createElement("parameter");
		Element parameterNameElement = doc.createElement("name");
		Element parameterValueElement = doc.createElement("value");
		Element parameterElementRelOperator = doc.createElement("reloperator");
		Element parameterDNSElement = doc.createElement("parameter");
		Element parameterDNSNameElement = doc.createElement("name");
		Element parameterDNSValueElement = doc.createElement("value");

		
		citTypeNameElement.appendChild(doc.createTextNode("Base Element"));
		
		parameterNameElement.setAttribute("compOperator","IS");
			parameterNameElement.appendChild(doc.createTextNode("CI Name"));
			parameterValueElement.appendChild(doc.createTextNode(displayName));
		
		parameterElement.appendChild(parameterNameElement);
		parameterElement.appendChild(parameterValueElement);

		criteriaElement.appendChild(parameterElement);
		
		//append or operator
		parameterElementRelOperator.appendChild(doc.createTextNode("OR"));
		criteriaElement.appendChild(parameterElementRelOperator);
		
		parameterDNSNameElement.setAttribute("compOperator","IS");
		parameterDNSNameElement.appendChild(doc.createTextNode("CI Name"));
		parameterDNSValueElement.appendChild(doc.createTextNode(dnsName));

		parameterDNSElement.appendChild(parameterDNSNameElement);
		parameterDNSElement.appendChild(parameterDNSValueElement);

		criteriaElement.appendChild(parameterDNSElement);
		
		// The account and site filters are added only when prop is non-null and has both keys.
		// With either key missing, the query matches on the two names alone.
		if(prop != null && prop.getProperty("Account") != null && prop.getProperty("Site") != null){
		
			Element parameterElementAndOperatorAccount = doc.createElement("reloperator");
			parameterElementAndOperatorAccount.appendChild(doc.createTextNode("AND"));
			criteriaElement.appendChild(parameterElementAndOperatorAccount);
			
			
			Element parameterElementAccount = doc.createElement("parameter");
			Element parameterNameElementAccount = doc.createElement("name");
			Element parameterValueElementAccount = doc.createElement("value");
	
			
			Element parameterElementSite = doc.createElement("parameter");
			Element parameterNameElementSite = doc.createElement("name");
			Element parameterValueElementSite = doc.createElement("value");
			
			parameterNameElementAccount.setAttribute("compOperator","IS");
			parameterNameElementAccount.appendChild(doc.createTextNode("Account"));
			parameterValueElementAccount.appendChild(doc.createTextNode(prop.getProperty("Account")));
	
			parameterElementAccount.appendChild(parameterNameElementAccount);
			parameterElementAccount.appendChild(parameterValueElementAccount);
	
			criteriaElement.appendChild(parameterElementAccount);
			
			Element parameterElementAndOperatorSite = doc.createElement("reloperator");
			parameterElementAndOperatorSite.appendChild(doc.createTextNode("AND"));
			criteriaElement.appendChild(parameterElementAndOperatorSite);
			
			parameterNameElementSite.setAttribute("compOperator","IS");
			parameterNameElementSite.appendChild(doc.createTextNode("Site"));
			parameterValueElementSite.appendChild(doc.createTextNode(prop.getProperty("Site")));
	
			parameterElementSite.appendChild(parameterNameElementSite);
			parameterElementSite.appendChild(parameterValueElementSite);
	
			criteriaElement.appendChild(parameterElementSite);

		}

		Element returnFieldsElement = doc.createElement("returnFields");
		Element returnFieldsNameElement = doc.createElement("name");
		Element returnFieldsTypeElement = doc.createElement("name");
		// Created on every call but filled and appended only when CIID updates are enabled, so
		// with the flag off returnFields has just two names.
		Element returnFieldsIDElement = doc.createElement("name");
		returnFieldsNameElement.appendChild(doc.createTextNode("CI Name"));
		returnFieldsTypeElement.appendChild(doc.createTextNode("CI Type"));
		if(SDPConstants.isCIIDUpdateEnabled) {
			returnFieldsIDElement.appendChild(doc.createTextNode("CIID"));
		}
		
		returnFieldsElement.appendChild(returnFieldsNameElement);
		returnFieldsElement.appendChild(returnFieldsTypeElement);
		
		if(SDPConstants.isCIIDUpdateEnabled) {
			returnFieldsElement.appendChild(returnFieldsIDElement);
		}
		// criteria is attached only after the optional account and site children, so every child
		// is already in place when the tree is assembled.
		criteriasElement.appendChild(criteriaElement);

		citypeElement.appendChild(citTypeNameElement);
		citypeElement.appendChild(criteriasElement);
		citypeElement.appendChild(returnFieldsElement);

		apiElement.appendChild(citypeElement);
		doc.appendChild(apiElement);

		DOMImplementationLS implLS = null;

		DOMImplementation impl = doc.getImplementation();
		implLS = (DOMImplementationLS)impl.getFeature("LS", "3.0");

		LSSerializer lsSerializer = implLS.createLSSerializer();

		LSOutput lsOutput = implLS.createLSOutput();

		lsOutput.setEncoding("UTF-8");

		Writer stringWriter = new StringWriter();
		lsOutput.setCharacterStream(stringWriter);

		lsSerializer.write(doc, lsOutput);

		returnString = stringWriter.toString();

		return returnString;
	}

	/**
	 * Yields {"to_be_deleted":{"id":<moID>}}. If moID is null, org.json's put drops the key and
	 * the inner object is empty.
	 */
	public String toDeleteV3JSONObject() {

		JSONObject data = new JSONObject();
		JSONObject toBeDeleted = new JSONObject();
		toBeDeleted.put("id", this.getMoID());

		data.put("to_be_deleted", toBeDeleted);
		
		return data.toString();
	}
	
	/**
	 * Builds {"device_info":{...},"meta_info":{"name","device_type","fields"}}. device_info holds
	 * the values, and meta_info.fields describes every field key with display metadata. Fixed
	 * fields are id, name, sline_product_name and sline_ip_address, plus ciid when it is
	 * non-empty. Every superclass property follows under a derived sline_ key.
	 */
	public String toV3JSONObject() {

		JSONObject data = new JSONObject();
		JSONObject deviceInfo = new JSONObject();
		deviceInfo.put("id", this.getMoID());

		deviceInfo.put("name", this.getCiName());
		if(this.getCiId() != null && !this.getCiId().isEmpty()) {
			deviceInfo.put("ciid", this.getCiId());
		}
		JSONObject metaInfo = new JSONObject();
		metaInfo.put("name", this.getCiType());
		// Requires ciType to be non-null; toLowerCase would throw on null. device_type is the
		// lower-case form, so "Server" becomes "server".
		metaInfo.put("device_type", this.getCiType().toLowerCase());

		JSONObject deviceFields = new JSONObject();

		deviceInfo.put("name", this.getCiName());
		deviceFields.put("name", getFieldMetaDataJSON("Name", "string", "Single Line"));

		deviceInfo.put("sline_product_name", this.getProductName());
		deviceFields.put("sline_product_name", getFieldMetaDataJSON("Product Name", "string", "Single Line"));

		deviceInfo.put("sline_ip_address", this.getdeviceIP());
		deviceFields.put("sline_ip_address", getFieldMetaDataJSON("IP Address", "string", "Single Line"));

		// Property entries are written after the fixed fields. A derived key equal to
		// sline_product_name or sline_ip_address therefore replaces the earlier value and
		// metadata.
		HashMap<String, String> props = super.propsToHashMap();

		for (Map.Entry<String, String> entry : props.entrySet()) {
			// Spaces become underscores, dots are removed, and the result is lower-cased: "Serial
			// No." becomes "Serial_No." then "Serial_No" then "serial_no", giving
			// "sline_serial_no". Names that differ only in these ways collide, and the later entry
			// in HashMap iteration order wins.
			String key = "sline_" + entry.getKey().replaceAll(" ", "_").replaceAll("[.]", "").toLowerCase();
			// The field metadata is registered for every property, even when the value check below
			// leaves it out of device_info.
			deviceFields.put(key, getFieldMetaDataJSON(entry.getKey(), "string", "Single Line"));

			// Null, "" and "NA" in any letter case are left out of device_info; every other value
			// is copied unchanged.
			if(entry.getValue() != null && !entry.getValue().equalsIgnoreCase("NA") && !entry.getValue().equalsIgnoreCase("")) {
				deviceInfo.put(key, entry.getValue());
			}
		}


		metaInfo.put("fields", deviceFields);

		data.put("device_info", deviceInfo);
		data.put("meta_info", metaInfo);
		
		return data.toString();
	}

	/**
	 * Returns a fresh three-key descriptor: display_name, type and display_type. Every call in
	 * this class passes "string" and "Single Line".
	 */
	public JSONObject getFieldMetaDataJSON(String fieldName, String type, String fieldType) {
		
		JSONObject fieldMetaObject = new JSONObject();
		fieldMetaObject.put("display_name", fieldName);
		fieldMetaObject.put("type", type);
		fieldMetaObject.put("display_type", fieldType);

		return fieldMetaObject;
	}
	
}
