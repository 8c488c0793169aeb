package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Builds report sheets with Apache POI's HSSF model. Each method adds one sheet to the workbook it
 * is given and reads all of its data from loosely typed map entries.
 */
public class GenerateExcel{

    /**
     * Adds the capacity planning sheet. Rows 5 and 6 hold the run date, the period and the
     * optional labels, row 9 holds the table header, and data rows start at row 11. Any exception
     * is printed and swallowed, so the workbook keeps a partly filled sheet with no footer.
     */
    public void capacityPlanningReport(HSSFWorkbook wb, Map map){
        try{
            ArrayList attributeids = (ArrayList)map.get("attrids");
            Boolean parentHostPresent=(Boolean)map.get("parentHostPresent");
			String resourceType=(String)map.get("resourcetypename");
            String categoryTitle=(String)map.get("categoryTitle");
            Properties reportProps   = (Properties)map.get("reportprops");
            Properties attrNames    = (Properties) map.get("attrnames");
            LinkedHashMap<String,Properties> resultMap   = (LinkedHashMap)map.get("resultmap");
            String heading = (String)map.get("heading");
            int i =0;
            int j=0;
            int k=0;
            HashMap configurationMap =(HashMap)map.get("configurationMap");
            AMLog.debug(configurationMap+"==configurationMap in excel");
            String CapacityPlanning = FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
            HSSFSheet sheet = wb.createSheet(CapacityPlanning);
            addHeader(sheet,heading,(short)5);
            HSSFPrintSetup ps=sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short)1);
            ps.setFitWidth((short)1);
            sheet.setColumnWidth(1,(7000));
            sheet.setColumnWidth(2,(8000));
            sheet.setColumnWidth(3,(8000));
            SimpleDateFormat sdf1       = new SimpleDateFormat("dd-MM-yyyy");
            Date resultdate         = new Date();
            HSSFCellStyle style         = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            getTableSubHeader();
            HSSFCellStyle boldstyle=getBoldStyle();
            HSSFCellStyle backgroundstyle   = null;
            ArrayList distime               = (ArrayList)map.get("displaytime");
            // The date built above is replaced here, so "systime" must be present. A null date
            // makes format throw.
            resultdate                      = (Date)map.get("systime");
            String TimePeriod               = (String)map.get("period");

            HSSFRow timerow = sheet.createRow(5);
            HSSFCell cell41 = timerow.createCell(1);
            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell41.setCellStyle(boldstyle);
            HSSFCell cell42=timerow.createCell(2);
            cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
            cell42.setCellStyle(boldstyle);
            // The label row and the value row keep separate counters. They stay aligned only while
            // both check bRuleName, mgName and ruleName in the same order. ruleName comes last, so
            // neither counter is advanced after it.
            short cellCount0=3;//report-variable part
            String bRuleName=(String)map.get("bRuleName");
            if(bRuleName!=null){
                HSSFCell cell43=timerow.createCell(cellCount0);
                ++cellCount0;
                cell43.setCellValue(FormatUtil.getString("am.webclient.businesshour.title.text"));
                cell43.setCellStyle(boldstyle);
            }
            String mgName=(String)map.get("mgName");
            if(mgName!=null){
                HSSFCell cell44=timerow.createCell(cellCount0);
                ++cellCount0;
                cell44.setCellValue(FormatUtil.getString("am.webclient.monitorgroup"));
                cell44.setCellStyle(boldstyle);
            }
            String ruleName=(String)map.get("ruleDisplayName");
            if(ruleName!=null) {
                 HSSFCell cell44=timerow.createCell(cellCount0);
                cell44.setCellValue(FormatUtil.getString("am.webclient.maintenance.rulename"));
                cell44.setCellStyle(boldstyle);
            }

            HSSFRow valuerow = sheet.createRow(6);
            HSSFCell cell51 = valuerow.createCell(1);
            cell51.setCellValue(sdf1.format(resultdate));
            cell51.setCellStyle(getWhite());
            HSSFCell cell52=valuerow.createCell(2);
            cell52.setCellValue(TimePeriod);
            cell52.setCellStyle(getWhite());
            short cellCount = 3;//report-variable part
            if(bRuleName!=null){
                HSSFCell cell53=valuerow.createCell(cellCount);
                ++cellCount;
                cell53.setCellValue(bRuleName);
                cell53.setCellStyle(boldstyle);
            }
            if(mgName!=null){
                sheet.setColumnWidth(cellCount,8000);
                HSSFCell cell54=valuerow.createCell(cellCount);
                ++cellCount;
                cell54.setCellValue(mgName);
                cell54.setCellStyle(boldstyle);
            }
            if(ruleName!=null){
                sheet.setColumnWidth(cellCount,8000);
                HSSFCell cell55=valuerow.createCell(cellCount);
                cell55.setCellValue(ruleName);
                cell55.setCellStyle(boldstyle);
            }
            String monitorName =  FormatUtil.getString("am.reporttab.oversizedvm.heading.text");
            String hostname = FormatUtil.getString("am.reporttab.undersizedvm.hostname.text");
			// resourceType must be non-null. Both checks compare whole strings, so at most one of
			// them can match.
			if(resourceType.equalsIgnoreCase("Hyper-V Virtual Machine")){
                monitorName =  FormatUtil.getString("Virtual Machine");
                hostname = FormatUtil.getString("Hyper-V-Server");
			}
            if(resourceType.equalsIgnoreCase("Virtual Machine")){
                monitorName =  FormatUtil.getString("Virtual Machine");
                hostname = FormatUtil.getString("VMWARE Server");
            }
            if(resultMap!=null&&resultMap.size()>0){
            HSSFRow valuerow1 = sheet.createRow(9);
            HSSFCell cell81 = valuerow1.createCell(1);
            cell81.setCellValue(monitorName);
            cell81.setCellStyle(boldstyle);
            int cellPosition=2;
            // A missing "parentHostPresent" flag fails on unboxing, and the outer catch then ends
            // the sheet early.
            if(parentHostPresent){
            	HSSFCell cell82 = valuerow1.createCell(2);
                cell82.setCellValue(hostname);
                cell82.setCellStyle(boldstyle);
                cellPosition=3;
            }
           
            HSSFCell cell83 = valuerow1.createCell((short)cellPosition);
            cell83.setCellValue(categoryTitle);
            cell83.setCellStyle(boldstyle);
            // The header layout must match the data rows. With a host column the header is name 1,
            // host 2, category 3 and attributes from 4. Without it, the category is at 2 and
            // attributes start at 3. The data loop reaches the same indexes through j+m.
            int cellcount= cellPosition+1;
            String attId = "";
            String attrName1="";
            for(int k1=0;k1<attributeids.size();k1++)
            {
                attId = (String)attributeids.get(k1);
                attrName1 =  attrNames.getProperty(attId);
                HSSFCell cell15 = valuerow1.createCell((short)cellcount);
                cell15.setCellStyle(boldstyle);
                // These widths are only a starting point. Every data row resets the same columns
                // to 12000 or 16000, so the last row written decides the final width.
                sheet.setColumnWidth((short)cellcount,(6000));
                if(attrName1.length()>26){
                sheet.setColumnWidth((short)cellcount,(8000));
                }
                cellcount++;
                cell15.setCellValue(attrName1);

            }
            HSSFCell cell93 = valuerow1.createCell((short)cellcount);
            cell93.setCellStyle(boldstyle);
            cell93.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.notes"));
            Iterator it1 = resultMap.values().iterator();
            // Data rows begin at row 11, leaving row 10 empty. k advances for every entry, null
            // ones included, so a null entry leaves a blank row instead of shifting later rows up.
            i =11;
            k=0;

            j=0;
            int m=0;

            while(it1.hasNext())
            {

                Properties props=(Properties)it1.next();
                j      = 1;
                HSSFCell cellData1;
                HSSFCell cellDataAttribute1;
                int n  = 0;
                String value     = "";
		String cpuDetails="";
		String memDetails="";		
		String diskDetails="";
		if(props!=null)
                {
					String resName         = props.getProperty("ResourceName");
					String resourceID = props.getProperty("ResourceID");
					String ColorResID=props.getProperty("unicolor");
					String Hostname="";
					String status=FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
					// unicolor must be present. "red" marks the resource as undersized, and that
					// status goes in the column under the category title.
					if(ColorResID.equalsIgnoreCase("red"))
					{
					     status=FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
					}
                    HSSFRow valuerowTable = sheet.createRow((short)i+k);
                    cellData1 = valuerowTable.createCell((short)j);
                    cellData1.setCellValue(resName);
                    cellData1.setCellStyle(boldstyle);
					// m is the offset from column 1 and is post-incremented at each cell. After
					// the status cell it points at the first attribute column.
					m=1;
					if(parentHostPresent)
					{
						 Hostname = props.getProperty("HostName");
						HSSFCell cellData2 = valuerowTable.createCell((short)(j+m++));
						cellData2.setCellStyle(boldstyle);
						cellData2.setCellValue(Hostname);
					}
                    HSSFCell cellData3 = valuerowTable.createCell((short)(j+m++));
                    cellData3.setCellValue(status);
                    cellData3.setCellStyle(boldstyle);
                    for(n = 0;n<attributeids.size();n++)
                    {
						
						cpuDetails="";
						memDetails="";
                 		diskDetails="";
                        String attid     = (String)attributeids.get(n);
                        String cond      = "";
						HashMap innerMap=null;
                        String unit     = "";
						 value     =props.getProperty(attid+"_value");					
						 unit    =attrNames.getProperty(attid+"_units");
                        cond    =reportProps.getProperty(attid+"conditionalexpression");
						String attrName =    attrNames.getProperty(attid);
						// The base text formats value, attribute name, condition and unit into one
						// message. Configuration details are appended only when configurationMap
						// and resourceID both exist, and then the map must hold an entry for this
						// resourceID.
						StringBuilder rowValueBuilder = new StringBuilder(FormatUtil.getString("am.reporttab.capacityplanning.attributevalue",new String[]{value,attrName,cond,unit}));
						if(configurationMap!=null&&resourceID!=null){
							innerMap=(HashMap)configurationMap.get(resourceID);
							// Attribute "1" gets the processor count and speed, "2" the total
							// memory and "3" the disk size. Any value equal to "unknown", ignoring
							// case, is left out.
							if(attid.equals("1")&&innerMap.get("size")!=null){							
								String size=(String)innerMap.get("size");
								
								if(!size.equalsIgnoreCase("unknown"))
									cpuDetails=FormatUtil.getString("am.capacityplanning.configdata.processors")+" "+innerMap.get("size")+" ";
							}
							if(attid.equals("1")&&innerMap.get("speed")!=null){
								String speed=(String)innerMap.get("speed");
								
								if(!speed.equalsIgnoreCase("unknown")){
									if(!cpuDetails.equals(""))
										cpuDetails+=FormatUtil.getString("am.capacityplanning.configdata.speed")+" "+innerMap.get("speed")+" "+FormatUtil.getString("MHz");
									else
										cpuDetails+=","+FormatUtil.getString("am.capacityplanning.configdata.speed")+" "+innerMap.get("speed")+" "+FormatUtil.getString("MHz");
								}
							}
							if(attid.equals("1"))
								rowValueBuilder.append(" ").append(cpuDetails);	
							if(attid.equals("2")&&innerMap.get("memory")!=null)
							{
							    String memory=(String)innerMap.get("memory");
								if(!memory.equalsIgnoreCase("unknown")){
							    memDetails=FormatUtil.getString("am.capacityplanning.configdata.total.physical.memory")+" "+innerMap.get("memory")+" "+FormatUtil.getString("MB");
								rowValueBuilder.append(" ").append(memDetails);
								}
							}							
							if(attid.equals("3")&&innerMap.get("disk")!=null)
							{
								String diskSize=(String)innerMap.get("disk");
								if(!"unknown".equalsIgnoreCase(diskSize)){//Do not display for unknown disk size
	                                diskDetails=FormatUtil.getString("am.capacityplanning.configdata.totaldisksize")+" "+diskSize+" "+FormatUtil.getString("MB");
								    rowValueBuilder.append(" ").append(diskDetails);
								}
                                // The affected-disk text is added only for attribute "3", and only
                                // when configuration data was found for the resource.
                                if(props.containsKey("affectedDiskText")){//append for disk
									rowValueBuilder.append(" ").append(props.get("affectedDiskText")).append(" ").append(categoryTitle);
								}
							}
						}
                        cellDataAttribute1 = valuerowTable.createCell((short)(j+m++));
						value=rowValueBuilder.toString();
						sheet.setColumnWidth((short)(j+(m-1)),(12000));
						// For example, a 50-character text widens the column to 16000, while 45
						// characters or fewer keeps it at 12000.
						if(rowValueBuilder.length()>45){
                        sheet.setColumnWidth((short)(j+(m-1)),(16000));
                        }
                        cellDataAttribute1.setCellValue(value);         
                        cellDataAttribute1.setCellStyle(boldstyle);
                    }
					String comment="";
                    HSSFCell cellDataAttribute = valuerowTable.createCell((short)((j+m++)));
                    // Every row must carry a "comment" property, though it may be empty. A missing
                    // one throws and ends the sheet. Non-empty comments are written inside double
                    // quotes.
                    comment = props.getProperty("comment");
                    sheet.setColumnWidth((short)(j+(m-1)),(12000));
					if(comment.length()>45){
						sheet.setColumnWidth((short)(j+(m-1)),(16000));
					}
                    if(!comment.equalsIgnoreCase("")){
						cellDataAttribute.setCellValue("\""+comment+"\"");         
					}else{
						cellDataAttribute.setCellValue("");
					}
                    cellDataAttribute.setCellStyle(boldstyle);
                }
				k++;	
            }
            } else{
                // With no results, only a no-data message is written at row 9, in column 1 widened
                // to fit it.
                sheet.setColumnWidth((short)(1),(25000));
                HSSFRow valuerow1 = sheet.createRow(9);
                HSSFCell cell81 = valuerow1.createCell(1);
                cell81.setCellValue(FormatUtil.getString("customreport.nodata.time"));
                cell81.setCellStyle(boldstyle);
            }
            addFooter(sheet);
      }catch(Exception ex){
          ex.printStackTrace();
      }
    }

    /**
     * Adds the availability trend sheet. It has 14 columns, period labels in row 8, display times
     * in row 9, and one row per "HAI" entry starting at row 12. Exceptions are printed and
     * swallowed, leaving a partial sheet with no footer.
     */
    public void availabilityTrendReport(HSSFWorkbook wb, Map map){
        try{
            String heading = (String)map.get("heading");
            int i          = 0;
            int j          = 0;
            int k          = 0;
            int g =0;
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filename.availabilitytrend.text"));
            addHeader(sheet,heading,(short)14);
            HSSFPrintSetup ps=sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short)1);
            ps.setFitWidth((short)1);
//excel width starts here
            sheet.setColumnWidth(1,(9000));
            sheet.setColumnWidth(2,(4000));
            sheet.setColumnWidth(3,(4000));
            sheet.setColumnWidth(4,(4000));
            sheet.setColumnWidth(5,(4000));
            sheet.setColumnWidth(6,(4000));
            sheet.setColumnWidth(7,(4000));
            sheet.setColumnWidth(8,(4000));
            sheet.setColumnWidth(9,(4000));
            sheet.setColumnWidth(10,(4000));
            sheet.setColumnWidth(11,(4000));
            sheet.setColumnWidth(12,(4000));
            sheet.setColumnWidth(13,(4000));
            sheet.setColumnWidth(14,(4000));
            SimpleDateFormat sdf        = new SimpleDateFormat("dd-MM-yy,HH:mm");
            Date resultdate         = new Date();
            HSSFCellStyle style         = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            getTableSubHeader();
            HSSFCellStyle boldstyle=getBoldStyle();
            HSSFCellStyle backgroundstyle   = null;
            List alldata                    = (List)map.get("data");
            ArrayList distime               = (ArrayList)map.get("displaytime");
            // "data" must be non-null. Each entry is a list with the name at index 2, the type at
            // index 3 and, at index 4, a map of values keyed by period number.
            int alldatasize                 = alldata.size();
            String TimePeriod               = (String)map.get("time");
            String Bname                    = (String)map.get("Bname");
            HSSFRow timerow = sheet.createRow(4);//setting up period details
            HSSFCell cell41 = timerow.createCell(2);
            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
            cell41.setCellStyle(boldstyle);
            HSSFCell cell42=timerow.createCell(3);
            cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell42.setCellStyle(boldstyle);
            // A Bname of "oni" suppresses the business hours label and value. Comparing from the
            // literal side keeps a null Bname from throwing, and a null Bname still gets the
            // column.
            if(!("oni").equals(Bname)){
                HSSFCell cell412 = timerow.createCell(5);
                cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                cell412.setCellStyle(boldstyle);
            }
            HSSFRow valuerow = sheet.createRow(5);
            HSSFCell cell51 = valuerow.createCell(2);
            cell51.setCellValue(TimePeriod);
            cell51.setCellStyle(getWhite());
            HSSFCell cell52=valuerow.createCell(3);
            cell52.setCellValue(sdf.format(resultdate));
            cell52.setCellStyle(getWhite());
            if(!("oni").equals(Bname)){
                HSSFCell cell422 = valuerow.createCell(5);
                cell422.setCellValue(Bname);
                cell422.setCellStyle(boldstyle);
            }

            HSSFRow row = sheet.createRow(8);//setting up period value headers
            CreateCell(sheet,row,(short)1,FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
            CreateCell(sheet,row,(short)2,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"12"}),style);
            CreateCell(sheet,row,(short)3,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"11"}), style);
            CreateCell(sheet,row,(short)4,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"10"}), style);
            CreateCell(sheet,row,(short)5,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"9"}), style);
            CreateCell(sheet,row,(short)6,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"8"}), style);
            CreateCell(sheet,row,(short)7,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"7"}), style);
            CreateCell(sheet,row,(short)8,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"6"}), style);
            CreateCell(sheet,row,(short)9,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"5"}), style);
            CreateCell(sheet,row,(short)10,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"4"}), style);
            CreateCell(sheet,row,(short)11,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"3"}), style);
            CreateCell(sheet,row,(short)12,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"2"}), style);
            CreateCell(sheet,row,(short)13,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"1"}), style);
            CreateCell(sheet,row,(short)14,FormatUtil.getString("am.webclient.common.current.text"), style);

            HSSFRow distimerow = sheet.createRow(9);//setting up display time headers
            CreateCell(sheet,distimerow,(short)1,FormatUtil.getString("Time Periods"), boldstyle);
            // distime needs at least 13 entries. Index 12 goes to column 2 and index 0 goes to
            // column 14, the current column.
            for(i=12,j=2;i>=0;i--,j++){
                String timetodisplay=distime.get(i).toString();
                CreateCell(sheet,distimerow,(short)j,timetodisplay,getWhite());
            }

            // Rows 10 and 11 are filled with empty header-styled cells across columns 1 to 14.
            HSSFRow row10 = sheet.createRow(10);
            for(int j1=1;j1<15;++j1){
                CreateCell(sheet, row10, (short)j1, "", style);
            }
            HSSFRow row11 = sheet.createRow(11);
            for(int j1=1;j1<15;++j1){
                CreateCell(sheet, row11, (short)j1, "", style);
            }
            // k is raised before each write, so the first "HAI" entry lands on row 12. Entries of
            // other types get no row at all.
            k=11;//starting the loop
            for(g=0;g<alldatasize;++g){

                ArrayList a1=(ArrayList)alldata.get(g);
                String mgname = a1.get(2).toString();
                String type = a1.get(3).toString();
                HashMap data= (HashMap)a1.get(4);
                if(("HAI").equals(type)){
                    k++;
                    backgroundstyle = getGray40();
                }else if(("SUBGROUP").equals(type)){
                    backgroundstyle = getGray25();
                }else{
                    backgroundstyle = getWhite();
                }
                backgroundstyle = getWhite();
                if(("HAI").equals(type)){
                    HSSFRow row1 = sheet.createRow((short)k);
                    CreateCell(sheet, row1, (short)1, mgname, backgroundstyle);//display name
                    
                    int j1;
                    // Column j1 reads key 15 minus j1, so column 2 takes "13" and column 14 takes
                    // "1". Every key from "1" to "13" must exist, or toString throws.
                    for(j=12,j1=2;j>=0;j--,j1++){
                        int key = j+1;
                        String keyName="" + key;
                        String uptime=data.get(keyName).toString();
                        // "NA" is kept as text. Anything else must parse as a float, otherwise the
                        // exception ends the sheet.
                        if(("NA").equals(uptime)){
                            CreateCell(sheet, row1, (short)j1, uptime ,backgroundstyle);

                        }else{
                            CreateFloatCell(sheet, row1,(short)j1,Float.parseFloat(uptime), backgroundstyle);
                        }
                    }
                } 
            }
            addFooter(sheet);
      }catch(Exception ex){
          ex.printStackTrace();
      }
    }
}
