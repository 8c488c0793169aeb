package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Advanced Filtering api intention is to provide a great flexibility for user to choose the search criteria . <br>
 * There are LuceneCriteria available with this api.
 */
public class FilterResult{

   /**
    * used to filter the result if there is any tie with resource criteria <resource criteria> AND <search criteria>
    */
   public static final int OR = 0;
   /**
    * used to filter the result if there is any tie with resource criteria
    */
   public static final int AND = 1;

   public static final int EQUALS = 1;
   public static final int NOT_EQUALS = 2;
   public static final int STARTS_WITH = 3;
   public static final int GE = 5;
   public static final int LE = 6;
   public static final int CONTAINS = 4;
   public static final int GT = 17;
   public static final int LT = 18;
   public static final int DOES_NOT_CONTAIN = 7;
   public static final int PARTIALEQUALS = 8;
   public static final int PARTIALCONTAINS = 9;
   public static final int NOT_STARTS_WITH = 10;
   public static final int ENDS_WITH = 11;
   public static final int NOT_ENDS_WITH = 12;
   public static final int IS_EMPTY = 13;
   public static final int IS_NOT_EMPTY = 14;
   public static final int IN_LIST = 15;
   public static final int NOT_IN_LIST = 16;

   /**Default constructor**/
   public FilterResult(){}


   //Rows to be parsed.
   private String[] rows = null;
   private LuceneCriteria luceneCriteria = null;
   private int rowIdentifier = 0;
   /**
    * specifies the rows to be searched before search-limit falls on batch.<br>
    * set according to search direction.
    */
   private int hitsLimit = 0;
   private BatchResult batchRes =null;

   private int matchCount = 0; //No of rows found matching criteria
   private int direction = 1;
   private int indexID = 0;
   private int docID = 0;
   private String logType;
   private String msgField = null;
   //main batch document
   private Document mainDoc;

   private TimeFilter timeFilter = null;

   //Certain log data has field delimiter "\t" in the Message
   private static final String ALT_FIELD_DELIMITER = "<-->"; //No I18N
   private static final String ALT_LINE_DELIMITER = "<__>";//No I18N

   private static final Logger LOGGER = Logger.getLogger(FilterResult.class.getName());
   public FilterResult(BatchResult batchRes,Document mainDoc,LuceneCriteria luceneCriteria,int hitsLimit,int indexID, int docID, int rowIdentifier,int direction,String logType , Query query , Set<String> highlightFields){
      this.highlightingFields = highlightFields;
      this.query = query;
      this.batchRes =batchRes;
      this.mainDoc  = mainDoc;
      this.luceneCriteria=luceneCriteria;
      this.hitsLimit = hitsLimit;
      this.indexID = indexID;
      this.docID = docID;
      this.rowIdentifier = rowIdentifier;
      this.direction = direction;
      this.logType = logType;
      if(this.luceneCriteria.getResultFormat() != LuceneConstants.ResultFormat.NONE) {
         loadFieldDetailsForMapResults();
         //Finding the exact Msg field that got Indexed. (For SanitizedMsg & BOD keys)
         List<String> aliasMsgNames = LogIndexingAPI.getInstance().getAliasFieldNamesMap().get("MESSAGE"); //No I18N
         for (int i = 0; i < aliasMsgNames.size(); i++) {
            msgField = mainDoc.get(aliasMsgNames.get(i));
            if(msgField != null) {
               break;
            }
         }
      }
   }

   public void setMsgField(String msgField){
      this.msgField = msgField;
   }
   public void setTimeFilter(TimeFilter timeFilter){
      this.timeFilter = timeFilter;
   }

   private void matchRows(){
      //main batch filed value
      String batchFieldVal = mainDoc.get("FIELD"); //No I18N
      String fieldDelimitor = luceneCriteria.getFieldDelimiter();
      String msgDelimitor = luceneCriteria.getMsgDelimiter();

      /*Reads non-default delimitors for result-grid purpose.*/
      if(batchFieldVal.indexOf(ALT_FIELD_DELIMITER) > 0 && batchFieldVal.indexOf(ALT_LINE_DELIMITER) > 0){
         rows = batchFieldVal.split(ALT_LINE_DELIMITER); //for views of batch FILED containing "\t"
         fieldDelimitor = ALT_FIELD_DELIMITER;
      } else {
         fieldDelimitor = "\t";
         Properties prop =new Properties();
         prop.setProperty("FIELD_DELIMITER", fieldDelimitor);              // No I18N
         prop.setProperty("LINE_DELIMITER", "\n");                  // No I18N
         luceneCriteria.setBatchDelimitors(prop);
         rows = batchFieldVal.split(luceneCriteria.getLineDelimiter());
      }
      
      // Clamps rowIdentifier so that start never goes negative. With 5 rows and rowIdentifier 8,
      // start becomes 0.
      if(rowIdentifier > rows.length){
         rowIdentifier = rows.length;
      }
      int start = rows.length - rowIdentifier;
      int incr = 1;
      if(direction == -1){ // search preference previous(search upwards)
         incr = 0;
      }

      String[] cols;
      boolean result;
      String[] msgValueArr = null;
      boolean isTimeFiltered = (this.timeFilter != null) ? true : false;
      if(msgField != null) {
         msgValueArr = msgField.split(msgDelimitor);
      }
      // Walks rows from the end of the batch toward index 0 when direction is 1, and from index 0
      // upward when direction is -1. With 10 rows and rowIdentifier 3, a downward search starts at
      // i = 6, while an upward search starts at i = 7 because incr is 0.
      for (int i = start-incr; i >= 0;i -= direction) {
         // Only an upward search can run past the last row, and reaching it ends the scan of this
         // batch.
         if(i > rows.length -1) return ;

         String row = rows[i];
         cols = row.split(fieldDelimitor);     //NO I18N
         if(isTimeFiltered && !(timeFilter.match(cols)) ){
            continue;
         }
         if(luceneCriteria.getJsonCritHandler() != null &&  msgField != null  ){
            // Assumes the message field holds one delimited entry per row, in row order. If there
            // are fewer entries than rows, this index throws.
            luceneCriteria.getJsonCritHandler().setMessageVal(msgValueArr[i]);
         }
         result = matchConstraints(row, cols, i);

         String msgVal = null;
         if (result) {
            if(msgField != null){
               msgVal = msgValueArr[i];
               // Message criteria are applied separately only when there is no JSON handler. The
               // handler has already seen the message value through setMessageVal.
               if( luceneCriteria.getJsonCritHandler() == null){
                  result = applyMsgCriteria(msgVal , luceneCriteria.getMsgFieldCriteria());
                  if(!result){
                     continue;
                  }
               }
            }
            else if(!indexedFields.isEmpty() && indexedFields.contains("RAWLOG")) { //No I18N
               int msgValPos = indexedFields.indexOf("RAWLOG"); //No I18N
               if(msgValPos > -1 && msgValPos < cols.length) {
                  msgVal = cols[msgValPos];
               }
            }
            if(direction == 1){   // Search Down
               // The limit is checked before adding the row, so a downward search stops after
               // exactly hitsLimit hits. endOfSearch false means more matches may remain.
               if (batchRes.getSearchCount() == hitsLimit) {
                  batchRes.setEndOfSearch(false);
                  return;
               }
               if(luceneCriteria.getResultFormat() == LuceneConstants.ResultFormat.LIST_OF_MAP){
                  Map fieldMap = getFieldMap(mainDoc, row, msgVal);
                  batchRes.addRow(fieldMap);
               }else if(luceneCriteria.getResultFormat() == LuceneConstants.ResultFormat.LIST_OF_LIST){
                  List resultList = getFieldResultsInList(mainDoc, row, msgVal);
                  batchRes.addListResultsInList(resultList);
               }else{
                  batchRes.addMatchedRow(rows[i]);
                  batchRes.addMatchedID(i);
                  batchRes.setMessageVal(msgVal);
               }
               // The first hit records the start position of the result window, and each later hit
               // moves the end position. Row ids count from the end of the batch: with 10 rows and
               // i = 6 the start row is 3 and the end row is 4.
               if (batchRes.getSearchCount() == 1) {
                  batchRes.setStartIndexID(indexID);
                  batchRes.setStartDocID(docID);
                  batchRes.setStartRowId(rows.length - i -1);
               } else {
                  batchRes.setIndexID(indexID);
                  batchRes.setDocID(docID);
                  batchRes.setRowId(rows.length - i );
               }
            }else { // Search Up
               // An upward search inserts at position 0, so the results stay in the same order a
               // downward search would give.
               if(luceneCriteria.getResultFormat() == LuceneConstants.ResultFormat.LIST_OF_MAP){
                  Map fieldMap = getFieldMap(mainDoc, row, msgVal);
                  batchRes.addRow(0,fieldMap);
               }else if(luceneCriteria.getResultFormat() == LuceneConstants.ResultFormat.LIST_OF_LIST){
                  List resultList = getFieldResultsInList(mainDoc, row, msgVal);
                  batchRes.addListResultsInList(0,resultList);
               }else{
                  batchRes.addMatchedRow(0,rows[i]);
                  batchRes.addMatchedID(0,i);
                  batchRes.setMessageVal(0,msgVal);
               }
               if (batchRes.getSearchCount() == 1) {
                  batchRes.setIndexID(indexID);
                  batchRes.setDocID(docID);
                  // In an upward search the first hit found is the last one shown, so it sets the
                  // end position. Here direction is -1, giving rows.length - i + 1.
                  batchRes.setRowId(rows.length - i - direction );
               }
               // Once hitsLimit is reached, the current hit becomes the start of the window.
               // matchCount is increased here because the return skips the shared increment below.
               if (batchRes.getSearchCount() >= hitsLimit) {
                  batchRes.setStartIndexID(indexID);
                  batchRes.setStartDocID(docID);
                  batchRes.setStartRowId(rows.length - i -1 );
                  matchCount++;
                  return;
               }
            }
            matchCount++;
         } //End of if
         row = null;
         cols = null;
      }
   }
    /**
    * checks whether a given row satisfies the defined Criteria.
    *
    * @param row single line from the batch data
    * @param cols row splitted data into columns
    * @return true if the given row satisfies the defined Criteria.
    */

   private boolean matchConstraints(String row, String[] cols , int rowIndex) {
      //resource * constraints
      boolean result = applyCriteria(cols, luceneCriteria.getResourceCriteria(), OR);
      if (result == false) return false;

      result = applyCriteria(cols, luceneCriteria.getTimeCriteria(),AND);
      if (result == false) return false;

      if(luceneCriteria.isSimpleSearch()){
         result = applyCriteriaForSimpleSearch(row,luceneCriteria.getSimpleSearchTerm());
      }else{
         //* searchCriteria
         Constraint cont = luceneCriteria.getSearchCriteria();
         if(cont != null) {
            result = applyCriteria(cols, cont);
         } else if (luceneCriteria.getJsonCritHandler() != null) {
            result = luceneCriteria.getJsonCritHandler().isCriteriaMatched(cols, logType, mainDoc);
            if(msgField != null) {
               // Clears the per-row message value set before matching, so it cannot carry over to
               // the next row.
               luceneCriteria.getJsonCritHandler().resetMessageVal();
             }
         }
      }
      if (result == false) return false;
     
      //Log type criteria
      if (luceneCriteria.getLogTypeCrit() != null) {
         result = applyCriteria(cols, luceneCriteria.getLogTypeCrit(), OR);
      }

      return result;
   }

   /**
    * Apply search constraints specified in Filters to the rows.
    *
    * @param filters Filter of the given data type.
    * @return true if search  string  has matched the row data.
    */
   private boolean applyCriteria(String[] cols, Constraint[] filters, int condition) {
      // An empty filter array matches every row. Otherwise the result is the last filter's result
      // when no early exit happens.
      if (filters.length == 0) {
         return true;
      }
      Constraint cons;
      boolean result = false;
      for (int j = 0; j < filters.length; j++) {
         cons = filters[j];
         result = cons.match(cols, logType);

         // The condition must be OR or AND. Any other value evaluates every filter and returns
         // only the last result.
         if(condition == OR && result) return true;
         if(condition == AND && result == false) return false;
      }
      return result;
   }

   /**
    * Recursively evaluates a constraint tree. A search condition of -1 marks a leaf that is
    * matched directly, and any other value combines its children with OR or AND.
    */
   private boolean applyCriteria(String[] cols, Constraint cons) {
      if(cons == null) return true;
      boolean result = false;
      int searchCondition = cons.getSearchCondition();
      Constraint[] consArr;
      if(searchCondition != -1){
         consArr = cons.getSearchConstraintArr();
      }else{
         result = cons.match(cols, logType);
         return result;
      }

      for (int i = 0; i < consArr.length; i++) {
         result = applyCriteria(cols, consArr[i]);

         if(searchCondition == OR && result) return true;
         if(searchCondition == AND && result == false) return false;
      }

      return result;
   }

   private boolean applyMsgCriteria(String msg, Constraint cons) {
      if(cons == null) return true;
      boolean result = false;

      int searchCondition = cons.getSearchCondition();
      Constraint[] consArr;
      if(searchCondition != -1){
         consArr = cons.getSearchConstraintArr();
      }else{
         result = cons.matchMsgString(msg);
         return result;
      }

      for (int i = 0; i < consArr.length; i++) {
         result = applyMsgCriteria(msg , consArr[i]);

         if(searchCondition == OR && result) return true;
         if(searchCondition == AND && result == false) return false;
      }

      return result;
   }

   private boolean applyCriteriaForSimpleSearch(String row, String searchTerm){

      //If term has space we split it
      String[] spacedStr = searchTerm.split("\\s+");
      for(int i=0;i<spacedStr.length;i++){
         if((row.indexOf(spacedStr[i])) >= 0){
            return true;
         }
      }
      return false;
   }

   /**
    * returns the number of rows  that has matched  the defined Criteria for a given Batch.
    *
    * @return no of rows that has matched  the defined Criteria for a given Batch.
    */
   public int getMatchCount() {
      matchRows();
      return matchCount;
   }

   //Variables related to creating a map of displayable Fields
   private int[] viewFieldIndexes = null;
   private List viewFields = Collections.EMPTY_LIST;
   private List searchFields = null;
   private List<String> indexedFields = Collections.EMPTY_LIST;
   private Query query;
   private Set<String> highlightingFields = Collections.EMPTY_SET;

   private void loadFieldDetailsForMapResults(){
      this.viewFields = luceneCriteria.getSelectedFields();
      this.viewFieldIndexes = luceneCriteria.getViewFieldPosForLogType(logType);
      this.searchFields = luceneCriteria.getSearchFields();
      // Indexed field names are loaded only when highlighting is requested. Otherwise they stay as
      // the empty list, and the raw log lookup in matchRows finds nothing.
      if(!highlightingFields.isEmpty()){
         List<String> l = LogIndexingAPI.getInstance().getFieldNameMap().get(logType);
         if(l != null) {
            this.indexedFields = l;
         }
      }
   }

   private int[] reloadViewFieldIndexesArr(){
      List indexedFields = LogIndexingAPI.getInstance().getFieldNameMap().get(logType);
      this.viewFieldIndexes = new int[viewFields.size()];
      // Positions stay 0 when the log type has no indexed field list. indexOf gives -1 for fields
      // that are not indexed, and those are then read from the document.
      for(int i=0; i<viewFields.size() && indexedFields != null; i++){
         String field = (String) viewFields.get(i);
         viewFieldIndexes[i] = indexedFields.indexOf(field);
      }
      return this.viewFieldIndexes;
   }
   protected List getViewFields(){
      return this.viewFields;
   }
   protected int[] getViewFieldIndexes(){
      return this.viewFieldIndexes;
   }

   /*
    * Below methods are for LIST of LIST Format result
    *
    */
   /**
    * returns a list of selected fields after matching.
    * <br>For Log Type these fields are fetched from text after parsing and spliting them to get a single token against them.
    *
    * @param doc Lucene lucene document
    * @param row Row data that has matched the given Criteria.
    * @return ArrayList Value of matched field.
    */
   private List getFieldResultsInList(Document doc, String row,String msgVal) {
      String[] fields = row.split(luceneCriteria.getFieldDelimiter());
      List<String> resultList = new ArrayList<String>();
      int[] viewFieldIndexesArr = this.getViewFieldIndexes();
      for (int j = 0; j < viewFieldIndexesArr.length; j++) {
         // A position that is out of range or -1 means the field is not in the row text, so its
         // value comes from the stored document fields.
         if(viewFieldIndexesArr[j] <0 || viewFieldIndexesArr[j] >= fields.length){
            String fieldName = (String) viewFields.get(j);
            String value = doc.get(fieldName);// get value as it is
            if(fieldName.equals(msgField) || "MESSAGE".equals(fieldName)){   //For Bod + Sanitize
               value = msgVal;
            }
            if(value == null)
               value = "-";
            resultList.add(value);
         }else if ("null".equals(fields[viewFieldIndexesArr[j]])) {
            resultList.add("-");
         }else{
            if (((String) viewFields.get(j)).equals(msgField) || "MESSAGE".equals(viewFields.get(j))) {
               resultList.add(msgVal);
            } else {
               resultList.add(fields[viewFieldIndexesArr[j]]);
            }
         }

      }
      List viewFieldList = this.getViewFields();
      LOGGER.log(Level.FINER, "ResultList before formatting : {0}", resultList);
      SearchData.formatTime(resultList, viewFieldList);
      SearchData.formatSeverity(doc, resultList, viewFieldList);
      LOGGER.log(Level.FINER,"List of Fields in the document :: "+resultList);
      LOGGER.log(Level.FINER, "Final ResultList : {0}", resultList);
      return resultList;
   }

   /*
    * Below methods are for LIST of MAP Format result
    *
    */
   /**
    * returns a Map of selected fields after matching.
    * <br>For Log Type these fields are fetched from text after parsing and spliting them to get a single token against them.
    *
    * @param doc Lucene lucene document
    * @param row Row data that has matched the given Criteria.
    * @return Map of field names to matched values.
    */
   protected Map getFieldMap(Document doc, String row,String msgVal) {
      String[] fields = row.split(luceneCriteria.getFieldDelimiter());
      Map fieldMap = new LinkedHashMap();
      int[] viewFieldIndexesArr = this.getViewFieldIndexes();
      List viewFieldList = this.getViewFields();
      // When no fields were selected, the log type's default view columns are used. This list is
      // modified here, so the extra columns also go into the list taken from the criteria.
      if(viewFieldList.isEmpty()){
         List tmp = (List) luceneCriteria.getViewColumns().get(logType);
         if(tmp != null){
            if(!this.highlightingFields.isEmpty()){
               LinkedHashSet set = new LinkedHashSet<String>(tmp);
               // Highlight fields are added as columns only if the log type indexes them.
               if(this.indexedFields.containsAll(highlightingFields)){
                  set.addAll(this.highlightingFields);
               } else {
                  for(String criteriaField : this.highlightingFields){
                     if(indexedFields.contains(criteriaField)){
                        set.add(criteriaField);
                     }
                  }
               }
               viewFieldList = new ArrayList<String>(set);
            } else {
               viewFieldList = tmp;
            }
            // The "Search Type" placeholder column is filled with "Batch" further down, as long as
            // some value was mapped to it.
            viewFieldList.add("Search Type"); //No I18N
            viewFieldList.removeAll(this.luceneCriteria.getExcludeFields());
            viewFields = viewFieldList;
            viewFieldIndexesArr = reloadViewFieldIndexesArr();
         }
      }
      HashMap<String, List<String>> aliasFieldNameMap = LogIndexingAPI.getInstance().getAliasFieldNamesMap();
      // The bound guards against the field list and the index array differing in length when the
      // indexes were never reloaded.
      for (int j = 0; j < Math.min(viewFieldList.size(), viewFieldIndexesArr.length); j++) {
         String fieldName = (String) viewFieldList.get(j);
         if (fieldName.equals(msgField) || "MESSAGE".equals(fieldName)) {
            fieldMap.put(fieldName, getFormattedText(fieldName, msgVal));
         } else if(aliasFieldNameMap.containsKey(fieldName)) {
            List<String> aliasFields = aliasFieldNameMap.get(fieldName);
            String value = null;
            for(String alias : aliasFields) {
               value = doc.get(alias);
               if(value == null) {
                  continue;
               }
               else {
                  // FORMATID values are numeric ids and are replaced by type names when a mapping
                  // exists. If the value fails to parse, the raw id is kept.
                  if("FORMATID".equals(alias) && luceneCriteria != null){ //No I18N
                     Map<Long,String> formatIdVsTypeName = luceneCriteria.getFormatIdVsTypeNameMap();
                     if(formatIdVsTypeName != null) {
                        try {
                           String tmp = formatIdVsTypeName.get(Long.parseLong(value));
                           if(tmp != null){
                              value = tmp;
                           }
                        } catch (Exception ex) {
                           ex.printStackTrace();
                        }
                     }
                  }
                  break;
               }
            }
            if(value == null) {
               value = "-";
            } else {
               if(this.highlightingFields.contains(fieldName) && !SearchData.EXCL_HIGHLIGHT_FIELDS.contains(fieldName) ) {
                  value = getFormattedText(fieldName, value);
               }
            }
            fieldMap.put(fieldName,value);
         } else {
            if (viewFieldIndexesArr[j] < 0 || viewFieldIndexesArr[j] >= fields.length ) { //Fields in search criteria which are not in viewFields will be <0
               String val = doc.get(fieldName);// get value as it is
               if(val != null) {
                  val = highlightingFields.contains(fieldName) ? getFormattedText(fieldName, val) : val;
               } else {
                  val = "-";
               }
               fieldMap.put(fieldName, val);
            } else if ("null".equals(fields[viewFieldIndexesArr[j]])) {
               fieldMap.put(viewFieldList.get(j), "-");
            } else {
               String val = fields[viewFieldIndexesArr[j]];
               val = highlightingFields.contains(fieldName) && !SearchData.EXCL_HIGHLIGHT_FIELDS.contains(fieldName) ?
                     getFormattedText(fieldName, val) : val;
               fieldMap.put(fieldName, val);
            }
         }
      }
      // MESSAGE is always written last when a message value exists, replacing any earlier entry.
      // It is highlighted only when a message part was searched.
      if (msgVal != null) {
         if(this.luceneCriteria.getMessagePart() != null && this.luceneCriteria.getMessagePart().length() > 0){
            fieldMap.put("MESSAGE", getFormattedText(msgField, msgVal)); //No I18N
         } else {
            fieldMap.put("MESSAGE", msgVal); //No I18N
         }
      }
      LOGGER.log(Level.FINER, "MAP:: {0}", fieldMap);
      SearchData.formatTime(fieldMap);
      if (luceneCriteria.isHighlightResults()) {
         // A fresh highlighter for the query is created for each row and is also what
         // getFormattedText uses afterwards.
         highlighter = SearchData.getNewHighlighter(query);
         SearchData.formatSeverity(doc, fieldMap, this.getViewFields(), highlighter, query);
      } else {
         SearchData.formatSeverity(doc, fieldMap, this.getViewFields());
      }
      if(fieldMap.get("Search Type") != null) { //No I18N
         fieldMap.put("Search Type","Batch"); //No I18N
      }
      return fieldMap;
   }

   private Highlighter highlighter = null;

   protected String getFormattedText(String field, String text) {
      if (luceneCriteria.isHighlightResults()) {
         // The highlighter is created lazily and kept across rows, unless getFieldMap replaces it.
         if (highlighter == null) {
            highlighter = SearchData.getNewHighlighter(query);
         }
         return SearchData.getHighLightedStr(highlighter, query, field, text, true);
      } else {
         return text;
      }
   }
}//end of FilterResult class
