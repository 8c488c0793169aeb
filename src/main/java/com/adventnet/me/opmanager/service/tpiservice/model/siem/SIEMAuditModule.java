/*
 * Holds one audit module's numeric id, optional string key and name, and turns them into a JSON
 * object whose identifying entry depends on whether the key has been set.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.siem;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

public class SIEMAuditModule implements TPIModelInterface {
	private long moduleId;
	private String moduleKey = null;
	private String moduleName;

	public long getModuleId() {
		return moduleId;
	}
	public String getModuleKey(){
		return this.moduleKey;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}
	public void setModuleKey(String moduleKey){
		this.moduleKey = moduleKey;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject jsonObject = new JSONObject();
		// Identified by key when one is set, otherwise by numeric id
		jsonObject.put((moduleKey ==null?"moduleId":"moduleKey"), (moduleKey ==null? (Object) Long.valueOf(moduleId):(Object) moduleKey));
		jsonObject.put("moduleName", moduleName);
		return jsonObject;
	}

}
