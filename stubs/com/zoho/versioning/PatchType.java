// Stand-in for the maker's versioning library (com.zoho.versioning): the kinds of patch a component takes.
package com.zoho.versioning;

public enum PatchType {
}
