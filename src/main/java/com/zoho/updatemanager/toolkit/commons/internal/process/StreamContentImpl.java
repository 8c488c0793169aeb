/*
 * Package-private holder of the two given lists; Lombok supplies the fluent accessors the
 * interface needs, plus equals, hashCode and toString.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@Accessors(fluent = true)
class StreamContentImpl implements StreamContent {

    private final List<String> inputContent;
    private final List<String> errorContent;
}
