/*
 * Collects the display name and type of a set of resources into a map keyed by the resource id as
 * a string, then serializes that map to JSON with Jackson. initializeRawJson fills the map first;
 * getRawDataJson converts it and also keeps the result in rawJsonStr.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LamaRawData {

	Map<String,ResourceData> rawData = new HashMap<String, ResourceData>();
	protected String rawJsonStr;
	
	public String getRawDataJson() throws Exception{
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			rawJsonStr = objectMapper.writeValueAsString(rawData);
		}catch (Exception e) {
			throw e;
		}
		return rawJsonStr;
	}
	public void initializeRawJson(List<Long> resIdList) {
		// One placeholder per id is bound in list order; ids with no matching row are simply
		// absent from the map.
		String resourceNameQuery="select RESOURCEID, DISPLAYNAME, TYPE from AM_ManagedObject WHERE RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resIdList.size());
		PreparedStatement ps = null;
        ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(resourceNameQuery);
			for(int i=0;i<resIdList.size();i++){
				ps.setLong(i+1, resIdList.get(i));
			}
			rs = ps.executeQuery();
             
            while(rs.next())
            {
                ResourceData resData = new ResourceData(rs.getString("DISPLAYNAME"), rs.getString("TYPE"));
                rawData.put(String.valueOf(rs.getLong("RESOURCEID")),resData);
            }
			
		}catch (Exception e) {
			// On failure, the rows already read stay in the map.
			e.printStackTrace();
		}finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
		
	}
	}
