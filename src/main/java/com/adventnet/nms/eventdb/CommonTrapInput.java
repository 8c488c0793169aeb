/*
 * Builds a Vector of TrapParser objects from one of two sources: MIB modules, or a parser file.
 * From MIB modules, each defined trap and each notification becomes one parser. A parser file is
 * either XML with a TRAP_PARSERS root, or plain text with property blocks between brace lines.
 * When an Applet was given to the constructor, every file name is resolved against its document
 * base and read through a URL; otherwise it is opened locally. Problems are reported to the user
 * through CommonUtilCarrier dialogs.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.mibs.MibTrap;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* The CommonTrapInput class loads trap parser or parsers either
* from a parser file or an MIB file depending on whether it is an
* Applet or an Application.
*
*/
public class CommonTrapInput {

	/**
	 * Null selects the local-file branch in both loaders; a non-null applet makes every name a URL
	 * relative to its document base.
	 */
	private Applet applet = null;
	
	/**
	 * Created on the first MIB file that is loaded and kept, so later calls on this object reuse
	 * the same instance.
	 */
	MibOperations mibOps=null;

/*
* Constructor for an Application.
*/
	public CommonTrapInput() {
	}

/*
* Constructor for an Applet.
* @param applet Reference to the Applet.
*/
	public CommonTrapInput(Applet applet) {
		this.applet = applet;
	}

/**
* Loads trap parsers from given MIB files.
* @param mibFileNames String containing mib file names
* separated by a space.
* @return Vector Trap parsers.
*/
	public Vector loadParsersFromMib(String mibFileNames)
		throws IOException {
		// A null name string returns this empty vector at once.
		Vector theEvents = new Vector(5,5);

		try {
		if(mibFileNames == null) {
			return theEvents;
		}

		// StringTokenizer skips runs of spaces, so "RFC1213-MIB  IF-MIB" yields two names and two
		// passes; tabs are not separators and stay inside a name.
		StringTokenizer sTok = new StringTokenizer(mibFileNames," ");
		int count = sTok.countTokens();
		MibModule currentModule = null;
		for(int i = 0; i < count; i++) {
			String currentFileName = sTok.nextToken();
			if(mibOps == null) {
				mibOps = new MibOperations();
			}

			if(applet != null) {
				URL url = new URL(applet.getDocumentBase(),
						currentFileName);
				currentModule = 
					mibOps.loadMibModule(applet,url);
			}
			else {
				currentModule =
					mibOps.loadMibModule(currentFileName);
			}

			// A file that gives no module only shows a message; the loop goes on with the next
			// name.
			if(currentModule != null) {
				//Enumeration trapsElements
				Enumeration trapsElements = currentModule.getDefinedTraps();

                //boolean checkfortraps used to chk whether traps are defined in the MIB...if not put an information message
				boolean checkfortraps = false;

                // Tested before the while loop below drains the enumeration, since afterwards
                // hasMoreElements would be false.
                if(trapsElements.hasMoreElements())

                    checkfortraps = true;

                while(trapsElements.hasMoreElements()) {
					MibTrap currentElement =
						(MibTrap)trapsElements.nextElement();
					// Traps go to the MibTrap overload of createParser and notifications to the
					// MibNode overload, so both kinds end up in the same vector.
					TrapParser currentParser =
						createParser(
						currentElement.getName(),currentElement);
					theEvents.addElement(currentParser);
				}
				//Enumeration notification elements
				Enumeration notificationElements = currentModule.getDefinedNotifications();
				if(notificationElements.hasMoreElements()) {
                    checkfortraps = true;
                    while(notificationElements.hasMoreElements()) {
						MibNode currentElement = (MibNode)notificationElements.nextElement();
						TrapParser currentParser = this.createParser(currentElement.getLabel(),currentElement);
						theEvents.addElement(currentParser);
					}
				}
                // The message appears only when the module defines neither traps nor
                // notifications.
                if (checkfortraps == false) { // if no traps defined in MIB  n notifications ..then put an information dialog..
                    CommonUtilCarrier.getInstance().showInfo(CommonUtilCarrier.getInstance().GetString("No traps defined in MIB")+ " "+currentModule.getName()  );
                }// end of if checkfortraps = false
			}
			else {
				CommonUtilCarrier.getInstance().showInfo(CommonUtilCarrier.getInstance().GetString("No MIB Module."));
			}
		}
		}
		catch(MibException mibex) {
			// Only the message of the MibException is kept, so callers handle a single checked
			// type.
			throw new IOException(mibex.getMessage());
		}
		catch(IOException ioex) {
			throw ioex;
		}
		catch(RuntimeException rex) {
			throw rex;
		}
		return theEvents;

	}

     /**
     * Loads trap parsers and XML traps
     * @param trapFileName Trap Parser DefaultPath
     * @return Vector Trap parsers
     */
     public Vector loadParsers(String trapFileName) throws IOException{
		Vector theEvents = new Vector(5,5);

		InputStream fileInputStream = null;
		BufferedReader br = null;
		try {
			if(applet == null) {
				fileInputStream = CommonUtil.openFile(new File(trapFileName));
			}
			else {
				fileInputStream = new URL(applet.getDocumentBase(),trapFileName).openStream();
			}
			br = new BufferedReader(new InputStreamReader(fileInputStream));
		}
		catch(IOException ioex) {
			throw ioex;
			}
		catch(RuntimeException rexc) {
			throw rexc;
			}

             String iline = null;
             TrapParser tp = null;
             try{
                // Skips blank lines to find the first non-blank line, which decides the format; a
                // file of only blank lines leaves iline null and yields an empty vector.
                while ((iline = br.readLine()) != null) {
                    iline = iline.trim();
                    if(!iline.equals("")) // bypass empty lines
                        break;
                }

                // The reader has already consumed lines, so the stream is closed and reopened to
                // give the XML reader the whole file.
                if(iline != null && iline.startsWith("<?xml"))
                    {
                    br.close();
                    br = null;
                    fileInputStream=null;
                    if(applet==null)
                       fileInputStream = CommonUtil.openFile(new File(trapFileName));
                    else
                        fileInputStream = new URL(applet.getDocumentBase(),trapFileName).openStream();

                    XMLDataReader xmlReader = new XMLDataReader(fileInputStream);
                    XMLNode xmlNode = xmlReader.getRootNode();
                    // This path returns null rather than an empty vector, so callers must allow
                    // for null.
                    if(xmlNode==null)
                        {
                        CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Error   while   loading  the Xml  file:") + trapFileName +xmlNode );
                        return null;
                        }

                    // A file with any other root element gives an empty vector after the error
                    // dialog.
                    if (!xmlNode.getNodeName().equals("TRAP_PARSERS"))
                        {
                        CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Please Load a Valid trap.parser file") );
                        return theEvents ;
                        }

                    Enumeration xmlEnum = xmlReader.getRootChildNodes().elements();
                    while (xmlEnum.hasMoreElements()) {
                        xmlNode = (XMLNode)xmlEnum.nextElement();
                            // Only element children become parsers; text and other node types
                            // between them are skipped.
                            if(xmlNode.getNodeType()==XMLNode.ELEMENT)
                              theEvents.addElement(readParser(xmlNode));
                        }
                  	}
                else {
                    // Only the first line was trimmed, so later lines open a block only when they
                    // are exactly "{" with no surrounding spaces.
                    while(iline != null) {
                        if(iline.equals("{")) {
                            // readParser consumes lines up to and including the closing "}", so
                            // the next readLine resumes after the block.
                            tp = readParser(br);
                            theEvents.addElement(tp);
                        }
                     iline = br.readLine();
                    }
                 }
            }
     catch(IOException e) {
        // The dialog is shown and the exception is still passed to the caller.
        CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Error Reading File:")+e);
        throw e;
     }
	return theEvents;
     }


	private TrapParser createParser(String parserName,MibTrap mt) {
		if(mt == null) {
			return null;
		}

		TrapParser tp = new TrapParser();
		tp.setTrapParserName(parserName);
		if(mt.getEnterprise() != null) {
			tp.setEnterprise(mt.getEnterprise().toString());
		}
		else {
			tp.setEnterprise(mt.getEnterpriseString());
		}
		// Defaults are 6 and 0. For an enterprise of "snmp", "11" or ".1.3.6.1.2.1.11", the trap
		// value replaces the first via setGT. For any other enterprise it goes to setST; for
		// example, enterprise ".1.3.6.1.4.1.9" with value 3 gives 6 and 3.
		tp.setGT(6);
		tp.setST(0);
		if(tp.getEnterprise() != null) {
			if(tp.getEnterprise().equals("snmp") ||
				 (tp.getEnterprise()).equals("11") ||
				 (tp.getEnterprise()).equals(".1.3.6.1.2.1.11")) {
				tp.setGT(mt.getValue());
			}
			else {
				tp.setST(mt.getValue());
			}
		}

		tp.setMessage(mt.getDescription() + "  $*");

		return tp;
	}

	private TrapParser createParser(String parserName, MibNode mibNotification){
		if(mibNotification == null) {
			return null;
		}
		TrapParser tp = new TrapParser();
		tp.setTrapParserName(parserName);
		// Notifications are marked as type 1 and matched by OID instead of the enterprise and trap
		// values set in the MibTrap overload.
		tp.setType(1);
		// Set oid
		int[] notificationOID = mibNotification.getOID();
		int length = notificationOID.length;
		String oid = "";
		// Each arc is prefixed with a dot, so {1,3,6,1,6,3,1,1,5,1} becomes
		// ".1.3.6.1.6.3.1.1.5.1".
		for(int i = 0; i < length; i++){
			oid = oid +"."+notificationOID[i];
		}
		tp.setTrapOID(oid);
		if(mibNotification.getDescription()!=null){
			tp.setMessage(mibNotification.getDescription() + "  $*");
		}
		return tp;
	}

    /**
     * Copies each attribute into Properties. textDefn has its underscores turned back into
     * newlines, and a leading '_', '-' or ':' in a name becomes '%', '@' or '$'. For example,
     * "_count" is stored as "%count". Other names are copied unchanged.
     */
    private TrapParser readParser(XMLNode xmlNode){
         Hashtable attList=xmlNode.getAttributeList();
         Properties templateProperties = new Properties();
         if(attList!=null&&!attList.isEmpty()) {
             Enumeration enumeration = attList.keys();
         while(enumeration.hasMoreElements()) {
             String attName=(String)enumeration.nextElement();
             if(attName.equals("textDefn")) {
                  templateProperties.put(attName,FaultUtil.replaceUnderscoreByNewline((String)attList.get(attName)));
                continue;
                 }

             if (attName.charAt(0)=='_') {
                    StringBuffer strbuff = new StringBuffer(attName);
                    strbuff.setCharAt(0,'%');
                    templateProperties.put(strbuff.toString(), (String)attList.get(attName));
                    continue;
                 }
             if (attName.charAt(0)=='-') {
                    StringBuffer strbuff = new StringBuffer(attName);
                    strbuff.setCharAt(0,'@');// Changing leading '-' to '@'
                    templateProperties.put(strbuff.toString(), (String)attList.get(attName));
                    continue;
                    }
             if (attName.charAt(0)==':') {
                    StringBuffer strbuff = new StringBuffer(attName);
                    strbuff.setCharAt(0,'$');
                    templateProperties.put(strbuff.toString(), (String)attList.get(attName));
                    continue;
                 }

             templateProperties.put(attName,(String)attList.get(attName));
            }
         }
            TrapParser tp = new TrapParser();
            tp.setProperties(templateProperties);
            return tp;
        }

	/**
	 * Reads property lines until a line exactly "}" or end of input and loads them as Properties.
	 */
	private TrapParser readParser(BufferedReader br)
		throws IOException {
		StringBuffer sb = new StringBuffer();
		String iline = null;
		while((iline = br.readLine()) != null) {
			if(iline.equals("}")) {
				break;
			}
			sb.append(iline + "\n");
		}
		byte b[] = sb.toString().getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(b);
		Properties pro = new Properties();
		pro.load(is);
		String sev = pro.getProperty("severity");
		// A numeric severity is kept as it is; any other text is replaced by its number from
		// SeverityInfo, stored back as a string.
		if(sev != null) {
			try {
				int iSev = Integer.parseInt(sev);
			}
			catch(Exception ex) {
				int iSev = SeverityInfo.getInstance().getValue(sev);
				pro.remove("severity");
				pro.put("severity",String.valueOf(iSev));
			}
		}
		TrapParser tp = new TrapParser();
		tp.setProperties(pro);
		return tp;
	}
}
