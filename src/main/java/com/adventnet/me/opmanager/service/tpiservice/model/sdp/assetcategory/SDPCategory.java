/*
 * Contract giving an asset category's field labels per resource type, and a parent flag.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.List;

public interface SDPCategory {

	public List<String> getFields(String resourceType);

	public boolean hasParent();

}
