/*
 * Computes consolidated availability durations for a group resource by walking the tree of
 * resources below it. The public entry point runs one recursive SQL query to gather the
 * parent–child links under the group, and sorts each child into a nested group (type HAI) or a
 * plain monitor. It then hands that map to a recursive overload. The overload adds up the results
 * of each nested group and the batch totals of the group's direct monitors from Calculator, then
 * divides by the number of direct monitors. A separate static helper sums the monitored time of a
 * group's non-group children from their creation times, with an optional business-hours rule.
 */
package com.adventnet.appmanager.availability;

import com.adventnet.appmanager.availability.dto.ConsolidatedAvailabilityDurationDTO;
import com.adventnet.appmanager.availability.dto.GroupMapping;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.SegmentReportUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class ServiceAvailabilityCalculator {
	/**
	 * Delegates straight to fetchConsolidatedDuration, so it returns null when the stored data
	 * starts after endTime or when the lookup throws.
	 */
	public  ConsolidatedAvailabilityDurationDTO calculate(long resourceid, long startTime, long endTime, String businessHour) {
		ConsolidatedAvailabilityDurationDTO availabilityDurations = fetchConsolidatedDuration(resourceid,startTime,endTime,businessHour);
		return availabilityDurations;
	}

	/**
	 * Any exception is only printed, so a failed query makes this method return null.
	 */
	public  ConsolidatedAvailabilityDurationDTO fetchConsolidatedDuration(long resourceid, long startTime, long endTime, String businessHour) {
		long start =System.currentTimeMillis();
		ConsolidatedAvailabilityDurationDTO consolidatedAvailabilityDurationDTO = null;
		Map<Long,GroupMapping> parentchildMapping = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			StringBuilder builder = new StringBuilder();
			// SQL Server takes a plain WITH for a recursive CTE, while the other databases need
			// WITH RECURSIVE; the rest of the query is the same for both.
			if(DBQueryUtil.isMssql()) {
				builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,CHILDID,TYPE) AS ");
			}
			else {
				builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,CHILDID,TYPE) AS ");

			}

			// The anchor rows are the direct children of the given parent. The recursive part then
			// treats each CHILDID as a new parent, so rows cover every depth, each tagged with its
			// own parent as RESOURCEID. Below the first level, only children whose type appears in
			// AM_ManagedResourceType are followed.
			builder.append("( "
					+ "SELECT AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID,  AM_PARENTCHILDMAPPER.CHILDID AS CHILDID, AM_ManagedObject.TYPE as TYPE "
					+ "FROM AM_ManagedObject INNER JOIN  AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID  WHERE  AM_PARENTCHILDMAPPER.PARENTID= ? "
					+ " UNION ALL    SELECT  CTE.CHILDID AS RESOURCEID,   AM_PARENTCHILDMAPPER.CHILDID, childmo.TYPE as TYPE  "
					+ "FROM  AM_PARENTCHILDMAPPER  "
					+ "INNER JOIN  AM_ManagedObject childmo ON AM_PARENTCHILDMAPPER.CHILDID = childmo.RESOURCEID  "
					+ "INNER JOIN    CHILDRESOURCES_CTE CTE ON CTE.CHILDID = AM_PARENTCHILDMAPPER.PARENTID INNER JOIN AM_ManagedResourceType on  AM_ManagedResourceType.RESOURCETYPE=childmo.TYPE )"
					+ "  SELECT  RESOURCEID,CHILDID, TYPE  FROM CHILDRESOURCES_CTE  ORDER BY  RESOURCEID"
			);
			ps = AMConnectionPool.getPreparedStatement(builder.toString());
			ps.setLong(1,resourceid);
			rs= AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				Long parent = rs.getLong("RESOURCEID");
				Long child = rs.getLong("CHILDID");
				// Only the exact type HAI marks a nested group; every other type is treated as a
				// monitor.
				String type = rs.getString("TYPE").equals("HAI")?"HAI":"CHILD";
				// There is one GroupMapping per parent id, created the first time that id is seen,
				// so a parent spread over several rows collects all of its children.
				GroupMapping groupMapping = parentchildMapping.computeIfAbsent(parent, k -> new GroupMapping());
				if (type.equals("HAI")) {
					groupMapping.addSubGroup(child);
				} else {
					groupMapping.addChildId(child);
				}
			}
			AMLog.debug(" REPORTS => HA-AVAILABILITY DATA :: fetchConsolidatedDuration called for  Resource  ::"+resourceid +"ParentChildMapping ::" +parentchildMapping);
			// The map covers the whole tree, so the recursive overload can resolve every level
			// without running queries of its own.
			consolidatedAvailabilityDurationDTO = fetchConsolidatedDuration(resourceid,startTime,endTime,businessHour,parentchildMapping);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// close resources
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}

		AMLog.debug("REPORTS => HA-AVAILABILITY DATA :: fetchConsolidatedDurationMO: time taken for Resource  "+ resourceid  + "::" + (System.currentTimeMillis() - start));
		return consolidatedAvailabilityDurationDTO;
	}

	/**
	 * Works for any node in the tree; a node missing from the map is treated as a group with no
	 * children.
	 */
	public  ConsolidatedAvailabilityDurationDTO fetchConsolidatedDuration(long resourceid, long startTime, long endTime, String businessHour, Map<Long,GroupMapping> parentchildMapping) {
		ConsolidatedAvailabilityDurationDTO.Builder availabilityDurationsBuilder = new ConsolidatedAvailabilityDurationDTO.Builder();
		// The earliest stored data bounds the window. If it falls after endTime, this node
		// contributes nothing: it returns null, which callers skip. If it falls after startTime,
		// the window starts there instead; for example, start 1000 with minTime 1500 gives an
		// effective start of 1500.
		long minTimeInDB = Calculator.getMinTimeInDB(String.valueOf(resourceid));
		if(minTimeInDB > endTime) return null;
		if(minTimeInDB > startTime) startTime = minTimeInDB;

		ResultSet set = null;
		try{
			long OverallDuration = 0L;
			long OverallDowntime = 0;
			long OverallCount = 0;
			long OverallUnmanagedTime = 0;
			long OverallScheduledDowntime = 0;

			long OverallBuildDowntime=0;

			long child = 0;
			GroupMapping groupMapping = Optional.ofNullable(parentchildMapping.get(resourceid)).orElse(new GroupMapping());
			List<Long> subGroups = groupMapping.getSubGroups();
			AMLog.debug("REPORT-UTILITIES fetchConsolidatedDuration: Resid  ::"+resourceid +" Subgroups : "+subGroups);
			List<Long> childIds = groupMapping.getChildId();
			AMLog.debug("REPORT-UTILITIES fetchConsolidatedDuration: Resid  ::"+resourceid +" ChildIds : "+childIds);
			// Nested groups are resolved recursively with the already clipped startTime, and each
			// group's averaged figures are added to the totals as a single contribution.
			for (Long subGroupID : subGroups){
				ConsolidatedAvailabilityDurationDTO availabilityDurations = fetchConsolidatedDuration(subGroupID, startTime, endTime, businessHour,parentchildMapping);
				if(availabilityDurations == null)continue;
				OverallDuration += availabilityDurations.getTotalDuration();
				OverallDowntime += availabilityDurations.getTotalDowntime();
				OverallUnmanagedTime += availabilityDurations.getTotalUnmanagedtime();
				OverallScheduledDowntime +=  availabilityDurations.getTotalScheudledMaintenance();
				OverallCount += availabilityDurations.getCount();
				OverallBuildDowntime +=  availabilityDurations.getTotalBuildDowntime();
			}

			// Direct monitors come back summed, not averaged, and the averaging is done below.
			ConsolidatedAvailabilityDurationDTO consolidatedChildAvailabilityDurations  = getServiceAvailabilityOfChildMO(resourceid,startTime,endTime,businessHour,childIds);
			if(consolidatedChildAvailabilityDurations != null) {
				OverallDuration += consolidatedChildAvailabilityDurations.getTotalDuration();
				OverallDowntime += consolidatedChildAvailabilityDurations.getTotalDowntime();
				OverallUnmanagedTime += consolidatedChildAvailabilityDurations.getTotalUnmanagedtime();
				OverallScheduledDowntime += consolidatedChildAvailabilityDurations.getTotalScheudledMaintenance();
				OverallBuildDowntime +=  consolidatedChildAvailabilityDurations.getTotalBuildDowntime();
				OverallCount += consolidatedChildAvailabilityDurations.getCount();
			}
			// The divisor is the number of direct monitors only, raised to 1 when there are none
			// so the division cannot fail. For example, two monitors with durations 100 and 80
			// give a total duration of 180 / 2 = 90.
			child = childIds.size();
			if(child==0)child =1;
			// A zero count is raised to 1 before the division, so with a single direct monitor the
			// reported count is 1.
			if(OverallCount ==0)OverallCount =1;
			// Uptime is the part of the duration not spent down, unmanaged, in scheduled
			// maintenance or in build downtime, averaged the same way. For example, duration 1000,
			// downtime 100 and unmanaged 50 over two monitors give (1000 - 150) / 2 = 425.
			long overalluptime = (OverallDuration - (OverallDowntime+OverallUnmanagedTime+OverallScheduledDowntime+OverallBuildDowntime))/child;
			availabilityDurationsBuilder.setTotalDuration(OverallDuration/child).setCount(OverallCount/child).setTotalUptime(overalluptime).setTotalDowntime(OverallDowntime/child);
			availabilityDurationsBuilder.setTotalUnmanagedtime(OverallUnmanagedTime/child).setTotalScheudledMaintenance(OverallScheduledDowntime/child);
			availabilityDurationsBuilder.setTotalBuildDowntime(OverallBuildDowntime/child);
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(set);
		}
		return availabilityDurationsBuilder.build();
	}

	/**
	 * Sums Calculator's raw per-monitor summaries for the given ids, over startTime to endTime,
	 * into one DTO.
	 */
	private  ConsolidatedAvailabilityDurationDTO getServiceAvailabilityOfChildMO(long haid, long startTime, long endTime, String businessHour, List<Long> resourceids) {
		Calculator availabilityCalculator = new Calculator(AvailabilityConstants.AvailabilityDataFormat.SUMMARY_RAW);
		ConsolidatedAvailabilityDurationDTO.Builder toReturnBuilder = new ConsolidatedAvailabilityDurationDTO.Builder();
		try {
			Map<String, Object> availabilityData =  availabilityCalculator.calculate(resourceids, startTime, endTime);
			// The summary map is expected to hold ConsolidatedAvailabilityDurationDTO values keyed
			// by resource id; a missing or empty map yields a DTO built with no fields set.
			Map<Long, Object> summaries = (Map<Long, Object>)availabilityData.get("summary");
			if (summaries == null || summaries.isEmpty()) {
				return toReturnBuilder.build();
			}

			long OverallDuration = 0L;
			long OverallDowntime = 0L;
			long OverallCount = 0L;
			long OverallUnmanagedTime = 0L;
			long OverallScheduledDowntime = 0L;
			long overAllBuildDowntime = 0L;

			ConsolidatedAvailabilityDurationDTO durations = null;
			// Each monitor's figures are added as they stand; no averaging happens at this level.
			for (Long l : summaries.keySet()) {
				long resourceid = l.longValue();
				durations = (ConsolidatedAvailabilityDurationDTO)summaries.get(resourceid);
				OverallDuration += durations.getTotalDuration();
				OverallDowntime += durations.getTotalDowntime();
				OverallScheduledDowntime +=  durations.getTotalScheudledMaintenance();
				OverallUnmanagedTime += durations.getTotalUnmanagedtime();
				overAllBuildDowntime += durations.getTotalBuildDowntime();
				OverallCount += durations.getCount();
			}
			toReturnBuilder.setTotalDuration(OverallDuration).setTotalDowntime(OverallDowntime)
					.setTotalUnmanagedtime(OverallUnmanagedTime).setTotalScheudledMaintenance(OverallScheduledDowntime)
					.setTotalBuildDowntime(overAllBuildDowntime).setCount(OverallCount);

		} catch(Exception e) {
			e.printStackTrace();
		}
		return toReturnBuilder.build();
	}

	/**
	 * This static helper does not use the instance methods. It returns the summed monitored time
	 * of the group's direct non-HAI children created before endTime.
	 */
	public static long getOverAllDurationofChildMO(long haid,long startTime,long endTime,String bid){
		long overAllduration = 0l;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap hourvalues=null;
		long timeDuration =0;
		boolean withBH=false;
		try{
			String query = "select mo.RESOURCEID, mo.CREATIONTIME from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pc where pc.PARENTID=? and pc.CHILDID = mo.RESOURCEID and mo.TYPE <> 'HAI' and mo.CREATIONTIME  < ? ";
			// A business-hour id other than "oni" switches to working-hour totals, taken from the
			// totaldowntime key of the Properties returned by Calculator.getWorkingTotalHours.
			if(bid!=null && (!"oni".equals(bid))){
				hourvalues = SegmentReportUtil.getBusinessRuleMap(bid);
				Properties p = Calculator.getWorkingTotalHours(startTime,endTime,hourvalues);
				timeDuration = Long.parseLong(p.getProperty("totaldowntime"));
				withBH = true;
			}else{
				timeDuration = endTime - startTime;
			}
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1,haid);
			ps.setLong(2,endTime);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				long createTime = rs.getLong("CREATIONTIME");
				// A child created inside the window counts only from its creation time. With a
				// window of 0 to 1000 and creation at 400, it adds 600 when no business hours
				// apply. A child created at or before startTime adds the full window.
				if(createTime > startTime){
					if(withBH){
						Properties p = Calculator.getWorkingTotalHours(createTime,endTime,hourvalues);
						overAllduration = overAllduration + Long.parseLong(p.getProperty("totaldowntime"));
					}else{
						overAllduration = overAllduration + (endTime - createTime);
					}
				}else{
					overAllduration = overAllduration + timeDuration;
				}
			}

		}catch(Exception ex){
			AMLog.debug("Exception occured while fetching OverAllDuration of Child monitors under group:"+haid);
			ex.printStackTrace();
			// On failure the partial sum gathered so far is returned, and the finally block still
			// closes the result set and statement.
			return overAllduration;
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return overAllduration;
	}
}
