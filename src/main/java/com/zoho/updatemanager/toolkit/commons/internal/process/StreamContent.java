/*
 * Gives access to two string lists: input content and error content.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.util.List;

public interface StreamContent {
    List<String> inputContent();
    List<String> errorContent();
}
