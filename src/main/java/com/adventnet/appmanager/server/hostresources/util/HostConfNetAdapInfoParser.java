/*
 * Turns network adapter output stored under NET_ADAP_INFO into a list of per-adapter maps keyed by
 * entries of the inherited netInterAttrbs array. The public parseNetAdapInfo checks the output
 * with isValid and routes it by mode and resType: caret-delimited lines for wmi or snmp, Solaris
 * lines via HostAttrbOutputParser, and Linux ifconfig -a text in either of two layouts. Each
 * parser catches and prints its own exceptions, so a failure yields an empty or partial list
 * rather than an error. The dispatcher returns null only when the output is invalid or no parser
 * applies.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostConfNetAdapInfoParser extends HostConfInfoGeneric
{
    
    /**
     * Parses the Network Adapter Information
     * 
     * @param resType
     *            Machine type
     * @param mode
     *            [String] Mode of data collection
     * @param cmdOutputs
     *            [HashMap<String, Vector <<String>>] Outputs collected from
     *            the target
     * @return ArrayList<HashMap> {[String, String]} Contains individual
     *         network adapter information
     */
    public ArrayList<HashMap<String, String>> parseNetAdapInfo(String resType, String mode, HashMap<String, Vector<String>> cmdOutputs)
    {
        // Stays null when the output fails isValid, when telnet/ssh is used with a resType other
        // than linux or sun, or when mode is none of the four handled values. mode must not be
        // null.
        ArrayList<HashMap<String, String>> results = null;       
        Vector<String> outputs = cmdOutputs.get("NET_ADAP_INFO"); //No I18N
        
        if(!isValid(outputs))
        {
            return results;
        }
        
        if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) //No I18N
        {           
            if (resType.equalsIgnoreCase("linux")) //No I18N
            {
                results = parseLinuxNetAdapInfo(outputs);
            }
            else if("sun".equalsIgnoreCase(resType))
            {
            	results = parseSunNetAdapInfo(outputs);
            }
           
        }
        else if (mode.equalsIgnoreCase("wmi") || mode.equalsIgnoreCase("snmp")) //No I18N
        {
            results = parseNetAdapInfo(outputs);
        }
        
        return results;
    }
    
    /**
     * Parses "^" delimited adapter lines, one adapter per line.
     * 
     * @param outputs
     * @return
     */
    private ArrayList<HashMap<String, String>> parseNetAdapInfo(Vector<String> outputs)
    {
    	ArrayList<HashMap<String, String>> results = null;        
        try
        {            
            results = new ArrayList<HashMap<String, String>>();
            for(int i=0; i<outputs.size(); i++)
            {                
                String line = outputs.get(i);                
                // StringTokenizer drops empty tokens, so "a^^b" gives two tokens and b lands in
                // netInterAttrbs[1]. Each token fills the next attribute slot in order.
                StringTokenizer tokens = new StringTokenizer(line, "^"); //No I18N                                            
                HashMap<String, String> hm = new HashMap<String, String>();
                int count = 0;
                
                while(tokens.hasMoreTokens())
                {
                    String tok = tokens.nextToken().trim();
                    // A leading bracketed prefix on the first token is dropped, e.g. "[2] eth"
                    // becomes "eth".
                    if(count  == 0 && tok.startsWith("[")) //No I18N
                    {
                        int index = tok.indexOf("]"); //No I18N
                        tok = tok.substring(index+1).trim();
                    }
                    // A line with more tokens than netInterAttrbs has entries throws here. The
                    // outer catch then ends the loop, returning the adapters built from earlier
                    // lines.
                    hm.put(netInterAttrbs[count++], tok);
                }
                results.add(hm);
            }
            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        return results;
    }
    
    /**
     * Parses the Solaris interface lines returned by
     * HostAttrbOutputParser.parseNetworkInterfaceOutput, split on whitespace.
     * 
     * @param ifconfigList
     * @return
     */
    private ArrayList<HashMap<String, String>> parseSunNetAdapInfo(Vector<String> ifconfigList)
    {
        // Starts empty so that a failing parseNetworkInterfaceOutput call leaves an empty result
        // list.
        Map<String, String> sunInterfaceOutput = new HashMap<String, String>();
        try
        {
        	sunInterfaceOutput = HostAttrbOutputParser.parseNetworkInterfaceOutput(ifconfigList);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

        // Result order follows the iteration order of the map returned by
        // parseNetworkInterfaceOutput.
        for(Map.Entry<String, String> entry : sunInterfaceOutput.entrySet())
        {
        	try
            {
                String line = entry.getValue();
                // Tokens are taken by fixed position: 0 fills slot 0, 3 fills slot 1, 1 fills slot
                // 2, 13 fills slot 3, 14 fills slot 4 and 10 fills slot 6. Slots 5 and 7 are never
                // set here.
                String[] values = line.trim().split("\\s+");
                HashMap<String, String> inner = null;
                // A line with fewer than 15 tokens throws before add, so that adapter is skipped
                // while the others are still processed.
                try
                {
                    inner = new HashMap<String, String>();
                    inner.put(netInterAttrbs[0], values[0]);
                    inner.put(netInterAttrbs[1], values[3]);
                    inner.put(netInterAttrbs[2], values[1]);
                    inner.put(netInterAttrbs[3], values[13]);
                    inner.put(netInterAttrbs[4], values[14]);
                    inner.put(netInterAttrbs[6], values[10]);

                    results.add(inner);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }                
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        AMLog.serverOut("parseSunNetAdapInfo -->output " + results.toString());
        return results;
    }

    /**
     * <p> If the ifconfig -a output is not delimited using space, splitting on whitespace
     * can cause issues. 
     * Eg : net0: flags=201000802<BROADCAST,MULTICAST,IPv4,NOCAPAB,NOFAILOVER> mtu 1500 index 4
     * the above output with single and multiple whitespaces gives different splitting results.</p>
     * 
     * <p> Hence, processing this line using indexOf.</p>
     * 
     * @param ifconfigList
     * @return
     */
    private ArrayList<HashMap<String, String>> parseLinuxNetAdapInfo(Vector<String> ifconfigList)
    {
    	ArrayList<HashMap<String, String>> results = null;
        try
        {
        	// Holder strings are reused across lines, but each value goes into the map only right
        	// where it is parsed, so a value from an earlier adapter is never stored.
        	String strAdapterName = "-";        	//No I18N
        	String strAdapterType = "-";        	//No I18N
        	String strIPAddr = "-";       			//No I18N
        	String strMacAddr = "-";        		//No I18N
        	String strBCastAddr = "-";        		//No I18N
         	String strMTU = "-";        			//No I18N
            String strStatus = "-";        			//No I18N
        	        	 
            results = new ArrayList<HashMap<String, String>>();
            // These flags carry over from a header line to the indented lines after it, which are
            // skipped while either is set. isVirtualIntface is only set in the older layout.
            boolean isVirtualIntface = false;
        	boolean isLoopbackIntface = false;
        	HashMap<String, String> inner = null;
           	
        	//to check ifconfig -a output and identify whether mtu info is available
            boolean isOldFormat = ifconfigList.get(0).trim().indexOf("mtu") < 0; //No I18N
            for(int i=0 ; i < ifconfigList.size() ;i++)
            {
                String strLine = ifconfigList.get(i);
            	
                if(isOldFormat)
                {
            	// Lines not starting with a space are adapter headers; indented lines belong to
            	// the last header.
            	if(!strLine.startsWith(" ")) //main line  //No I18N
            		{
            		// Any header starting with "lo" counts as loopback and creates no map.
            		if(strLine.startsWith("lo"))
            		{
            			isLoopbackIntface = true;            			
            		}
            		else
            		{
            			isLoopbackIntface = false;
            			strLine = strLine.trim();
						// A blank line reaches this branch because it does not start with a space;
						// it is skipped.
						if (strLine.length() == 0) {							
							continue;
						}
            			
            			int index = strLine.indexOf(" "); //No I18N
            			strAdapterName = strLine.substring(0, index).trim();
            			
                		// A colon in the name marks an alias such as eth0:1. It gets no map, and
                		// its detail lines are skipped.
                		if(strAdapterName.indexOf(":") > 0)
                		{
                			isVirtualIntface = true;
                		}
                		else
                		{
                			isVirtualIntface = false;
                        	
                            inner = new HashMap<String, String>();
                            results.add(inner);
                    		inner.put(netInterAttrbs[0], strAdapterName);
                            
                            // Example header "eth0  Link encap:Ethernet  HWaddr X": the rest after
                            // the name is "Link encap:Ethernet  HWaddr X". The type is the text
                            // after the first colon up to the next space, "Ethernet", and the MAC
                            // is the last token, "X".
                            strLine = strLine.substring(index + 1).trim();                		
                    		//
                    		//Remove the initial part
                    		//
                			index = strLine.indexOf(":"); //No I18N
                			int endIdx = strLine.indexOf(" ", index); //No I18N
                    		strAdapterType = strLine.substring(index + 1 ,endIdx);
                    		//
                    		//To extract MAC address
                    		//
                    		inner.put(netInterAttrbs[3], strAdapterType);
                    		
                    		index = strLine.lastIndexOf(" "); //No I18N
                    		strMacAddr = strLine.substring(index + 1).trim();
                    		inner.put(netInterAttrbs[4], strMacAddr);
                    		
                    		// Defaults for fields the indented lines may fill; netInterAttrbs[5]
                    		// is never filled in this layout.
                    		inner.put(netInterAttrbs[1], hyphen);
                    		inner.put(netInterAttrbs[2], hyphen);
                    		inner.put(netInterAttrbs[5], hyphen);
                    		inner.put(netInterAttrbs[6], hyphen);
                    		inner.put(netInterAttrbs[7], hyphen);
                		}
                		}
                	}
                	else //Sub line with IP address, broadcast address, status and MTU
                	{
						// For loopback interface, no IP Address
                		if(isVirtualIntface || isLoopbackIntface)
                		{
                			continue;
                		}
						strLine = strLine.trim();
						if (strLine.length() == 0) {							
							continue;
						}

                		// For "inet addr:A  Bcast:B  Mask:M" the IP is the text between the first
                		// colon and the next space (A), and the same cut on the remainder gives
                		// the broadcast (B). If no space follows a value, substring throws and the
                		// whole parse ends with the adapters gathered so far.
                		if(strLine.startsWith("inet addr:")){  //No I18N
                			//
                			//To Get IP Address
                			//
                			int beginIndex = strLine.indexOf(":"); //No I18N
                			int endIndex = strLine.indexOf(" ", beginIndex); //No I18N
                			strIPAddr = strLine.substring(beginIndex + 1, endIndex);
                			if(inner != null)
                			{
                    			inner.put(netInterAttrbs[1], strIPAddr);
                			}
                			                			
                    		//
                    		//To Get Broadcast Address
                    		//
                			strLine = strLine.substring(endIndex + 1).trim();
                			beginIndex = strLine.indexOf(":"); //No I18N
                			endIndex = strLine.indexOf(" ", beginIndex); //No I18N
                			strBCastAddr = strLine.substring(beginIndex + 1, endIndex);
                			if(inner != null)
                			{
                    			inner.put(netInterAttrbs[7], strBCastAddr);
                			}
                			
                		}
                		else if(strLine.startsWith("UP")){ //No I18N
                			
                            // Scans flag tokens: RUNNING sets the status to "running", and
                            // "MTU:1500" sets the MTU to "1500". Without RUNNING the status stays
                            // the hyphen default.
                            StringTokenizer st = new StringTokenizer(strLine," ");             //No I18N 
                            
                            while (st.hasMoreTokens()){
                            	String tok = st.nextToken();
                            	if(tok.equals("RUNNING")){      //No I18N
                            		strStatus = tok.toLowerCase();
                                	if(inner != null)
                                	{
                                		inner.put(netInterAttrbs[6], strStatus);
                                	}
                            	}
                            	else if(tok.startsWith("MTU:"))                           //No I18N
                            	{                            		
                        			int idx = tok.indexOf(":"); //No I18N
                        			strMTU = tok.substring(idx + 1,tok.length());
                        			if(inner != null)
                                	{
                            			inner.put(netInterAttrbs[2], strMTU);
                                	}
                            	}
                            }

                		}
                		
                	}

                }
            else //Format of ifconfig -a is in the recent version
            {
            	if(!strLine.startsWith(" ")) //Main Loop  //No I18N
            	{
            		if(strLine.startsWith("lo"))
            		{
            			isLoopbackIntface = true;            			
            		}
            		else
            		{
            			isLoopbackIntface = false;
            			strLine = strLine.trim();
						if (strLine.length() == 0) {							
							continue;
						}
            			
            			int index = strLine.indexOf(" "); //No I18N
            			// The name is the first space-delimited word cut at its first colon, so
            			// "eth0:" and an alias "eth0:1:" both become "eth0", each with its own
            			// map.
            			strAdapterName = strLine.substring(0, index).trim();
            			
                		if(strAdapterName.indexOf(":") > 0)
                		{
                    		strAdapterName = strLine.substring(0, strAdapterName.indexOf(":")).trim();
                		}
                        inner = new HashMap<String, String>();
                        results.add(inner);
                		inner.put(netInterAttrbs[0], strAdapterName);
                	    //
                		//get Status
                		//
                		if(strLine.indexOf("<") > 0 && strLine.indexOf(",")  > strLine.indexOf("<"))
                		{
                			strStatus = strLine.substring(strLine.indexOf("<")+1,strLine.indexOf(","));            			  
                    		inner.put(netInterAttrbs[6], strStatus);
                		}

                		//
                		//get MTU
                		//
                		if(strLine.indexOf("mtu ") > 0)
                		{
                			strMTU = strLine.substring(strLine.indexOf("mtu ")+ "mtu ".length());
                    		inner.put(netInterAttrbs[2], strMTU);
                		}
                		// IP, broadcast, MAC and type start as the hyphen default and may be
                		// replaced by later indented lines.
                		inner.put(netInterAttrbs[1], hyphen);
                		inner.put(netInterAttrbs[7], hyphen);
                		inner.put(netInterAttrbs[4], hyphen);
                		inner.put(netInterAttrbs[3], hyphen);
                	}
            	}
            	else 
            	{
					// Detail lines under a loopback header are skipped.
					if(isLoopbackIntface)
					{
            			continue;
            		}
					// "inet6" lines lack "inet " and are ignored. For "inet A  netmask N
					// broadcast B" the IP is the word after "inet " (A), and the broadcast is the
					// rest of the line after "broadcast " (B).
					if(strLine.indexOf("inet ") > 0) //No I18N
					{
						strIPAddr = strLine.substring(strLine.indexOf("inet ")+ "inet ".length(),strLine.indexOf(" ",strLine.indexOf("inet ")+ "inet ".length()));
            			inner.put(netInterAttrbs[1], strIPAddr);
            			
            		    //
                		//To Get Broadcast Address
                		//
            			if(strLine.indexOf("broadcast ") > 0) //No I18N
            			{
            				strBCastAddr = strLine.substring(strLine.indexOf("broadcast ")+ "broadcast ".length());
                			inner.put(netInterAttrbs[7], strBCastAddr);
            			}
					}
					else if(strLine.indexOf("ether ") > 0)								//No I18N
					{
						// For "ether X  txqueuelen 1000  (Ethernet)" the MAC is the word after
						// "ether " and the type is the text in the first parentheses, "Ethernet".
						strMacAddr = strLine.substring(strLine.indexOf("ether ")+ "ether ".length(),strLine.indexOf(" ",strLine.indexOf("ether ")+ "ether ".length()));
                		inner.put(netInterAttrbs[4], strMacAddr);
                		if(strLine.indexOf("(") > 0 && strLine.indexOf(")")  > strLine.indexOf("("))
                		{
                			strAdapterType = strLine.substring(strLine.indexOf("(")+1,strLine.indexOf(")"));            			  
                			inner.put(netInterAttrbs[3], strAdapterType);
                		}
					}
            	}               
            }
        }
            }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return results;
    }
    
    /**
     * Empty entry point; it does nothing.
     */
    public static void main(String[] args){

    }


}
