/*
 * Holds one monitored resource's name, display name, id, type, group and subgroup, and derives
 * labels from them: a CI resource name, a product name and a CI type name. getCIResName may query
 * the database for an EUM agent name, and getCItype passes the fields to CITypeUtil through a
 * MonitorType. Group, subgroup and type display name are set after construction, so set them
 * before calling getProductName or getCItype.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;

public class CIManagedObject {
	private String resName;
	private String resDisplayName;
	private int resId;
	private String resType;
	private String resGrp;
	private String resSubGrp;
	private String resTypeDisplayName;

	@SuppressWarnings("unused")
	private CIManagedObject(){
		
	}
	
	public CIManagedObject(final String resName, final String resDispName, final int resId, final String resType) {
		this.resName = resName;
		this.resDisplayName = resDispName;
		this.resId = resId;
		this.resType = resType;
	}

	public String getResGrp() {
		return resGrp;
	}

	public void setResGrp(final String resGrp) {
		this.resGrp = resGrp;
	}

	public String getResSubGrp() {
		return resSubGrp;
	}

	public void setResSubGrp(final String resSubGrp) {
		this.resSubGrp = resSubGrp;
	}
	
	public String getResName() {
		return this.resName;
	}
	
	public int getResId() {
		return this.resId;
	}

	public String getResType() {
		return this.resType;
	}
	
	/**
	 * EUM types get the agent in brackets ("Site1" with agent "A" gives "Site1 [A]"). The HA check
	 * runs afterwards and overwrites that result with name_id, so it takes precedence.
	 */
	public String getCIResName() {
		String toReturn = resName ;
		if(Constants.resourceTypesEUM.contains(resType)){
			String agentName = getEUMAgentName();
			if(agentName!=null) {
				toReturn = new StringBuilder(resName).append(" [").append(agentName).append("]").toString();
			}
		} 
		if(CITypeUtil.isHATypeChildOfWebAppGroup(resType)) {
			toReturn = new StringBuilder(resName).append("_").append(resId).toString();
		}
		return toReturn;
	}

	/**
	 * SYS returns resType. NWD or SAN cut the text after "OpManager-" or "OpStor-":
	 * "OpManager-Router-5" gives "Router", or "Router-5" on an admin server with OPM added. Other
	 * or null groups give null.
	 */
	public String getProductName() {
		String toReturn = null;
		if(resGrp!=null && "SYS".equalsIgnoreCase(resGrp)) {
			toReturn = resType;
		} else if(resGrp!=null && ("NWD".equalsIgnoreCase(resGrp) || "SAN".equalsIgnoreCase(resGrp))) {
			final String extProd = resGrp.indexOf("NWD")!=-1? "OpManager-":"OpStor-";
			if(EnterpriseUtil.isAdminServer && Constants.isOPMAddedInAdmin()) {
				toReturn = resType.substring(resType.indexOf(extProd)+extProd.length(), resType.length());
			} else {
				toReturn = resType.substring(resType.indexOf(extProd)+extProd.length(), resType.lastIndexOf("-"));
			}
		}
		return toReturn ;
	}

	public String getResTypeDisplayName() {
		return this.resTypeDisplayName;
	}

	public void setResTypeDisplayName(final String resTypeDispName) {
		this.resTypeDisplayName = resTypeDispName;
	}
	
	public String getCItype() {
		MonitorType temp = new MonitorType(resType);
		temp.setResourceGroup(this.resGrp);
		temp.setSubGroup(this.resSubGrp);
		temp.setMonitorTypeDisplayName(this.resTypeDisplayName);
		return CITypeUtil.getCITypeName(temp);
	}
	
	/**
	 * Returns null when resId is not positive, no mapping row exists, or the query throws;
	 * otherwise returns the first row's agent display name.
	 */
	private String getEUMAgentName() {
		String toReturn = null;
		if (resId > 0) {
			final StringBuilder sb = new StringBuilder();
			sb.append("select ra.DISPLAYNAME from AM_RESOURCE_AGENT_MAPPING ram join AM_RBMAGENTDATA ra on ra.AGENTID=ram.AGENTID  where ram.RESOURCEID='");
			sb.append(resId);
			sb.append("'");
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sb.toString());
				if (rs.next()) {
					toReturn = rs.getString("DISPLAYNAME");
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}
}
