// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.ssh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** An ordered list of SSH algorithm names. */
public class AlgorithmList {

    private final List<String> names = new ArrayList<>();

    public AlgorithmList(String commaSeparated) {
        for (String n : commaSeparated.split(",")) {
            if (!n.trim().isEmpty()) {
                names.add(n.trim());
            }
        }
    }

    public boolean remove(String name) {
        return names.remove(name);
    }

    public void retain(Predicate<String> keep) {
        names.removeIf(keep.negate());
    }

    /** The names, comma separated. */
    public String list() {
        return String.join(",", names);
    }

    public String[] toArray() {
        return names.toArray(new String[0]);
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
