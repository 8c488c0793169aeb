/*
 * Builds a per-resource facet index from a hot Lucene index directory. searchFacetData opens a
 * reader on the directory, and getFacetData counts its RESOURCE dimension. For each resource it
 * drills down by RULE and then by each of five fields, writing one document per counted value into
 * a fresh index created by getFacetWriter. After that pass, updateProcessedDir records the
 * directory's last path segment as LastFacetDir. A resource whose target folder already exists
 * makes getFacetWriter return null, which stops the loop over the remaining resources of that
 * directory.
 */
package com.adventnet.logsearch.facet;

import com.adventnet.logsearch.index.api.LogIndexer;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.DBUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsCollectorManager;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.sortedset.DefaultSortedSetDocValuesReaderState;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetCounts;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetField;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesReaderState;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FacetSearcher
{
	private static final Logger LOGGER = Logger.getLogger(FacetSearcher.class.getName());
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static FacetSearcher instance;
	/**
	 * Reassigned on every getFacetWriter call to the base basic index directory plus the facets
	 * folder.
	 */
	private String facetDir = null;
	/**
	 * Shared by the drill-down queries and by build(), which turns the
	 * SortedSetDocValuesFacetField entries into indexable fields before a document is written.
	 */
	private FacetsConfig facetsConfig = new FacetsConfig();
	/**
	 * Dimensions counted within each resource and rule pair; each one yields its own set of output
	 * documents.
	 */
	private final String[] fields = {"SRC_ID","DST_ID","SERVICE","SRCNAME","DSTNAME"};
	public static synchronized FacetSearcher getInstance() {
        if (instance == null) {
            instance = new FacetSearcher();
        }
        return instance;
    }

	/**
	 * Fetches data for a specified Hot directory and aggregates the results into a new Facet Index
	 *
	 * @param dir the hot index directory to process
	 */
	public void searchFacetData(String dir)
	{
		if(dir != null && Files.exists(Paths.get(dir)))
		{
			// Both the directory and the reader are closed after getFacetData and
			// updateProcessedDir return. updateProcessedDir runs whenever the reader opens,
			// because getFacetData catches its own exceptions.
			try (Directory dirloc = FSDirectory.open(Paths.get(dir)); IndexReader reader = DirectoryReader.open(dirloc))
			{
				getFacetData(reader,dir);
				updateProcessedDir(dir);
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "FacetSearcher : Exception in searchFacetData ",e);
			}
		}
		else
		{
			LOGGER.log(Level.SEVERE, "FacetSearcher : invalid hot Directory {0}",dir);
		}
	}

	/**
	 * Retrieves Facet information from IndexReader and aggregates it into a IndexWriter object
	 *
	 * @param reader the IndexReader providing access to the facet data
	 * @param dir the hot index directory being processed
	 */
	private void getFacetData(IndexReader reader,String dir)
	{
		try 
		{
			IndexWriter facetWriter = null;

            // Create a searcher to search the index
			IndexSearcher searcher = new IndexSearcher(reader);
			
            // Create a SortedSetDocValues reader state for the facets
			SortedSetDocValuesReaderState state = new DefaultSortedSetDocValuesReaderState(reader);
			// These counts cover every document in the reader; the per-resource and per-rule
			// counts below reuse the same state with narrower collectors.
			SortedSetDocValuesFacetCounts facetCounts = new SortedSetDocValuesFacetCounts(state);

            // Get top children for the "RESOURCE" facet with a limit of 1000
			FacetResult result =  facetCounts.getTopChildren(1000, "RESOURCE");
			// A null result is only logged, and nothing is written for this directory.
			if(result != null)
			{
				LOGGER.log(Level.INFO, "Res Child Count :: {0}",result.childCount);
				for(LabelAndValue lv : result.labelValues)
				{
					try 
					{
						String resName = lv.label;
						// Opens a new writer per resource. Null means the folder already exists or
						// creation failed, and the break then skips every remaining resource.
						facetWriter = getFacetWriter(resName,dir);
						if(facetWriter != null)
						{
							// Create a DrillDownQuery to drill down into the specific resource
							DrillDownQuery drillDownQuery = new DrillDownQuery(facetsConfig);
                            drillDownQuery.add("RESOURCE", resName);

							FacetsCollectorManager fcm = new FacetsCollectorManager();
							// Collects only documents whose RESOURCE is resName, so the RULE
							// counts below belong to that resource.
							FacetsCollector fcr = searcher.search(drillDownQuery, fcm);

							SortedSetDocValuesFacetCounts ruleFacet = new SortedSetDocValuesFacetCounts(state, fcr);
							// Reads up to 500000 rules per resource.
							FacetResult facetResult = ruleFacet.getTopChildren(500000, "RULE");
							if(facetResult != null)
							{
								for(LabelAndValue rule : facetResult.labelValues)
								{
									// Create a DrillDownQuery to drill down into the specific rule of this resource
									try 
									{
										String ruleName = rule.label;
										drillDownQuery = new DrillDownQuery(facetsConfig);
		                                drillDownQuery.add("RESOURCE", resName);
		                                // The second dimension narrows the query to documents that
		                                // match both the resource and the rule.
		                                drillDownQuery.add("RULE", ruleName);
		
										fcm = new FacetsCollectorManager();
										fcr = searcher.search(drillDownQuery, fcm);
		
										SortedSetDocValuesFacetCounts fieldFacet = new SortedSetDocValuesFacetCounts(state, fcr);
										for(String reqField : fields)
										{
											// Reads up to 20000 values per field. For example,
											// rule r1 of resource A with SERVICE counts http:7 and
											// dns:2 gives two documents, each holding RESOURCE A,
											// RULE r1, one SERVICE value and COUNT 7 or 2.
											FacetResult inresult =  fieldFacet.getTopChildren(20000, reqField);
											if(inresult != null)
											{
												for(LabelAndValue llv : inresult.labelValues)
												{
													Document doc = new Document();
													doc.add(new SortedSetDocValuesFacetField("RESOURCE", resName));
													doc.add(new SortedSetDocValuesFacetField("RULE", rule.label));
													doc.add(new SortedSetDocValuesFacetField(reqField, llv.label));
													doc.add(new NumericDocValuesField("COUNT",llv.value.longValue()));
													facetWriter.addDocument(facetsConfig.build(doc));
												}
											}
											else
											{
												LOGGER.log(Level.FINER,"No results found for {0}",reqField);
											}
										}
									}
									catch (Exception e)
									{
										LOGGER.log(Level.SEVERE, "FacetSearcher: Error while processing fieldFacet: ", e);
									}
								}
							}
						}
						else {
							break;
						}
					}
					catch (Exception e)
					{
						LOGGER.log(Level.SEVERE, "FacetSearcher: Error while processing FacetResult: ", e);
					}
					finally
					{
						// Runs after each resource, so each resource's index is committed and
						// closed before the next writer opens. A resource that failed partway
						// still commits the documents it had already added.
						if(facetWriter != null)
						{
							try {
								facetWriter.commit();
								facetWriter.close();
							}
							catch (Exception e) {
								LOGGER.log(Level.SEVERE, "FacetSearcher: Error while closing Facet writer: ", e);
							}
						}
					}
				}
			}
			else
			{
				LOGGER.log(Level.INFO,"No results found for Res");
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "FacetSearcher: Error in getFacetData: ", e);
		}
	}
	
	private IndexWriter getFacetWriter(String resName ,String dir)
	{
		// Keeps the leading separator: /idx/hot/h1 gives /h1, and new File(destDir, /h1) then
		// resolves to the facets folder, then the resource, then h1.
		String fileName = dir.substring(dir.lastIndexOf(File.separator), dir.length());
        facetDir = LogIndexingAPI.getInstance().getBaseIndexDirName("basic") + File.separator + "facets";
		File destDir = new File(facetDir + File.separator + resName);
		File subDir =  new File(destDir,fileName);
		// An existing folder is taken to mean this resource and directory were already processed,
		// so no writer is returned.
		if(!subDir.exists())
		{
			subDir.mkdirs();
			IndexWriter writer = null;
			try 
			{
				// If opening fails, the newly made empty folder stays in place and null is
				// returned, so a later run treats it as already processed.
				writer = new IndexWriter(FSDirectory.open(subDir.toPath()),
						LogIndexer.getIndexWriterConfig(true, "mergeFactor_Basic"));
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "FacetSearcher: Error while creating Indexwriter: ", e);
			}
			return writer;
		}
		else
		{
			LOGGER.log(Level.INFO, "Facet Folder already Exists");
		}
		return null;
	}

	private void updateProcessedDir(String dir)
	{
		// Unlike getFacetWriter, this skips the separator, so /idx/hot/h1 stores h1.
		String fileName = dir.substring(dir.lastIndexOf(File.separator)+1, dir.length());
		DBUtil.updateSystemConf("LastFacetDir", fileName);
	}
}
