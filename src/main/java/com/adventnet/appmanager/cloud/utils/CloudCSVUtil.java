package com.adventnet.appmanager.cloud.utils;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.Reader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public class CloudCSVUtil {

    private CSVReader csvReader                                 = null;

    private char separator                                      = ',';
    private char quoteChar                                      = '"';
    private char escapeChar                                     = '\\';
    private int linesToSkip                                     = 0;
    private boolean strictQuotes                                = false;
    private boolean ignoreLeadingWhiteSpace                     = true;
    private boolean setHeaderAsList                             = true;
    // whether the CSV has been parsed into records
    private boolean isCSVParsed                                 = false;

    // the records parsed from CSV file
    private List<String[]> records                              = null;
    // first record as header - if exists
    private List<String> headerList                             = null;

    // to handle special cases
    private Function<String[], String> specialHandlingFunction  = null;

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public void setEscapeChar(char escapeChar) {
        this.escapeChar = escapeChar;
    }

    public void setLinesToSkip(int linesToSkip) {
        this.linesToSkip = linesToSkip;
    }

    public void setStrictQuotes(boolean strictQuotes) {
        this.strictQuotes = strictQuotes;
    }

    public void setIgnoreLeadingWhiteSpace(boolean ignoreLeadingWhiteSpace) {
        this.ignoreLeadingWhiteSpace = ignoreLeadingWhiteSpace;
    }

    public void setHeaderAsList(boolean setHeaderAsList) {
        this.setHeaderAsList = setHeaderAsList;
    }

    /**
     * Initialise the CSV reader over the given reader using the configured parser settings.
     *
     * @param reader the source of the CSV content
     */
    public void initializeCSVReaderForString(Reader reader) {
        // to build the CSV parser to parse CSV files
        CSVParser parser = new CSVParserBuilder().withSeparator(separator).withEscapeChar(escapeChar)
                .withQuoteChar(quoteChar).withStrictQuotes(strictQuotes)
                .withIgnoreLeadingWhiteSpace(ignoreLeadingWhiteSpace).build();

        // to build the CSV reader using the CSV parser
        this.csvReader = new CSVReaderBuilder(reader).withCSVParser(parser).withSkipLines(linesToSkip).build();
    }

    /**
     * After successfully creating the CSV reader, invoke this method to process the CSV and populate the list (records).
     * @return true if the CSV was parsed, false otherwise
     */
    public boolean parseCSV() {
        try {
            records = csvReader.readAll();

            // When the header is enabled, the first row read is taken out of records here, so
            // records holds only data rows from this point and a single-row CSV leaves records
            // empty.
            if (setHeaderAsList && !records.isEmpty()) {
                headerList = Arrays.asList(records.remove(0));
            }

            isCSVParsed = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * call only after parsing the csv
     *
     * @return header
     */
    public List<String> getHeaderList() {
        // The header is taken lazily only if parseCSV did not already set it; records must be
        // non-null here, since calling this before parsing throws a NullPointerException.
        if(setHeaderAsList && !records.isEmpty() && headerList == null){
            headerList = Arrays.asList(records.remove(0));
        }
        return headerList;
    }

    public List<String[]> getRecords() {
        return this.records;
    }

    public List<String[]> parseAndGetRecords() {
        // A null records list is the only sign that parsing has not run; after setRecords this
        // call skips parsing and returns null while isCSVParsed is still false.
        if (records == null) { // parseCSV not invoked
            parseCSV();
        }

        // A failed parse leaves isCSVParsed false, so callers get null instead of a partial list.
        return isCSVParsed ? records : null;
    }

    public void setRecords(List<String[]> records) {
        this.records = records;
    }

    public List<String[]> getRecords(int startLimit, int endLimit) {
        if (records == null) {
            return null;
        }

        // Out-of-range bounds are clamped rather than rejected, e.g. with 10 records, (-5, 50)
        // gives subList(0, 10); a start greater than the end, such as (8, 3), still throws from
        // subList.
        if (startLimit < 0 || startLimit > records.size()) {
            startLimit = 0;
        }

        if (endLimit < 0 || endLimit > records.size()) {
            endLimit = records.size();
        }

        // The returned view is backed by records, so later changes to records show through it, and
        // structural changes to records make it unusable.
        return records.subList(startLimit, endLimit);
    }

    public String[] getFirstRowFromRecordsAndDeleteRecords() {
        return getFirstRowFromRecordsAndDeleteRecords(false);
    }

    /**
     * fetch the first row / record from the records and remove the values within the list.
     *
     * @param retainFirstRecord whether the first record is kept in the list after clearing
     * @return the first record, or null if there is none
     */
    public String[] getFirstRowFromRecordsAndDeleteRecords(boolean retainFirstRecord) {
        String[] record = null;
        try {
            if (isCSVParsed && records != null && !records.isEmpty()) {
                record = records.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The list is cleared even when reading the first row failed, so after this call
            // records holds at most the one retained row.
            if (records != null) {
                records.clear();
                if (retainFirstRecord && record != null) {
                    records.add(record);
                }
            }
        }

        return record;
    }

    public long getRecordsSize() {
        // -1 means records was never set, which keeps it distinct from a parsed CSV with zero data
        // rows.
        return records != null ? records.size() : -1;
    }

    /**
     * sort the records according to the comparator
     *
     * @param comparator
     */
    public void sortRecords(Comparator<String[]> comparator) {
        records.sort(comparator);
    }

    /**
     * filter the records in CSV <br>
     * the predicate lambda function can have any logic to filter rows depending on user-input such as, rows where specific column value is equal to something, etc., automatically deletes the rows
     * whose lambda expressions is true
     *
     * @param predicateLamdaFunction function that takes in a single row of CSV and returns a boolean value
     */
    public void filterRowsInCSV(Predicate<String[]> predicateLamdaFunction) {
        try {
            // Rows for which the predicate returns true are removed; the rest stay in their
            // original order.
            records.removeIf(predicateLamdaFunction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * specified a function to handle specific cases for columns, (For eg: need to match two column values and fetch a third value)
     *
     * @param lambdaFunction
     */
    public void setSpecialHandling(Function<String[], String> lambdaFunction) {
        this.specialHandlingFunction = lambdaFunction;
    }

    /**
     * get the first value for a column (if available)
     *
     * @param columnName
     * @return the value of the column in the first record, or null
     */
    public String getFirstValueForColumn(String columnName) {
        String value = null;

        try {
            // Lookup works by exact, case-sensitive header name, so it needs the header to have
            // been taken as a list.
            if (headerList != null && !headerList.isEmpty() && StringUtils.isNotBlank(columnName)) {

                int index = headerList.indexOf(columnName);
                if (index > -1) {
                    value = getFirstValueForColumnIndex(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getFirstValueForColumnIndex(int columnIndex) throws ArrayIndexOutOfBoundsException {
        String value = null;

        if (records != null && !records.isEmpty()) {
            // A columnIndex beyond the first row's width throws ArrayIndexOutOfBoundsException to
            // the caller.
            value = records.get(0)[columnIndex];
        }
        return value;
    }

    /**
     * process the CSV and return the values in string format as expected for CONF (tabular data), <br>
     * Assumes the CSV consists of column values in string format (need not be double as in mailbox data) <br>
     * row values separated by '\n', column separated by '\t|' <br>
     * Also fills blank values ('') with N.D, (common to both)
     *
     * @param limit maximum number of records, -1 for all
     * @return the formatted rows
     */
    public String getCONFFormattedRowsForTabularData(int limit, BiFunction<Integer, String, String> lambdaBiFunction, int... indexes) {
        StringJoiner rowJoiner = new StringJoiner("\n");

        // -1 or an oversized limit means every record, e.g. a limit of 500 with 120 records
        // outputs 120 rows; other negative values make subList throw.
        if (limit == -1 || limit > records.size()) {
            limit = records.size();
        }

        // read the records and input 'limit' number of records
        for (String[] row : records.subList(0, limit)) {
            rowJoiner.add(getColumnsAsRow(row, lambdaBiFunction, indexes));
        }

        return rowJoiner.toString();

    }

    /**
     * process the CSV and return the values in string format as expected for CONF (mailbox usage data), <br>
     * also requires the value in respective column to reach a certain limit to be included in the returned value;
     * processing stops at the first row below the limit
     * @param limit
     * @param limitIndex
     * @param limitValue
     * @param lambdaBiFunction
     * @param indexes
     * @return the formatted rows
     */
    public String getCONFFormattedRowsForMailboxData(int limit, int limitIndex, double limitValue, BiFunction<Integer, String, String> lambdaBiFunction, int... indexes) {
        StringJoiner rowJoiner = new StringJoiner("\n");

        if (limit == -1 || limit > records.size()) {
            limit = records.size();
        }

        // read the records and input 'limit' number of records
        for (String[] row : records.subList(0, limit)) {
            // A blank, "N.D" or unparsable value counts as 0.0, so it stops the loop whenever
            // limitValue is above zero.
            double currentRowValue = 0.0d;
            try {
                if (StringUtils.isNotBlank(row[limitIndex]) && !row[limitIndex].contains("N.D")) {
                    currentRowValue = Double.parseDouble(row[limitIndex]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // for mailbox usage disk space limit
            if (currentRowValue < limitValue) {
                break;
            }

            rowJoiner.add(getColumnsAsRow(row, lambdaBiFunction, indexes));
        }

        return rowJoiner.toString();
    }

    /**
     * return the list of columns as a single string - '\t|' <br>
     *
     * @param row           the record (row)
     * @param indexes       column indexes to append to the ROW <br>
     *                      -ve integers indicate the usage of special handling function - if valid
     *
     * @return the selected columns joined into a single row
     */
    public String getColumnsAsRow(String[] row, BiFunction<Integer, String, String> lambdaBiFunction, int... indexes) {

        // With indexes [0, 2] and row {"a", "", "c"} the output is "a\t|c"; an empty value at an
        // index would become "N.D".
        StringJoiner columnJoiner = new StringJoiner("\t|");
        for (int index : indexes) {
            String value = null;
            // Any negative index produces one value from the whole row through the special
            // handling function, and without that function it produces "N.D".
            if (index < 0) {
                if (specialHandlingFunction != null) {
                    value = specialHandlingFunction.apply(row);
                } else {
                    value = "N.D";
                }
            } else {
                value = row[index];
                if (lambdaBiFunction != null) {
                    // The transform receives the column index and the raw cell value, which may be
                    // empty; the function should handle that case.
                    value = lambdaBiFunction.apply(index, value);
                }
            }

            // The blank check runs after the transform, so a transform that returns blank or null
            // also yields "N.D".
            columnJoiner.add(StringUtils.isNotBlank(value) ? value : "N.D");
        }

        return columnJoiner.toString();
    }

    public void closeCSVParser() {
        try {
            if (csvReader != null) {
                csvReader.close();
            }

            // Clearing empties the list in place, so any list or subList obtained earlier from
            // getRecords is affected as well.
            if (records != null) {
                records.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
