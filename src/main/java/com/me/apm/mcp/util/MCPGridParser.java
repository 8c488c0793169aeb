package com.me.apm.mcp.util;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Convert the markdown tables in a text to the `grid` code fence that the UI renders as a table.
 * A GFM table (header row, delimiter row of dashes) becomes a ```grid fence whose JSON body holds a title, columns
 * and rows. A ### heading line above the table supplies the title and is removed, a table without one falls back to
 * a localized "table" label followed by its number. Fenced ```code blocks are passed through untouched so a
 * bash/shell block is never mistaken for a table. When no table is converted canCopy is true.
 */
public class MCPGridParser {
	private MCPGridParser() {

	}

	// A GFM delimiter row: cells of dashes with optional alignment colons, e.g. | --- | :---: |
	private static final Pattern DELIMITER_ROW = Pattern.compile("^\\|?\\s*:?-+:?\\s*(\\|\\s*:?-+:?\\s*)*\\|?$");

	// A pipe not preceded by an escaping backslash, used to split a row into its cells
	private static final Pattern UNESCAPED_PIPE = Pattern.compile("(?<!\\\\)\\|");

	// A ### heading line above a table, used as the grid title
	private static final Pattern TITLE_LINE = Pattern.compile("^###\\s+(.+?)\\s*$");

	/**
	 * Rewrite the markdown tables in text as ```grid segments and report whether any table was converted.
	 */
	public static Map<String, Object> toGridSegments(final String markdown) {
		final Map<String, Object> result = new HashMap<String, Object>();
		// Text with no pipe at all cannot hold a table and is returned unchanged with canCopy
		// true.
		if (!SecurityUtil.isValid(markdown) || markdown.indexOf('|') < 0) {
			result.put("out", markdown);
			result.put("canCopy", true);
			return result;
		}

		// The limit -1 keeps trailing empty lines, so the joined output keeps the same trailing
		// newlines as the input.
		final String[] lines = markdown.replace("\r\n", "\n").split("\n", -1);
		final List<String> out = new ArrayList<String>(lines.length);
		boolean inFence = false;
		int tableCount = 0;
		int i = 0;
		while (i < lines.length) {
			final String line = lines[i];

			// Any line starting with ``` toggles the fence state, so an unclosed fence turns off
			// table detection for the rest of the text.
			if (line.trim().startsWith("```")) {
				inFence = !inFence;
				out.add(line);
				i++;
				continue;
			}

			if (!inFence && i + 1 < lines.length && isTableRow(line) && DELIMITER_ROW.matcher(lines[i + 1].trim()).matches()) {
				final List<String> headers = splitCells(line);
				// A header whose cell count differs from the delimiter row is not a table and is
				// copied through line by line.
				if (headers.size() == splitCells(lines[i + 1]).size()) {
					final List<List<String>> rows = new ArrayList<List<String>>();
					int j = i + 2;
					// Rows run until the first blank or pipeless line; row cell counts are not
					// checked against the header.
					while (j < lines.length && isTableRow(lines[j])) {
						rows.add(splitCells(lines[j]));
						j++;
					}
					tableCount++;
					// Read after the count is incremented, so an untitled third table is labelled
					// with the number 3 even when earlier tables had headings.
					String title = takeHeading(out);
					if (!SecurityUtil.isValid(title)) {
						title = FormatUtil.getString("am.azure.cosmos.server.keys.table") + " " + tableCount;
					}
					out.add("```grid");
					out.add(buildGrid(title, headers, rows).toString());
					out.add("```");
					i = j;
					continue;
				}
			}

			out.add(line);
			i++;
		}

		result.put("out", String.join("\n", out));
		// canCopy is only ever set to true; when a table was converted the key is absent.
		if (tableCount == 0) {
			result.put("canCopy", true);
		}
		return result;
	}

	/**
	 * A line is treated as part of a table when it is not blank and holds an unescaped pipe.
	 */
	private static boolean isTableRow(final String line) {
		return SecurityUtil.isValid(line.trim()) && UNESCAPED_PIPE.matcher(line).find();
	}

	/**
	 * Split a pipe row into its cells, dropping an optional leading and trailing pipe and unescaping \| to |.
	 */
	private static List<String> splitCells(final String line) {
		String row = line.trim();
		if (row.startsWith("|")) {
			row = row.substring(1);
		}
		// A trailing escaped pipe stays as cell text instead of being dropped as the row border.
		if (row.endsWith("|") && !row.endsWith("\\|")) {
			row = row.substring(0, row.length() - 1);
		}
		final List<String> cells = new ArrayList<String>();
		for (final String cell : UNESCAPED_PIPE.split(row, -1)) {
			cells.add(cell.replace("\\|", "|").trim());
		}
		return cells;
	}

	/**
	 * Treat a ### heading in the last line of out, or in the line before it when the last one is blank, as the table
	 * title and remove it from out. Title texts longer than 100 characters are left in place.
	 */
	private static String takeHeading(final List<String> out) {
		int index = out.size() - 1;
		if (index >= 0 && !SecurityUtil.isValid(out.get(index).trim())) {
			index--;
		}
		if (index < 0) {
			return null;
		}

		final Matcher title = TITLE_LINE.matcher(out.get(index).trim());
		// A heading over 100 characters stays in the text and the table gets the numbered fallback
		// title.
		if (title.matches() && title.group(1).length() <= 100) {
			out.remove(index);
			return title.group(1);
		}
		return null;
	}

	/**
	 * Build the {title, columns, rows} envelope. A blank header becomes a colN field and duplicates are de-duplicated.
	 */
	private static JSONObject buildGrid(final String title, final List<String> headers, final List<List<String>> rows) {
		final List<String> names = new ArrayList<String>();
		final JSONArray columns = new JSONArray();
		for (int i = 0; i < headers.size(); i++) {
			final String label = headers.get(i);
			final String base = SecurityUtil.isValid(label) ? label : "col" + i;
			String name = base;
			// Repeated headers get a numeric suffix, e.g. two "Name" headers become "Name" and
			// "Name 2", while both keep the label "Name".
			for (int n = 2; names.contains(name); n++) {
				name = base + " " + n;
			}
			names.add(name);
			columns.put(new JSONObject().put("name", name).put("label", base));
		}

		final JSONArray gridRows = new JSONArray();
		for (final List<String> cells : rows) {
			final JSONObject row = new JSONObject();
			for (int c = 0; c < names.size(); c++) {
				// Short rows are padded with empty strings and cells beyond the header count are
				// dropped.
				row.put(names.get(c), c < cells.size() ? cells.get(c) : "");
			}
			gridRows.put(row);
		}

		return new JSONObject().put("title", title).put("columns", columns).put("rows", gridRows);
	}
}
