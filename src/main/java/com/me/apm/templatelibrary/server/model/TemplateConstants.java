package com.me.apm.templatelibrary.server.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants for Process Template entities and DTOs
 *
 */
public final class TemplateConstants {

	/**
	 * Private so the class holds only static members and is never instantiated.
	 */
	private TemplateConstants() {

	}

	// ============================================================
	// Attribute IDs for template types
	// ============================================================

	/**
	 * Attribute IDs for PROCESS templates (any template type other than 1).
	 */
	public static final List<Integer> PROCESS_ATTRIBUTE_IDS = Collections.unmodifiableList(
			Arrays.asList(717, 718, 719, 722, 723, 716, 715));

	/**
	 * Attribute IDs for SERVICE templates (template type 1).
	 */
	public static final List<Integer> SERVICE_ATTRIBUTE_IDS = Collections.unmodifiableList(
			Arrays.asList(755, 754, 753, 731));

	/**
	 * Returns the appropriate attribute IDs for a given template type.
	 *
	 * @param templateType the template type (1 = SERVICE, otherwise PROCESS)
	 * @return list of attribute IDs for the template type
	 */
	public static List<Integer> attributeIdsFor(final int templateType) {
		// Only the exact value 1 selects the service list; 0, negative and unknown types all fall
		// through to the process list. Both lists are unmodifiable, so callers cannot add IDs to
		// them.
		return templateType == 1
				? SERVICE_ATTRIBUTE_IDS
				: PROCESS_ATTRIBUTE_IDS;
	}
}
