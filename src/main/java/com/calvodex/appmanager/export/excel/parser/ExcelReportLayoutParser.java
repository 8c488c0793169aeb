/*
 * Builds a ReportLayout object tree from an XML layout document, read either from a file or from a
 * stream. Both entry points parse with a DocumentBuilder from SecurityUtil, normalize the root,
 * and pass it to parseReportLayout. That method descends through metaInfo, sheets, sheet,
 * columnWidths and dataBlocks in turn, and each step creates its model object and fills it from
 * element attributes. No state is kept between calls. Malformed numeric attributes surface as
 * NumberFormatException from the entry points.
 */
package com.calvodex.appmanager.export.excel.parser;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.export.excel.sheet.ColumnWidth;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.sheet.DataBlocks;
import com.calvodex.appmanager.export.excel.sheet.MetaDataProperty;
import com.calvodex.appmanager.export.excel.sheet.ReportLayout;
import com.calvodex.appmanager.export.excel.sheet.ReportMetaData;
import com.calvodex.appmanager.export.excel.sheet.Sheet;
import com.calvodex.appmanager.export.excel.sheet.Sheets;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExcelReportLayoutParser
{

    public static ReportLayout parseXmlFile(String filePath) throws Exception
    {
        // The file is resolved through AMSecurityUtil against the report book folder constant
        // rather than opened from filePath directly.
        File xmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_BOOK_FOLDER, filePath, true);
        DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);

        // Normalizing merges adjacent text nodes; the parsing below reads only element names and
        // attributes.
        doc.getDocumentElement().normalize();

        return parseReportLayout(doc.getDocumentElement());
    }

    public static ReportLayout parseXml(InputStream xmlStream) throws Exception
    {
        DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
        Document doc = dBuilder.parse(xmlStream);

        doc.getDocumentElement().normalize();

        return parseReportLayout(doc.getDocumentElement());
    }

    private static ReportLayout parseReportLayout(Element reportLayoutElement)
    {
        ReportLayout reportLayout = new ReportLayout();

        // getElementsByTagName searches all descendants in document order, so the first metaInfo
        // at any depth is used and any later ones are ignored; when there is none, setMetaInfo is
        // never called.
        NodeList metaInfoNodes = reportLayoutElement.getElementsByTagName("metaInfo");
        if (metaInfoNodes.getLength() > 0)
        {
            Element metaInfoElement = (Element) metaInfoNodes.item(0);
            reportLayout.setMetaInfo(parseMetaInfo(metaInfoElement));
        }

        NodeList sheetsNodes = reportLayoutElement.getElementsByTagName("sheets");
        if (sheetsNodes.getLength() > 0)
        {
            Element sheetsElement = (Element) sheetsNodes.item(0);
            reportLayout.setSheets(parseSheets(sheetsElement));
        }

        return reportLayout;
    }

    private static ReportMetaData parseMetaInfo(Element metaInfoElement)
    {
        ReportMetaData reportMetaData = new ReportMetaData();
        // Each info element adds one name/value pair in document order; an absent attribute reads
        // as an empty string, not null.
        NodeList infoNodes = metaInfoElement.getElementsByTagName("info");

        for (int i = 0; i < infoNodes.getLength(); i++)
        {
            Element infoElement = (Element) infoNodes.item(i);

            MetaDataProperty metaDataProperty = new MetaDataProperty();
            metaDataProperty.setName(infoElement.getAttribute("name"));
            metaDataProperty.setValue(infoElement.getAttribute("value"));

            reportMetaData.addInfo(metaDataProperty);
        }

        return reportMetaData;
    }

    private static Sheets parseSheets(Element sheetsElement)
    {
        Sheets sheets = new Sheets();
        NodeList sheetNodes = sheetsElement.getElementsByTagName("sheet");

        for (int i = 0; i < sheetNodes.getLength(); i++)
        {
            Element sheetElement = (Element) sheetNodes.item(i);
            // Sheets are added in document order; the order attribute is only stored on each
            // Sheet, not used to sort here.
            sheets.addSheet(parseSheet(sheetElement));
        }

        return sheets;
    }

    private static Sheet parseSheet(Element sheetElement)
    {
        Sheet sheet = new Sheet();

        sheet.setName(sheetElement.getAttribute("name"));

        // An absent order attribute leaves the Sheet's own default; a non-numeric one such as
        // "first" throws NumberFormatException.
        String orderStr = sheetElement.getAttribute("order");
        if (!orderStr.isEmpty())
        {
            sheet.setOrder(Integer.parseInt(orderStr));
        }

        sheet.setSheetType(sheetElement.getAttribute("sheetType"));

        // As with the other lookups, only the first columnWidths descendant is read, and it is
        // searched for at any depth under the sheet.
        NodeList columnWidthsNodes = sheetElement.getElementsByTagName("columnWidths");
        if (columnWidthsNodes.getLength() > 0)
        {
            Element columnWidthsElement = (Element) columnWidthsNodes.item(0);
            parseColumnWidths(columnWidthsElement, sheet);
        }

        NodeList dataBlocksNodes = sheetElement.getElementsByTagName("dataBlocks");
        if (dataBlocksNodes.getLength() > 0)
        {
            Element dataBlocksElement = (Element) dataBlocksNodes.item(0);
            sheet.setDataBlocks(parseDataBlocks(dataBlocksElement));
        }

        return sheet;
    }

    private static DataBlocks parseDataBlocks(Element dataBlocksElement)
    {
        DataBlocks dataBlocks = new DataBlocks();
        NodeList dataBlockNodes = dataBlocksElement.getElementsByTagName("dataBlock");

        for (int i = 0; i < dataBlockNodes.getLength(); i++)
        {
            Element dataBlockElement = (Element) dataBlockNodes.item(i);
            dataBlocks.addDataBlock(parseDataBlock(dataBlockElement));
        }

        return dataBlocks;
    }

    private static DataBlock parseDataBlock(Element dataBlockElement)
    {
        DataBlock dataBlock = new DataBlock();

        dataBlock.setPlaceholder(dataBlockElement.getAttribute("placeholder"));
        dataBlock.setType(dataBlockElement.getAttribute("type"));
        dataBlock.setPosition(dataBlockElement.getAttribute("position"));
        dataBlock.setLabel(dataBlockElement.getAttribute("label"));

        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" sets false;
        // an absent attribute leaves the default untouched.
        String linkFromHomeSheetStr = dataBlockElement.getAttribute("linkFromHomeSheet");
        if (!linkFromHomeSheetStr.isEmpty())
        {
            dataBlock.setLinkFromHomeSheet(Boolean.parseBoolean(linkFromHomeSheetStr));
        }

        // When present, spacing must be an integer, otherwise NumberFormatException propagates.
        String spacingStr = dataBlockElement.getAttribute("spacing");
        if (!spacingStr.isEmpty())
        {
            dataBlock.setSpacing(Integer.parseInt(spacingStr));
        }

        return dataBlock;
    }

    private static void parseColumnWidths(Element columnWidthsElement, Sheet sheet)
    {
        NodeList columnWidthNodes = columnWidthsElement.getElementsByTagName("columnWidth");

        for (int i = 0; i < columnWidthNodes.getLength(); i++)
        {
            Element columnWidthElement = (Element) columnWidthNodes.item(i);
            ColumnWidth columnWidth = parseColumnWidth(columnWidthElement);

            // parseColumnWidth returns null for entries that lack a usable target or a width, and
            // those entries are dropped without notice.
            if (columnWidth != null)
            {
                sheet.addColumnWidth(columnWidth);
            }
        }
    }

    /**
     * Maps one columnWidth element to a ColumnWidth, or to null. With applyToAll="true" the column
     * attribute is ignored: autoSize="true" gives autoSizeAll, else width="20" gives
     * defaultWidth(20). Otherwise column="3" with autoSize gives autoSize(3), or with width="15"
     * gives forColumn(3, 15). autoSize wins over width in both branches.
     */
    private static ColumnWidth parseColumnWidth(Element columnWidthElement)
    {
        String applyToAllStr = columnWidthElement.getAttribute("applyToAll");
        String columnStr = columnWidthElement.getAttribute("column");
        String widthStr = columnWidthElement.getAttribute("width");
        String autoSizeStr = columnWidthElement.getAttribute("autoSize");

        boolean applyToAll = !applyToAllStr.isEmpty() && Boolean.parseBoolean(applyToAllStr);
        boolean autoSize = !autoSizeStr.isEmpty() && Boolean.parseBoolean(autoSizeStr);

        if (applyToAll)
        {
            if (autoSize)
            {
                return ColumnWidth.autoSizeAll();
            } else if (!widthStr.isEmpty())
            {
                return ColumnWidth.defaultWidth(Integer.parseInt(widthStr));
            }
        } else if (!columnStr.isEmpty())
        {
            int columnIndex = Integer.parseInt(columnStr);

            if (autoSize)
            {
                return ColumnWidth.autoSize(columnIndex);
            } else if (!widthStr.isEmpty())
            {
                return ColumnWidth.forColumn(columnIndex, Integer.parseInt(widthStr));
            }
        }

        // Reached when applyToAll is not true and column is absent, or when a target is set but
        // neither autoSize nor width is.
        return null;
    }
}
