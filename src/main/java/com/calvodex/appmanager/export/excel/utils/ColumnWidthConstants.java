package com.calvodex.appmanager.export.excel.utils;

/**
 * Constants and utility methods for column width calculations in Excel sheets.
 * 
 * <p><b>Excel Column Width Units:</b>
 * <ul>
 *   <li>1 character = 256 POI units</li>
 * </ul>
 * 
 * <p><b>Usage Examples:</b>
 * <pre>{@code
 * // Using constants
 * builder.setColumnWidth(0, WIDTH_STANDARD);
 * 
 * // Calculate width from character count
 * int width = calculateWidth(20); // 20 characters
 * 
 * // Calculate width from content
 * int width = calculateWidthFromContent("Header Text");
 * }</pre>
 *
 */
public final class ColumnWidthConstants {

	// Prevent instantiation
	private ColumnWidthConstants() {
		// Throwing makes the class unusable even through reflection, which would otherwise bypass
		// the private constructor.
		throw new AssertionError("Cannot instantiate constants class");
	}

	/**
	 * Extra-narrow column width (~7 characters).
	 * Use for: Row numbers, status codes, small numeric columns.
	 */
	public static final int WIDTH_EXTRA_NARROW = 1800;

	/**
	 * Narrow column width (~10 characters).
	 * Use for: IDs, short codes, numeric columns.
	 */
	public static final int WIDTH_NARROW = 2560;

	/**
	 * Small column width (~15 characters).
	 * Use for: Dates, times, short names.
	 */
	public static final int WIDTH_SMALL = 3840;

	/**
	 * Medium column width (~20 characters).
	 * Use for: Names, short descriptions, common values.
	 */
	public static final int WIDTH_MEDIUM = 5120;

	/**
	 * Standard column width (~31 characters).
	 * Use for: Full names, descriptions, email addresses.
	 */
	public static final int WIDTH_STANDARD = 8000;

	/**
	 * Large column width (~40 characters).
	 * Use for: URLs, file paths, long descriptions.
	 */
	public static final int WIDTH_LARGE = 10240;

	/**
	 * Extra-large column width (~50 characters).
	 * Use for: Long URLs, error messages, detailed descriptions.
	 */
	public static final int WIDTH_EXTRA_LARGE = 12800;

	/**
	 * Wide column width (~60 characters).
	 * Use for: Comments, very long text, multi-word descriptions.
	 */
	public static final int WIDTH_WIDE = 15360;

	/**
	 * Calculates column width from character count.
	 * 
	 * <p>Adds padding of 2 characters for better readability.
	 * Formula: (characters + 2) * 256
	 * 
	 * <p>Examples:
	 * <ul>
	 *   <li>calculateWidth(10) → 3072 units (10 chars + 2 padding)</li>
	 *   <li>calculateWidth(20) → 5632 units (20 chars + 2 padding)</li>
	 *   <li>calculateWidth(50) → 13312 units (50 chars + 2 padding)</li>
	 * </ul>
	 * 
	 * @param characters Number of characters to display
	 * @return Column width in POI units (256 units = 1 character)
	 */
	public static int calculateWidth(int characters) {
		// No overflow or lower-bound check is made: negative counts below -2 give a negative
		// width, and counts above about 8.3 million overflow int.
		return (characters + 2) * 256;
	}

	/**
	 * Calculates width from content string.
	 * 
	 * <p>This is a simple heuristic based on the content length.
	 * 
	 * @param content Sample content to measure
	 * @return Column width in POI units
	 */
	public static int calculateWidthFromContent(String content) {
		// Null and empty input fall back to WIDTH_STANDARD (8000) rather than the 2-character
		// padding alone, which would be 512.
		if (content == null || content.isEmpty()) {
			return WIDTH_STANDARD;
		}
		// Length counts UTF-16 units, so wide or surrogate-pair characters are measured as their
		// unit count; "Header Text" gives (11 + 2) * 256 = 3328.
		return calculateWidth(content.length());
	}
}
