// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.util;

import java.util.List;

public class Arrays {

    public static <T> List<T> asList(T[] values) {
        return java.util.Arrays.asList(values);
    }
}
