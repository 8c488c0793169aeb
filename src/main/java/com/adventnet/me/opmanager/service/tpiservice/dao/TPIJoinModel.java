package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
* This class contains the properties required to join the Table for TPIJoin interactions
*/
public class TPIJoinModel implements TPIModelInterface {
	
	private String baseTable;
	private String referenceTable;
	private TPIModelList<TPICriteriaModel> criteria;
	private int joinType;
	private String[] baseColoumns;
	private String[] referenceColumns;

	/**
	 * Joins on a criteria list; both column arrays stay null.
	 */
	public TPIJoinModel(String baseTable, String referenceTable, TPIModelList<TPICriteriaModel> criteria, int joinType) {
		this.baseTable = baseTable;
		this.referenceTable = referenceTable;
		this.criteria = criteria;
		this.joinType = joinType;
	}
	
	/**
	 * Joins on columns by position, so baseColoumns[i] pairs with referenceColumns[i] and the
	 * arrays should be the same length. The criteria stay null.
	 */
	public TPIJoinModel(String baseTable, String referenceTable, String[] baseColoumns, String[] referenceColumns, int joinType) {
		this.baseTable = baseTable;
		this.referenceTable = referenceTable;
		// The arrays are stored as given, so changing them later also changes this join.
		this.baseColoumns = baseColoumns;
		this.referenceColumns = referenceColumns;
		this.joinType = joinType;
	}

	/**
	 * @return the baseTable
	 */
	public String getBaseTable() {
		return baseTable;
	}

	/**
	 * @param baseTable the baseTable to set
	 */
	public void setBaseTable(String baseTable) {
		this.baseTable = baseTable;
	}

	/**
	 * @return the referenceTable
	 */
	public String getReferenceTable() {
		return referenceTable;
	}

	/**
	 * @param referenceTable the referenceTable to set
	 */
	public void setReferenceTable(String referenceTable) {
		this.referenceTable = referenceTable;
	}

	/**
	 * @return the criteria
	 */
	public TPIModelList<TPICriteriaModel> getCriteria() {
		return criteria;
	}

	/**
	 * @param criteria the criteria to set
	 */
	public void setCriteria(TPIModelList<TPICriteriaModel> criteria) {
		this.criteria = criteria;
	}

	/**
	 * @return the joinType
	 */
	public int getJoinType() {
		return joinType;
	}

	/**
	 * @param joinType the joinType to set
	 */
	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	/**
	 * @return the baseColoumns
	 */
	public String[] getBaseColoumns() {
		return baseColoumns;
	}

	/**
	 * @param baseColoumns the baseColoumns to set
	 */
	public void setBaseColoumns(String[] baseColoumns) {
		this.baseColoumns = baseColoumns;
	}

	/**
	 * @return the referenceColumns
	 */
	public String[] getReferenceColumns() {
		return referenceColumns;
	}

	/**
	 * @param referenceColumns the referenceColumns to set
	 */
	public void setReferenceColumns(String[] referenceColumns) {
		this.referenceColumns = referenceColumns;
	}
	
	/**
	 * No JSON form exists for a join; this returns null.
	 */
	@Override
	public JSONObject toJSONObject() throws TPIException {
		return null;
	}
	
}
