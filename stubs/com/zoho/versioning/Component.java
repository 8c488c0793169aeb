// Stand-in for the maker's versioning library (com.zoho.versioning): a versioned product component.
package com.zoho.versioning;

public interface Component {

    int compare(String currentVersion, String patchVersion);

    PatchType getPatchType(String version);

    String name();

    String version();
}
