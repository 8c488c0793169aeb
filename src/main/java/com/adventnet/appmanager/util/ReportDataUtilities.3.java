package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ReportDataUtilities
{
   
   // to return attributes for windows  
   public static Map getAttributesForWindows(String restype, List ids){
	  
       Map Data = new HashMap();
       try{
         Map windowsData = getAttributesForResourcetype(restype,ids);
         Map firstlevelmap = (Map)windowsData.get("Firstlevel");
         Map SecondLevelMap = (Map) windowsData.get("secondlevel");
         List Resourceids = (List) windowsData.get("ResourceIds");
         Data.put("Firstlevel",groupResourceidForWindows(firstlevelmap));
         Data.put("secondlevel",groupResourceidForWindows(SecondLevelMap));
         Data.put("ResourceIds",Resourceids);
         // This repeats the grouping already stored under secondlevel, and the loop below reads
         // this copy.
         Map groupedSecondLevel = groupResourceidForWindows(SecondLevelMap);
         Map parentMapping = (Map) windowsData.get("parentMapping");
		 Map resourceTypeToIds =new HashMap();
		 Map parentIdLists = new HashMap();
         Collection groupKeys = groupedSecondLevel.keySet();
         Iterator groupKeyIterator = groupKeys.iterator();
         for(;groupKeyIterator.hasNext();){
           String key = groupKeyIterator.next().toString();
           List entries = (List) groupedSecondLevel.get(key);
           List entry = null;
           for(int i=0; i< entries.size(); i++){
             entry = (List)entries.get(i);
             // Each entry is read as a list whose index 0 is the attribute id and index 1 is the
             // resource type.
             String resourcetype = entry.get(1).toString(); 
             String Aid = entry.get(0).toString(); 
             if(!resourceTypeToIds.containsKey(resourcetype)){
               resourceTypeToIds.put(resourcetype,Aid);
             }else{
               String combined = resourceTypeToIds.get(resourcetype).toString();
                   // Ids for one resource type are joined with "@", for example "701@702@703", and
                   // split apart again below.
                   combined = combined+"@"+Aid;
                 resourceTypeToIds.put(resourcetype,combined);
             }
           }
         }
         Collection parentKeys =  parentMapping.keySet();
         Iterator parentKeyIterator = parentKeys.iterator();
         for(;parentKeyIterator.hasNext();){
           List idsForParent = new ArrayList();
           String parentKey = parentKeyIterator.next().toString();
           // Every parentMapping key must also appear as a resource type in the grouped second
           // level. If one does not, get returns null, toString throws, and the rest of the map is
           // lost.
           String mappedIds = resourceTypeToIds.get(parentKey).toString();
           if(!parentIdLists.containsKey(parentKey)){
             // The check uses > 0 and not >= 0, because a joined string never starts with "@". A
             // single id falls to the else branch without splitting.
             if(mappedIds.indexOf("@")>0){
               String[] parts = mappedIds.split("@");
               for(int j=0; j<parts.length; j++){
                 idsForParent.add(parts[j]);
               }
             }
             else
                 idsForParent.add(mappedIds);
              parentIdLists.put(parentKey,idsForParent);
           }
         }
         Data.put("parentMapping",parentIdLists);
       }catch(Exception ex){
         ex.printStackTrace();
       }
       return Data;
    }
   

   public static String returnDailyCondtionForBHours(long[]dailyRptTimestamp, Hashtable bHourDetail ){
   		String durationValue="1";
		String dailyRptCondition="";
		ArrayList blist= new ArrayList();
		Hashtable time_stamps = null;
		String whereOrCondition="or";
		String bhr_condition="";
		
		// Index 2 is only tested for being positive, and durationValue is never used in the query;
		// the condition always filters DURATION=1 whatever index 2 holds.
		if(dailyRptTimestamp[2]>0)
			durationValue= "2";
		
		
		// Indexes 0 and 1 are taken as the report start and end, so the array needs at least three
		// elements or the index 2 check throws first.
		blist = SegmentReportUtil.getBizHourTimeStamps(dailyRptTimestamp[0], dailyRptTimestamp[1], bHourDetail);
		AMLog.debug(" blist report for"+blist+"=="+"Duration"+ durationValue);
		if((blist!=null) && (blist.size()>0)){
			for(int i=0; i<blist.size(); i++){
				time_stamps=(Hashtable)blist.get(i);
				// The length check tells the first window from later ones, so only windows after
				// the first get the "or" joiner.
				if((bhr_condition!=null) && (bhr_condition.length()>1)){
					// Each window is open at the start and closed at the end, so a row stamped
					// exactly on a boundary falls into the earlier window only.
					bhr_condition=bhr_condition+ " "+whereOrCondition+" (arch1.ARCHIVEDTIME > "+(Long)time_stamps.get("start")+" and arch1.ARCHIVEDTIME <= "+(Long)time_stamps.get("end")+")";
				}else{
					bhr_condition="(arch1.ARCHIVEDTIME > "+(Long)time_stamps.get("start")+" and arch1.ARCHIVEDTIME <= "+(Long)time_stamps.get("end")+")";
				}
			}
			if((bhr_condition!=null) && (bhr_condition.length()>1)){
				// For two windows 100-200 and 300-400 this yields "((arch1.ARCHIVEDTIME > 100 and
				// arch1.ARCHIVEDTIME <= 200) or (arch1.ARCHIVEDTIME > 300 and arch1.ARCHIVEDTIME
				// <= 400)) and arch1.DURATION=1".
				dailyRptCondition="("+bhr_condition+")"+" and arch1.DURATION="+1;
			}
		}
		// An empty string comes back when no business hour window falls in the range, so callers
		// must check for it before adding it to a WHERE clause.
		return dailyRptCondition;
   }

     public static Properties returnAttributeProps(String attributeIDS){
        AMConnectionPool.getInstance();
        Properties attributeProps = new Properties();
        ResultSet set1 = null;
        try{
            
            // The ids pass through getLongArrayasString before they reach the IN list, and the
            // table names from the rows are filtered again below.
            String query = "Select  ATTRIBUTEID ,ARCHIVEDDATA_TABLENAME  from  AM_ATTRIBUTES_EXT WHERE "+
            "ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attributeIDS)+")";

            set1 =  AMConnectionPool.executeQueryStmt(query);
                  
           while(set1.next()){
               String attId =  String.valueOf(set1.getLong(1));
               String datatable = set1.getString(2);                   
               datatable=AMSecurityUtil.matchTableNamePattern(datatable);
               // Rows whose table name fails the pattern check are skipped, so the result can hold
               // fewer ids than were asked for.
               if(datatable==null)
               {
                    AMLog.debug("Capacity Planning Report : Improper tablename : "+datatable);
                    continue;
               }
               attributeProps.setProperty(attId,datatable);
            }
        }
        catch(Exception e){
           e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(set1);
        }
 return attributeProps;
 }    

    /**
     * Returns archived table name to a list of attribute rows. Each row holds id, resource type,
     * display name, data table, resource id column, value column and collection time column, in
     * that order. When rows exist, m1 also gets parentMapping, from resource type to attribute
     * ids.
     */
    public static Map getSecondLevelAttribute(String healthid, String rType, Map m1){
        ArrayList toreturn = new ArrayList();
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Map ArchiveTableData = new HashMap();
        List attributeIds = null;
        String query = null;
        Map parentidmap =new HashMap();
        try
        {
            
            String healthids = AMSecurityUtil.getLongArrayasString(healthid);
            List servertype = getResourcetypeForResourceGroup("SYS");
            // Server types and the quoted Windows list also leave out attributes 401 and 405,
            // while other types drop only 2201.
            if(servertype.contains(rType) ||"'Windows 2000','Windows 2003','Windows Vista','Windows XP','WindowsNT'".equals(rType)){
                query =  "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "+
                "and AM_ATTRIBUTESDEPENDENCY.parentid in ("+ healthids + ") and ATTRIBUTEID not in (401,405,2201) and ATTRIBUTE  in ('Health')" ;

			}else{
				query =  "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "+
                "and AM_ATTRIBUTESDEPENDENCY.parentid in ("+ healthids + ")  and ATTRIBUTEID not in (2201)  and ATTRIBUTE  in ('Health')" ; 

			}
            
			rs = AMConnectionPool.executeQueryStmt(query);
			
			Vector idVector = new Vector();
			while(rs.next()){
                String Attribtueid = String.valueOf(rs.getLong("ATTRIBUTEID"));
                idVector.add(Attribtueid);
            }
            // The first result set is closed here before rs is reused for the second query. The
            // finally block closes only the second.
            rs.close();
             String query1  = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,"+
                    "AM_ATTRIBUTES.DISPLAYNAME,UNITS,datatable,resid_col,value_col,archiveddata_tablename,COLTIME_VAL,"+
					"AM_ATTRIBUTESDEPENDENCY.parentid,AM_ATTRIBUTES.resourcetype from "+
                    "AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where "+
                    "AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+
					DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", idVector)+" and "+
                    "AM_ATTRIBUTESDEPENDENCY.childid not in (214,215,415) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and "+ 
					"AM_ATTRIBUTES_EXT.ISARCHIVEING!= -2 "+
					" and ATTRIBUTE not in ('Availability','Health')";
            rs =  AMConnectionPool.executeQueryStmt(query1);
			List reportEnabled=getReportEnabledAttributes();
            ArrayList attrRow=null;
            
            while(rs.next()){
            	attrRow=new ArrayList();
                String attid =rs.getString("ATTRIBUTEID");
				// Attributes not enabled for reports are skipped before they are added to
				// parentidmap, so the parent mapping and the table map always hold the same
				// attributes.
				if(!reportEnabled.contains(attid)){
					continue;
				}
				
                String restype = rs.getString("RESOURCETYPE");
                String disname = rs.getString("DISPLAYNAME");
                String unit = rs.getString("UNITS");
                String datatable = rs.getString("datatable");
                String rescol = rs.getString("resid_col");
                String valcol = rs.getString("value_col");
                String archivedtable = rs.getString("archiveddata_tablename");
                // A name that fails the pattern check becomes null, and its rows are grouped under
                // a null key in the HashMap.
                archivedtable=AMSecurityUtil.matchTableNamePattern(archivedtable);
                String collectimeColumn = rs.getString("COLTIME_VAL");
		String aname = FormatUtil.getString(disname.trim())+" ("+restype+")";
				String resourcetype = rs.getString("resourcetype");

				rs.getString("parentid");
				List parentAttrs = null;
				if (!parentidmap.containsKey(resourcetype)){
					parentAttrs = new ArrayList();
				} 
				else{
					parentAttrs = (List) parentidmap.get(resourcetype);
				}
				parentAttrs.add(attid);
				parentidmap.put(resourcetype,parentAttrs);
				 
				// The unit format replaces the plain "name (type)" label only when a unit is
				// present.
				if (unit != null && !"".equals(unit))
				{
					aname = FormatUtil.getString("am.webclient.report.attributes.withunits",new String[] {FormatUtil.getString(disname.trim()),FormatUtil.getString(unit.trim()),restype});
				}
                
                if(!ArchiveTableData.containsKey(archivedtable)){
                    attributeIds=new ArrayList();
                    ArchiveTableData.put(archivedtable,attributeIds);
                }else{
                    attributeIds =(ArrayList) ArchiveTableData.get(archivedtable);
                }
					attrRow.add(attid);
	                attrRow.add(restype);
                    attrRow.add(aname);
                    attrRow.add(datatable);
                    attrRow.add(rescol);
                    attrRow.add(valcol);                    
                    attrRow.add(collectimeColumn);
					
                    attributeIds.add(attrRow);
					toreturn.add(attid+"#"+aname);
			 
            }
            if(parentidmap.size()>0)
            m1.put("parentMapping",parentidmap);

           }catch(Exception ex){
              ex.printStackTrace();  
           }finally{
               try{ if(rs!=null) AMConnectionPool.closeStatement(rs);} catch(Exception e){}
           }
		  
          return ArchiveTableData;
     }
    
	public static List getResourcetypeForResourceGroup(String resourcegroup){
		List restype = new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		
		try{
			// The group value is placed inside quotes as it is, so it must not contain a quote.
			String query = "select resourcetype from AM_ManagedResourceType where RESOURCEGROUP in ('"+ resourcegroup + "')" ;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String resourcetype = rs.getString("resourcetype");
				restype.add(resourcetype);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{ if(rs!=null) AMConnectionPool.closeStatement(rs);} catch(Exception e){}
		}
		return restype;
	}


	public static String getCommaSeparatedIdsWithQuotes(List v){
		// Builds a quoted list, for example [a, HP-UX] gives "('a','HP-UX / Tru64')". An empty
		// list gives "('')".
		StringBuffer condition = new StringBuffer("('");
		for(int i=0; i<v.size(); i++){
			if((i+1)==v.size()){
				String vl = v.get(i).toString();
				if("HP-UX".equalsIgnoreCase(vl))
					vl = "HP-UX / Tru64";
				condition.append(vl);
			}else{
				String vl = v.get(i).toString();
				if("HP-UX".equalsIgnoreCase(vl))
					vl = "HP-UX / Tru64";
				condition.append(vl+"','");
			}

		}
		return condition.append("')").toString();
	}

	public static String getCommaSeparatedIds(List v){
		// An empty list gives just "(" with no closing bracket, so callers should pass at least
		// one id.
		StringBuffer condition = new StringBuffer("(");
		for(int i=0; i<v.size(); i++){
			if((i+1)==v.size()){
				condition.append(v.get(i)+")");
			}else{
				condition.append(v.get(i)+",");
			}

		}
		return condition.toString();
	}

	/**
	 * This is the "@" joined form that getAttributesForWindows splits apart.
	 */
	public static String getHashSeparatedIds(List v){
		StringBuffer condition = new StringBuffer();
		for(int i=0; i<v.size(); i++){
			if((i+1)==v.size()){
				condition.append(v.get(i));
			}else{
				condition.append(v.get(i)+"@");
			}

		}
		return condition.toString();
	}


	/**
	 * Each value in datatablemap is a list of strings "attributeid#rescol#valuecol#timecol". Fewer
	 * than four parts throws and ends the whole method. The "resourceids" entry is removed from
	 * the map the caller passed in.
	 */
	public static Map getMaxCollectionTimeMapping(Map datatablemap, long starttime){
           AMConnectionPool.getInstance();
           Map maximumCollectionTimeMap =new HashMap();
           ResultSet rs1 = null; 
           try{
              List ResourceIDsForDataTable = (List)datatablemap.get("resourceids");
              datatablemap.remove("resourceids");
              Collection dataTableCollection = datatablemap.keySet();
              for(Iterator dataTableIterator = dataTableCollection.iterator(); dataTableIterator.hasNext();){ 

                 String dataTableName = dataTableIterator.next().toString();
                 if(dataTableName.toLowerCase().equals("am_mssqljobdetails")){
                     continue;
                 }
                 List dataTableValues = (List) datatablemap.get(dataTableName);
                 for(int j=0; j<dataTableValues.size(); j++){
                   String dataTablesKeys = dataTableValues.get(j).toString();
                   String Raw[] =  dataTablesKeys.split("#");
                   String  RawAttributeid =Raw[0];             
                   String RawResourceColumn = AMSecurityUtil.matchTableNamePattern(Raw[1]);
                   String RawValueColumn = AMSecurityUtil.matchTableNamePattern(Raw[2]);
                   String RawCollectionTimeColumn = AMSecurityUtil.matchTableNamePattern(Raw[3]);
                   String tempDataTableName = AMSecurityUtil.matchTableNamePattern(dataTableName); 
                    if(RawResourceColumn==null || RawValueColumn==null || RawCollectionTimeColumn==null || tempDataTableName==null)
                    {
                           AMLog.debug("Anamoly Dashboard : Invalid Details : RawResourceColumn : "+RawResourceColumn+" RawValueColumn : "+RawValueColumn+" RawCollectionTimeColumn : "+RawCollectionTimeColumn+" Datatable name : "+dataTableName);
                           // One invalid column or table name stops all remaining tables, and only
                           // the results gathered so far are returned.
                           return maximumCollectionTimeMap;
                    }
                   // The grouping is by both resource and time, so max() returns one row per
                   // distinct time before starttime, not one per resource.
                   String getMaxTimeQuery = new StringBuilder("select max(").append(RawCollectionTimeColumn).append(") as Ctime,").append(RawResourceColumn).append(" as resid from ").append(tempDataTableName).append(" where ").append(RawCollectionTimeColumn).append(" <").append(starttime).append(" group by ").append(RawResourceColumn).append(",").append(RawCollectionTimeColumn).toString();
                   rs1 = AMConnectionPool.executeQueryStmt(getMaxTimeQuery);
                   List CtimeList = new ArrayList();
                   while(rs1.next()){
                      String Mctime =rs1.getString("Ctime");
                      rs1.getString("resid");
                      CtimeList.add(Mctime);
                    }
                    AMConnectionPool.closeResultSet(rs1);
                    // When a table has several attribute entries, each one overwrites the list
                    // stored for that table, so only the last one is kept.
                    maximumCollectionTimeMap.put(dataTableName,CtimeList);
                 }
              }
          }
         catch(Exception ex){
            ex.printStackTrace();
         }finally{
             AMConnectionPool.closeResultSet(rs1);
         }  
         return maximumCollectionTimeMap;
    }
}
