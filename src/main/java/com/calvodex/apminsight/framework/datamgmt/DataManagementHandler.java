package com.calvodex.apminsight.framework.datamgmt;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.server.datamgmt.AbstractDataManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Runs the registered data managers once a day (first run an hour after the first registration).
 */
public class DataManagementHandler {
  private static final DataManagementHandler INSTANCE = new DataManagementHandler();
  private static final long PERIOD_MILLIS = TimeUnit.DAYS.toMillis(1);
  private static final long INITIAL_DELAY_MILLIS = TimeUnit.HOURS.toMillis(1);

  /**
   * Copy-on-write, so runAll iterates a snapshot while register and unregister change the list. A
   * manager added during a run waits for the next run, and registering a manager twice runs it
   * twice.
   */
  private final List<AbstractDataManager> managers = new CopyOnWriteArrayList<AbstractDataManager>();
  /**
   * Guarded by this instance's monitor; only register reads or writes it.
   */
  private boolean scheduled;

  private DataManagementHandler() {
  }

  public static DataManagementHandler getInstance() {
    return INSTANCE;
  }

  /**
   * Synchronized so that two concurrent first registrations schedule runAll only once.
   */
  public synchronized void register(AbstractDataManager manager) {
    managers.add(manager);
    if (!scheduled) {
      // A periodic task that throws is never run again, so runAll catches per manager to keep the
      // daily schedule alive.
      ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(this::runAll, INITIAL_DELAY_MILLIS, PERIOD_MILLIS, TimeUnit.MILLISECONDS);
      scheduled = true;
    }
  }

  public void unregister(AbstractDataManager manager) {
    // The schedule stays; with no managers left, runAll does nothing. remove takes out one
    // occurrence.
    managers.remove(manager);
  }

  /** One run of every registered manager; a failing manager does not stop the others. */
  public void runAll() {
    for (AbstractDataManager manager : managers) {
      try {
        manager.manageData();
      } catch (Throwable t) {
        APMInsightLogger.getLogger().log(Level.SEVERE, "Data management run failed", t); //NO I18N
      }
    }
  }
}
