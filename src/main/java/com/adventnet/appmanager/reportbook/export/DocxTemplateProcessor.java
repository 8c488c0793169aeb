package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;

/**
 * Fills a DOCX template by replacing named placeholders with text or tables and writes the result
 * to a file. Placeholders are applied one at a time in list order, so a later placeholder can
 * match text produced by an earlier one.
 */
public class DocxTemplateProcessor {

    private final DocxExporter tableExporter;

    public DocxTemplateProcessor() {
        this.tableExporter = new DocxExporter();
    }

    /**
     * Processes a DOCX template from an InputStream, replacing placeholders with data
     * and saving the final document to a server path.
     *
     * @param templateStream The InputStream of the DOCX template.
     * @param outputPath     The absolute path on the server to save the processed DOCX file.
     * @param placeholders   The list of placeholder data to apply to the template.
     * @throws Exception if any error occurs during document processing.
     */
    public void processTemplate(InputStream templateStream, String outputPath, List<ReportResultData<?>> placeholders) throws Exception {
        if (templateStream == null) {
            throw new IllegalArgumentException("Template stream cannot be null.");
        }
        if (outputPath == null) {
            throw new IllegalArgumentException("Output path cannot be null.");
        }
        if (placeholders == null) {
            throw new IllegalArgumentException("Placeholders list cannot be null.");
        }

        XWPFDocument doc = null;
        try {
            // Any failure while parsing the stream, including an Error, is reported as one generic
            // RuntimeException, and the original cause is not attached.
            doc = new XWPFDocument(templateStream);
        } catch (Throwable e) {
            AMLog.debug("Error loading DOCX template from input stream");
            throw new RuntimeException("The template document is missing or contains invalid placeholders.");
        }

        // Iterate over the dynamic placeholders list and apply the data
        for (ReportResultData<?> placeholder : placeholders) {
            if (placeholder == null) {
                AMLog.debug("Warning: Encountered a null placeholder in the list. Skipping.");
                continue;
            }
            // Names that are blank after trimming are skipped here. This matters because an empty
            // name would otherwise reach paragraphContainsPlaceholderText, which throws on empty
            // text.
            if (placeholder.getPlaceholderName() == null || placeholder.getPlaceholderName().trim().isEmpty()) {
                AMLog.debug("Warning: Encountered a placeholder with a null or empty name. Skipping.");
                continue;
            }

            if (placeholder.getType() == null) {
                AMLog.debug("Warning: Placeholder '" + placeholder.getPlaceholderName() + "' has a null type. Skipping.");
                continue;
            }

            processSinglePlaceholder(doc, placeholder);
        }

        try {
            File outputFile = new File(outputPath);
            // The output path must already be in canonical form. A path containing "..", ".", or a
            // symlink makes the absolute and canonical forms differ, so writing is refused.
            if (!outputFile.getAbsolutePath().equals(outputFile.getCanonicalPath())) {
                throw new IOException("Output path is not valid: " + outputPath);
            }

            File parentDir = outputFile.getParentFile();
            // A bare file name has a null parent and is written relative to the working directory.
            // In that case no directory is created.
            if (parentDir != null && !parentDir.exists()) {
                FileUtils.forceMkdir(parentDir);
            }

            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                doc.write(fos);
            }
        } catch (IOException e) {
            AMLog.debug("Error writing processed DOCX to path: " + outputPath);
            throw e;
        }
    }

    /**
     * Processes a single placeholder based on its type.
     *
     * @param doc         The XWPFDocument.
     * @param placeholder The placeholder data.
     */
    private void processSinglePlaceholder(XWPFDocument doc, ReportResultData<?> placeholder) {
        switch (placeholder.getType()) {
            case TEXT:
                replaceTextInDocument(doc, placeholder);
                break;
            case TABLE:
                replaceTablePlaceholderInDocument(doc, placeholder);
                break;
            default:
                AMLog.debug("Warning: Unsupported placeholder type encountered: " + placeholder.getType() + " for placeholder: '" + placeholder.getPlaceholderName() + "'. Skipping.");
                break;
        }
    }

    /**
     * Replaces text placeholders in the document with corresponding text data.
     *
     * @param doc         The XWPFDocument.
     * @param placeholder The placeholder data.
     */
    private void replaceTextInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();
        // A null data value becomes the literal text "null" in the document.
        String replacementText = String.valueOf(placeholder.getData());

        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            replaceInRuns(paragraph.getRuns(), placeholderText, replacementText);
        }

        // Only top-level tables are visited here. Tables nested inside cells, and headers, footers
        // and text boxes, are not searched.
        for (XWPFTable table : doc.getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (XWPFParagraph paragraph : cell.getParagraphs()) {
                        replaceInRuns(paragraph.getRuns(), placeholderText, replacementText);
                    }
                }
            }
        }
    }

    /**
     * Utility to replace placeholder text within a list of runs.
     */
    private void replaceInRuns(List<XWPFRun> runs, String placeholderText, String replacementText) {
        for (XWPFRun run : runs) {
            // Only the first text segment of each run is examined. A placeholder split across
            // several runs, or one sitting in a later segment, is not matched and stays in the
            // output.
            String text = run.getText(0);
            if (text != null && text.contains(placeholderText)) {
                run.setText(text.replace(placeholderText, replacementText), 0);
            }
        }
    }

    /**
     * Finds paragraphs with a given table placeholder and replaces them by inserting
     * a new table, then removing the placeholder paragraph.
     * This method iterates backwards to avoid issues when modifying the document body elements list.
     *
     * @param doc         The XWPFDocument.
     * @param placeholder The placeholder data containing the ReportResult.
     */
    private void replaceTablePlaceholderInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();

        // A missing value or a non-ReportResult value does not produce a table. It falls back to
        // an italic grey no-data message in place of the placeholder text.
        if (placeholder.getData() == null || !(placeholder.getData() instanceof ReportResult)) {
            replaceTablePlaceholderWithNoDataMessage(doc, placeholderText);
            return;
        }
        ReportResult reportResult = (ReportResult) placeholder.getData();

        // Iterate backwards through body elements to avoid issues with modifying list during forward iteration
        List<IBodyElement> bodyElements = doc.getBodyElements();
        // Walking backwards keeps earlier indices valid after the new table is inserted and the
        // paragraph removed. Both changes sit at or after index i, so the next element to visit,
        // i-1, does not shift.
        for (int i = bodyElements.size() - 1; i >= 0; i--) {
            IBodyElement element = bodyElements.get(i);
            if (element instanceof XWPFParagraph) {
                XWPFParagraph currentParagraph = (XWPFParagraph) element;
                // The whole paragraph text is matched here, not individual runs. So a placeholder
                // split across runs still gets a table, and the entire paragraph is removed,
                // including any other text it holds.
                if (paragraphContainsPlaceholderText(currentParagraph, placeholderText)) {
                    XmlCursor cursor = currentParagraph.getCTP().newCursor();
                    if (cursor == null) {
                        AMLog.debug("Error: Could not obtain cursor for paragraph containing placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        continue;
                    }

                    // The table is inserted at the paragraph's position, ahead of it, and only
                    // then is the paragraph removed. Removing the paragraph first would leave the
                    // cursor without an anchor.
                    XWPFTable newTable = doc.insertNewTbl(cursor);
                    if (newTable == null) {
                        AMLog.debug("Error: Failed to insert new table for placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        cursor.dispose();
                        continue;
                    }
                    try {
                        tableExporter.formatTableInDocument(newTable, reportResult);

                        // The position is looked up again after insertion because the new table
                        // has shifted the paragraph's body index by one.
                        int paragraphToRemoveIndex = doc.getPosOfParagraph(currentParagraph);
                        if (paragraphToRemoveIndex != -1) {
                            // Add a check to ensure the removal is current
                            if (doc.getBodyElements().get(paragraphToRemoveIndex) == currentParagraph) {
                                doc.removeBodyElement(paragraphToRemoveIndex);
                            } else {
                                // As a fallback, try removing by iterating if index-based removal is unstable
                                boolean removed = false;
                                for (int k = 0; k < doc.getBodyElements().size(); k++) {
                                    if (doc.getBodyElements().get(k) == currentParagraph) {
                                        doc.removeBodyElement(k);
                                        removed = true;
                                        break;
                                    }
                                }
                                if (!removed) {
                                    AMLog.debug("Error: Could not reliably remove placeholder paragraph for '" + placeholderText + "' after table insertion. The placeholder text might remain.");
                                }
                            }
                        } else {
                            AMLog.debug("Error: Could not find paragraph for placeholder '" + placeholderText + "' for removal after table insertion. The placeholder text might remain.");
                        }
                    } catch (Exception e) {
                        AMLog.debug("Error processing table placeholder '" + placeholder.getPlaceholderName() + "': " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        cursor.dispose();
                    }
                }
            }
        }
    }

    /**
     * Replaces a table placeholder with a no-data message when no table data is available.
     *
     * @param doc             The XWPFDocument.
     * @param placeholderText The placeholder text to replace.
     */
    private void replaceTablePlaceholderWithNoDataMessage(XWPFDocument doc, String placeholderText) {
        String noDataMessage = FormatUtil.getString("am.poll.data.schedule.report.nodata.text");

        // Only top-level body paragraphs are searched. A table placeholder inside a table cell
        // keeps its original text when there is no data.
        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            if (paragraphContainsPlaceholderText(paragraph, placeholderText)) {
                replaceInRuns(paragraph.getRuns(), placeholderText, noDataMessage);

                // Every run whose first segment contains the message is styled. This includes runs
                // where the message text was already present before the replacement.
                for (XWPFRun run : paragraph.getRuns()) {
                    String text = run.getText(0);
                    if (text != null && text.contains(noDataMessage)) {
                        run.setItalic(true);
                        run.setColor("808080");
                    }
                }
            }
        }
    }

    /**
     * Checks if a paragraph contains the specified placeholder text.
     *
     * @param paragraph       The paragraph to check.
     * @param placeholderText The text to search for.
     * @return true if the paragraph contains the text, false otherwise.
     */
    private boolean paragraphContainsPlaceholderText(XWPFParagraph paragraph, String placeholderText) {
        if (paragraph == null) {
            throw new IllegalArgumentException("Paragraph cannot be null.");
        }
        // Callers pass names that have already been filtered in processTemplate, so this check
        // only fires if that filter changes.
        if (placeholderText == null || placeholderText.isEmpty()) {
            throw new IllegalArgumentException("Placeholder text cannot be null or empty.");
        }
        String paragraphText = paragraph.getText();
        return paragraphText != null && paragraphText.contains(placeholderText);
    }

}
