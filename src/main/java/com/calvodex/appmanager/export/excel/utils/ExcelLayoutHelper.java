package com.calvodex.appmanager.export.excel.utils;

import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.sheet.MetaDataProperty;
import com.calvodex.appmanager.export.excel.sheet.ReportLayout;
import com.calvodex.appmanager.export.excel.sheet.Sheet;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Utility class for querying and navigating the ReportLayout structure.
 * Provides helper methods for finding data blocks and sheets.
 *
 */
public class ExcelLayoutHelper {
	
	/**
	 * Find a sheet by name.
	 */
	public static Optional<Sheet> findSheetByName(ReportLayout layout, String sheetName) {
		// Null layout or sheets yields empty, but a null sheetName throws NullPointerException
		// once any sheet is present.
		if (layout == null || layout.getSheets() == null) {
			return Optional.empty();
		}
		return layout.getSheets().getSheet().stream()
				.filter(sheet -> sheetName.equals(sheet.getName()))
				.findFirst();
	}
	
	/**
	 * Find a sheet by order number.
	 */
	public static Optional<Sheet> findSheetByOrder(ReportLayout layout, int order) {
		// Orders assigned by ExcelLayoutBuilder are unique, so at most one sheet matches there.
		if (layout == null || layout.getSheets() == null) {
			return Optional.empty();
		}
		return layout.getSheets().getSheet().stream()
				.filter(sheet -> sheet.getOrder() == order)
				.findFirst();
	}
	
	/**
	 * Get all data blocks from all sheets.
	 */
	public static List<DataBlock> getAllDataBlocks(ReportLayout layout) {
		if (layout == null || layout.getSheets() == null) {
			return Collections.emptyList();
		}
		// Sheets lacking a block container or list are skipped, and blocks keep sheet order then
		// insertion order.
		return layout.getSheets().getSheet().stream()
				.filter(sheet -> sheet.getDataBlocks() != null && sheet.getDataBlocks().getDataBlock() != null)
				.flatMap(sheet -> sheet.getDataBlocks().getDataBlock().stream())
				.collect(Collectors.toList());
	}
	
	/**
	 * Find data blocks by type.
	 */
	public static List<DataBlock> findDataBlocksByType(ReportLayout layout, String type) {
		// A null type argument throws NullPointerException when any block has a non-null type.
		return getAllDataBlocks(layout).stream()
				.filter(block -> block.getType() != null && type.equals(block.getType()))
				.collect(Collectors.toList());
	}
	
	/**
	 * Find a specific data block by placeholder name.
	 */
	public static Optional<DataBlock> findDataBlockByPlaceholder(ReportLayout layout, String placeholder) {
		// Returns the first match across all sheets in order; duplicate placeholders later on are
		// not reached.
		return getAllDataBlocks(layout).stream()
				.filter(block -> block.getPlaceholder() != null && placeholder.equals(block.getPlaceholder()))
				.findFirst();
	}
	
	/**
	 * Get meta info value by name.
	 */
	public static Optional<String> getMetaInfoValue(ReportLayout layout, String name) {
		// A null info list inside a present metaInfo is not guarded and would throw here.
		if (layout == null || layout.getMetaInfo() == null) {
			return Optional.empty();
		}
		return layout.getMetaInfo().getInfo().stream()
				.filter(prop -> prop.getName() != null && name.equals(prop.getName()))
				.map(MetaDataProperty::getValue)
				.findFirst();
	}
	
	/**
	 * Get all meta infos.
	 */
	public static List<MetaDataProperty> getMetaInfos(ReportLayout layout) {
		if (layout == null || layout.getMetaInfo() == null) {
			return Collections.emptyList();
		}
		// Returns the layout's own list rather than a copy; the empty fallback is immutable.
		return layout.getMetaInfo().getInfo();
	}
	
	/**
	 * Get all sheets.
	 */
	public static List<Sheet> getAllSheets(ReportLayout layout) {
		if (layout == null || layout.getSheets() == null) {
			return Collections.emptyList();
		}
		// Callers get the live sheet list when present, but an immutable empty list otherwise, so
		// they should not modify the result.
		return layout.getSheets().getSheet();
	}
	
	/**
	 * Get data blocks from a specific sheet.
	 */
	public static List<DataBlock> getDataBlocksFromSheet(Sheet sheet) {
		if (sheet == null || sheet.getDataBlocks() == null) {
			return Collections.emptyList();
		}
		// May return null if the DataBlocks container holds a null list, unlike getAllDataBlocks,
		// which filters that case out.
		return sheet.getDataBlocks().getDataBlock();
	}
}
