/*
 * Builds trap parser definitions from the traps defined in up to two MIB modules given on the
 * command line and writes them to a parsers file. main reads the options, loads the modules, turns
 * each defined trap into a TrapParser through createParser and gathers them in the static
 * trapParsers vector. saveParsers then turns that vector into text and hands the bytes to
 * saveFile, so it must run only after all traps have been collected. The process ends with
 * System.exit(0) whether or not a file was written.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.mibs.MibTrap;
import com.adventnet.snmp.snmp2.SnmpAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class MibToTrapParsers
{
   /**
    * Shared by main, which fills it, and saveParsers, which reads it; nothing here ever clears it.
    */
   static Vector trapParsers =new Vector();

   public static void main(String args[])
   {
      final String USAGE =
         "MibToTrapParsers [-d] [-m MIB_file] [-m2 Second_MIB_file] [-f Parsers_file]";

      final String OPTS[] =
         { "-d", "-m", "-m2", "-f" };

      // Initial values of options:
      String optVal[] =
         { "None", null, null, null };
      // "-d" is a plain flag, and every other option takes the next argument; an option given last
      // with no value is ignored. For example, {"-m","a.mib","-f"} sets optVal[1] to "a.mib" and
      // leaves optVal[3] null, so "parsers_file" is used.
      for(int i=0;i<args.length;i++)
      {
         if(args[i].equals(OPTS[0]))
            optVal[0] = "Set";
         else
            for(int j=1;j<OPTS.length;j++)
               if(args[i].equals(OPTS[j]) && i+1<args.length)
               {
                  // The pre-increment consumes the value so it is not scanned again as an option,
                  // and break stops the match against the other options.
                  optVal[j] = args[++i];
                  break;
               }
      }

      // Setup SnmpAPI:
      SnmpAPI api =new SnmpAPI();
      MibOperations mops =new MibOperations();

      // Log SNMP messages if requested:
      if(optVal[0].equals("Set"))
         api.setDebug(true);

      // Set parsers file to use (default=parsers_file)
      String parsersFile="parsers_file";
      if(optVal[3]!=null)
         parsersFile = optVal[3];

      // Parse MIB files and save to file:
      MibModule mod1 = null;
      MibModule mod2 = null;
      if(optVal[1]!=null || optVal[2]!=null)
	  {	
         // Both loads share one try block, so if the first module fails to load, the second is not
         // attempted and mod1 stays null.
         try
	     {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Loading MIB files: ")+optVal[1]+" "+optVal[2],1);
            if(optVal[1]!=null)
                mod1 =mops.loadMibModule(optVal[1]);
            if(optVal[2]!=null)
                mod2 =mops.loadMibModule(optVal[2]);
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Done."),1);
  	     }
  	     catch(MibException mex)
	     {
   	  	  NmsLogMgr.EVENTERR.fail(mex.toString(), null);
	     }
	     catch(IOException e)
    	 {
            NmsLogMgr.EVENTERR.fail(e.toString(),null);
	     }
	  }

     // createParser returns null only for a null trap, so in practice every enumerated trap adds
     // one parser.
     if(mod1!=null)
     {
      Enumeration traps = mod1.getDefinedTraps();
      if (traps.hasMoreElements())
      {
         while(traps.hasMoreElements()){
            MibTrap mt = (MibTrap)traps.nextElement();
            TrapParser trapParser = createParser(mt.getName(), mt);
            if (trapParser!=null) {
               trapParsers.addElement( trapParser );
            }
         }
      }
     }

     if(mod2!=null)
     {
      Enumeration traps = mod2.getDefinedTraps();
      if (traps.hasMoreElements())
      {
         while(traps.hasMoreElements()){
            MibTrap mt = (MibTrap)traps.nextElement();
            TrapParser trapParser = createParser(mt.getName(), mt);
            if (trapParser!=null)
		   {
               trapParsers.addElement( trapParser );
   		   }
         }
      }
     }
     // With no parsers the file is not written and a failure is logged instead.
     if (trapParsers.size()>0)

         saveParsers(parsersFile);
     else
         NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("No traps parsed."),null);
     System.exit(0);
   }
   
   /**
    * Defaults to generic type 6 (enterprise-specific, per SNMPv1) and specific type 0. Traps under
    * the snmp group, given as "snmp", "11" or ".1.3.6.1.2.1.11", put their value into the generic
    * type; all others put it into the specific type. For example, a trap with value 3 under snmp
    * gives GT=3 and ST=0, and under any other enterprise it gives GT=6 and ST=3.
    */
   static TrapParser createParser(String name, MibTrap mt) {
      if (mt==null) return null;

      TrapParser trapParser = new TrapParser();
      trapParser.setTrapParserName(name);
      // The enterprise OID object is preferred, and its string form is used only when that object
      // is null.
      if(mt.getEnterprise()!=null)
          trapParser.setEnterprise(mt.getEnterprise().toString());
      else
          trapParser.setEnterprise(mt.getEnterpriseString());
      trapParser.setGT(6);
      trapParser.setST(0);

      if (trapParser.getEnterprise()!=null)
      {
          if (trapParser.getEnterprise().equals("snmp") || trapParser.getEnterprise().equals("11") || trapParser.getEnterprise().equals(".1.3.6.1.2.1.11"))
               trapParser.setGT(mt.getValue());
          else
               trapParser.setST(mt.getValue());
      }
      // The description with a trailing "  $*" appended is what parseTrapDefn turns into the text
      // definition vector.
      String bStr = mt.getDescription()+"  $*";
      Vector textDefnVector = TrapParser.parseTrapDefn(bStr);
      trapParser.setTextDefnVector(textDefnVector);
      return trapParser;
   }

   /**
    * Writes a header comment, then one brace-wrapped Properties block for each parser, in vector
    * order.
    */
   static void saveParsers(String parsersFile)
   {
      StringBuffer buff  = new StringBuffer();
      buff.append(new StringBuffer().append( "#\n#@(#)").append(parsersFile).append(
            "\n#\n").toString());
      buff.append(new StringBuffer().append(
            "# This file was generated by ").append(
            CommonUtilCarrier.getInstance().GetString("AdventNet")).append(" NetAlerts.\n#\n\n").toString());

      for(Enumeration parserEnum=trapParsers.elements();parserEnum.hasMoreElements();)
      {
         Properties props=((TrapParser)parserEnum.nextElement()).getProperties();
         ByteArrayOutputStream bout=new ByteArrayOutputStream();
         // Properties.save writes a comment line for the empty header and a date line before the
         // entries, and both end up inside the braces.
         props.save(bout,"");
         buff.append( new StringBuffer().append( "{\n").append( bout.toString()).append(
               "}\n\n").toString());
      }

      // getBytes uses the platform default charset.
      saveFile(parsersFile,buff.toString().getBytes());
   }
   
   /**
    * The path is PureUtils.rootDir concatenated directly with fname, with no separator inserted.
    * Returns true only when the write succeeds.
    */
   static boolean saveFile(String fname,byte[] buff)
   {
      NmsLogMgr.EVENTUSER.log(new StringBuffer().append(NmsUtil.GetString("Saving parsers file:")).append(fname).toString(),1);
      File f=new File(new StringBuffer().append(PureUtils.rootDir).append(fname).toString());
      // Only logs; the write below is still attempted, and its IOException then leads to false.
      if(f.exists() && !f.canWrite())
      {
         NmsLogMgr.EVENTERR.fail(new StringBuffer().append(
            NmsUtil.GetString("Cannot open file for writing:")).append(
            fname).toString() ,null);
      }
      try
      {
          FileOutputStream fos=new FileOutputStream(f);
          fos.write(buff);
          fos.close();
          return true;
      }
      catch(IOException e)
      {
          NmsLogMgr.EVENTERR.fail(new StringBuffer().append(
             NmsUtil.GetString("Error writing to:")).append(
         fname).toString() + ":" + e,null);
         return false;
      }
   }
}
