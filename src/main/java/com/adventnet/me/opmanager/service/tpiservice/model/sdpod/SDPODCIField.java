/*
 * Contract for exposing a list of field names and a matching list of field keys, typed as raw
 * Lists.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.List;

public interface SDPODCIField {
	public List getFields();
	public List getFieldKeys();
}
