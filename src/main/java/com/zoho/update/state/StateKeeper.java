package com.zoho.update.state;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.zoho.tools.util.FileUtil;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains methods to configure the state of the update operation.
 */
public class StateKeeper {
    private static final Logger LOGGER = Logger.getLogger(StateKeeper.class.getName());

    /**
     * Queue used for maintaining the ordered list of states
     */
    private static Queue<State> upgradeStates = new ArrayDeque<>();
    /**
     * Map used for maintaining set of removed states from upgradeStates
     */
    private static Map<String, Set<State>> removedStates = new HashMap<>();
    /**
     * Sets the specified state.
     *
     * @param stateName Name of the state.
     * @throws NullPointerException If the given state name is empty
     * @see State
     * @see #set(String, String)
     * @see #set(String, String, String)
     */
    public static void set(String stateName) {
        if (stateName == null || stateName.trim().isEmpty()) {
            throw new NullPointerException("State name cannot be empty");
        }
        set(stateName, "true");
    }

    /**
     * Sets the specified state with specified state value.
     *
     * @param stateName  Name of the state
     * @param stateValue Value of the state
     * @throws NullPointerException If the given stateName is empty
     * @see State
     * @see #set(String)
     * @see #set(String, String, String)
     */
    public static void set(String stateName, String stateValue) {
        // A null value falls back to the default "true", through the one-argument overload that
        // checks the name.
        if(stateValue == null) {
            set(stateName);
        } else {
            set(stateName, stateValue, null);
        }
    }

    /**
     * Sets the specified state with specified state value and state description.
     *
     * @param stateName  Name of the state
     * @param stateValue Value of the state
     * @param description Description of the state
     * @see State
     * @see #set(String)
     * @see #set(String,String)
     */
    public static void set(String stateName, String stateValue, String description) {
        // Names are compared ignoring case, so "Foo" and "foo" count as one state, and the first
        // value set stays.
        if(!isSet(stateName)) {
            // The caller's stack is kept with the state, so it can be traced later to where the
            // state was set.
            upgradeStates.add(new State(stateName, stateValue, description, Thread.currentThread().getStackTrace()));
            LOGGER.info(stateName+" State is set");
        }
        else {
            LOGGER.info("State "+stateName+" is already set.");
        }
    }

    /**
     * Removes the specified state from StateKeeper queue.
     *
     * Note: The removed states to be retained in a separate collection to access the removed states later
     * @param uselessStates Name of the state to be removed.
     */
    public static void unset(String... uselessStates) {
        List<State> stateList = getStates(uselessStates);
        LOGGER.log(Level.INFO, "Going to delete states : {0}", Arrays.toString(stateList.stream().map(State::getName).toArray()));
        // Only known names are checked. If any of them was set in a different phase, for example
        // during an install when the current run is an uninstall, nothing is removed.
        if(!stateList.isEmpty() && isRemoveStatesAllowed(stateList.toArray(new State[0]))) {
            Queue<State> tempQueue = new ArrayDeque<>(upgradeStates);
            upgradeStates.clear();
            List<String> uselessStatesList = Arrays.asList(uselessStates);
            for(State state : tempQueue) {
                // This check is case-sensitive, unlike getState, so a name that matches only
                // ignoring case passes the check above but is kept in the queue here.
                if(!uselessStatesList.contains(state.getName())) {
                    upgradeStates.add(state);
                } else {
                    // Removed states are grouped under the "INSTALL" or "UNINSTALL" phase in which
                    // they were set, in the order they were removed.
                    removedStates.computeIfAbsent(state.getMigrationStatus(null), k -> new LinkedHashSet<>()).add(state);
                    LOGGER.log(Level.INFO, "State {0} is removed.", state.getName());
                }
            }
        } else {
            LOGGER.log(Level.INFO, "The removal of states are not allowed. Hint :: Any of the state(s) given in above array argument is set by another process and cannot be unset by current process.");
        }
    }

    /**
     * Returns a boolean which indicates if any states are present in the StateKeeper queue.
     *
     * @return boolean
     */
    public static boolean isStatesSet() {
        return !upgradeStates.isEmpty();
    }

    /**
     * Returns a boolean which indicates if specified state is set.
     *
     * @param stateName Name of the state.
     * @return boolean
     */
    public static boolean isSet(String stateName) {
        return getState(stateName) != null;
    }

    /**
     * Returns the value of specified state.
     *
     * @param stateName Name of the state.
     * @return String Value of the specified state
     */
    public static String getStateValue(String stateName) {
        // An unset state gives an empty string, which cannot be told apart from a state set to "".
        return getState(stateName) != null ? getState(stateName).getStateValue() : "";
    }

    /**
     * Returns the state objects of given state names
     * @param stateNames names of the states to look up
     * @return List<State>
     */
    public static List<State> getStates(String... stateNames) {
        List<State> stateList = new ArrayList<>();
        if(stateNames != null) {
            for(String state : stateNames) {
                State setState = getState(state);
                if(setState == null) {
                    LOGGER.log(Level.WARNING, "The state {0} given doesn't exist. So ignoring it.", state);
                } else {
                    stateList.add(setState);
                }
            }
        }
        // The list is read-only; changing it does not change the queue.
        return Collections.unmodifiableList(stateList);
    }

    /**
     * Returns the set state with the given name, ignoring case.
     * @param stateName name of the state
     * @return State, or null if it is not set
     */
    public static State getState(String stateName) {
        for(State state : upgradeStates) {
            if(state != null && state.getName().equalsIgnoreCase(stateName)) {
                return state;
            }
        }
        return null;
    }

    /**
     * It resets all the states
     */
    public static void reset() {
        upgradeStates.clear();
        removedStates.clear();
    }

    public static void writeToFile(String serializeFilePath) throws IOException {
        Path serializeFile = Paths.get(serializeFilePath);
        // The target must lie inside the home directory; any other path is refused before anything
        // is deleted or written.
        if(FileUtil.isFileWithinDirectory(serializeFile.toFile(), Paths.get(UpdateManagerUtil.getHomeDirectory()).toFile())) {
            if (Files.exists(serializeFile)) {
                LOGGER.log(Level.INFO, "Deleting the serializable file if not deleted already :: {0}", serializeFile.toFile().delete());
            }
            try (FileOutputStream fout = new FileOutputStream(serializeFile.toFile()); ObjectOutputStream objectOut = new ObjectOutputStream(fout)) {
                objectOut.writeObject(upgradeStates);
                // A flag comes before the optional map, so a reader knows whether a second object
                // follows.
                boolean isRemovedStatesExist = !removedStates.isEmpty();
                objectOut.writeBoolean(isRemovedStatesExist);
                if(isRemovedStatesExist){
                    objectOut.writeObject(removedStates);
                }
            }
        } else {
            throw new IllegalArgumentException("The migrationStates file doesn't starts with home path :: " + UpdateManagerUtil.getHomeDirectory());
        }
    }

    public static void loadFromFile(String filePath) throws IOException {
        if (Files.exists(Paths.get(filePath))) {
            try(FileInputStream fileInput = new FileInputStream(Paths.get(filePath).toFile()); ObjectInputStream input = new ObjectInputStream(fileInput)) {
                // This replaces the whole queue. The removed-state map is kept unless the file has
                // one.
                upgradeStates = (Queue<State>) input.readObject();
                boolean isRemovedStatesExists = false;
                try {
                    // A file with only the queue, and no flag, ends here; this is handled as "no
                    // removed states".
                    isRemovedStatesExists = input.readBoolean();
                }catch(EOFException exception) {
                    //When at the end of the file to detect the end of the file there is an option like available and EOFException.
                    //InputStream.available()  is NOT a reliable way to detect the end of a file.
                    LOGGER.log(Level.FINE, exception.getMessage(), exception);
                }
                if(isRemovedStatesExists){
                    removedStates = (Map<String, Set<State>>) input.readObject();
                }
            }catch (ClassNotFoundException cnfe) {
                throw new IOException(cnfe);
            }
        }
    }

    private static boolean isRemoveStatesAllowed(State... states) {
        if(states != null) {
            for(State state : states) {
                // This compares the phase of the current run with the phase recorded when each
                // state was set.
                if(!state.getMigrationStatus(State.getMigrationState(UpdateManagerUtil.getState()))
                        .equals(state.getMigrationStatus(null))) {
                    return false;
                }
            }
        }
        return true;
    }
}
