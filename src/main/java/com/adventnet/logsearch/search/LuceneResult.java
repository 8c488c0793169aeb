package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.json.JSONObject;

/**
 * The result of one page of a log search (SearchData.getSearchResultsinList): the matched rows in
 * the requested result format, the values of the group-by field, the index doc ids, the total
 * number of matches and the cursor (index directory and first/last doc) to continue from.
 */
public class LuceneResult
{
    /**
     * Map, List and JSONObject rows all go into this one list; nothing here keeps them to one
     * kind.
     */
    private final List resultList = new ArrayList();
    private final List<Document> documents = new ArrayList<>();
    private final List<Object> groupbyFieldData = new ArrayList<>();
    private final List<Integer> resultDocIds = new ArrayList<>();
    /**
     * Null until setAllFieldNamesForKVPair is called.
     */
    private HashMap<String, HashSet<String>> allFieldNamesForKVPair = null;
    /**
     * The total for the whole search, so it can exceed the rows in this page.
     */
    private long totalMatches = 0;
    private long searchTimeInMillis = 0;
    /**
     * -1 and null mean no cursor has been set yet.
     */
    private int prevStartDocNo = -1;
    private int prevEndDocNo = -1;
    private String prevIndexDirName = null;

    public void addMapDataToList(Map<String, String> row)
    {
        resultList.add(row);
    }

    public void addListDataToList(List row)
    {
        resultList.add(row);
    }

    public void addJSONDataToList(JSONObject row)
    {
        resultList.add(row);
    }

    public void addDocument(Document doc)
    {
        documents.add(doc);
    }

    public void addGroupbyFieldData(Object value)
    {
        groupbyFieldData.add(value);
    }

    public void addResultDocIdIntoList(int docId)
    {
        resultDocIds.add(docId);
    }

    /** The rows, each a Map, a List or a JSONObject as the result format asked. */
    public List getResultList()
    {
        // Returns the list itself, not a copy, so a caller's changes show in this result.
        return resultList;
    }

    public List<Document> getDocuments()
    {
        return documents;
    }

    public List getGroupbyFieldData()
    {
        return groupbyFieldData;
    }

    public List<Integer> getResultDocIdList()
    {
        return resultDocIds;
    }

    public void setAllFieldNamesForKVPair(HashMap<String, HashSet<String>> allFieldNames)
    {
        this.allFieldNamesForKVPair = allFieldNames;
    }

    public HashMap<String, HashSet<String>> getAllFieldNamesForKVPair()
    {
        return allFieldNamesForKVPair;
    }

    public void setTotalMatches(long totalMatches)
    {
        this.totalMatches = totalMatches;
    }

    public long getTotalMatches()
    {
        return totalMatches;
    }

    public void setSearchTimeInMillis(long searchTimeInMillis)
    {
        this.searchTimeInMillis = searchTimeInMillis;
    }

    public long getSearchTimeInMillis()
    {
        return searchTimeInMillis;
    }

    public void setPrevStartDocNo(int docNo)
    {
        this.prevStartDocNo = docNo;
    }

    public int getPrevStartDocNo()
    {
        return prevStartDocNo;
    }

    public void setPrevEndDocNo(int docNo)
    {
        this.prevEndDocNo = docNo;
    }

    public int getPrevEndDocNo()
    {
        return prevEndDocNo;
    }

    public void setPrevIndexDirName(String dirName)
    {
        this.prevIndexDirName = dirName;
    }

    public String getPrevIndexDirName()
    {
        return prevIndexDirName;
    }
}
