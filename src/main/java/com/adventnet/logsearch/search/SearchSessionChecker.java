/*
 * Keeps one process-wide list of string IDs that callers add, remove and test with isAlive. Every
 * method synchronizes on the single instance, so one thread at a time reads or changes the list.
 */
package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchSessionChecker {
  private static SearchSessionChecker checker = null;

  private List flags = null;

  private SearchSessionChecker() {
    flags = new ArrayList();
  }

  public static synchronized SearchSessionChecker getInstance() {
    if (checker == null) {
      checker = new SearchSessionChecker();
    }
    return checker;
  }

  /**
   * When the list holds more than 30 IDs, the oldest is dropped before the new one is added, so
   * the list never exceeds 31 entries; duplicates are kept.
   */
  public synchronized void addFlag(String idName) {
    if (flags.size() > 30) {
      flags.remove(0);
    }
    LOG.log(Level.FINER, "Going to add id : {0} into HashSet", idName);
    flags.add(idName);
    LOG.log(Level.FINER, "After add, flags = {0}", flags);
  }

  /**
   * List.remove drops only the first occurrence, so an ID added twice stays alive after one
   * removal.
   */
  public synchronized void removeFlag(String idName) {
    LOG.log(Level.FINER, "Going to remove id : {0} from HashSet", idName);
    flags.remove(idName);
    LOG.log(Level.FINER, "After remove, flags = {0}", flags);
  }

  /**
   * Removes the _Table and _Graph IDs derived from idName, one occurrence of each.
   */
  public synchronized void clearFlag(String idName) {
    LOG.log(Level.FINER, "Going to remove id : {0} & {1} from HashSet", new Object[] { idName + "_Table", idName + "_Graph" });
    flags.remove(idName + "_Table");
    flags.remove(idName + "_Graph");
    LOG.log(Level.FINER, "After remove, flags = {0}", flags);
  }

  public synchronized void clearAll() {
    flags.clear();
  }

  public synchronized boolean isAlive(String flagId) {
    boolean status = flags.contains(flagId);
    LOG.log(Level.FINER, "During isAlive for flagId : {0}, alive status = {1}", new Object[] { flagId, Boolean.valueOf(status) });
    return status;
  }

  private static final Logger LOG = Logger.getLogger(SearchSessionChecker.class.getName());
}
