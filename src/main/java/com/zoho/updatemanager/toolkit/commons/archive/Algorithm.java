/*
 * Gives an archive format type its algorithm name as a string.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

interface Algorithm<A> {

  String algorithm();

}
