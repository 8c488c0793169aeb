package com.me.apm.dynamicmonitors.provider;

/**
 * Implemented by {@code com.me.apm.cloudproviders.<ConfMonitorType>Provider} to advertise a
 * cloud monitor type to the dynamic monitors framework.
 *
 * <p>A type is included in the framework by implementing this and being resolvable
 * through {@link CloudProviderResolver}.</p>
 */
public interface CloudProvider {

    /**
     * Must not return null; the resolver logs a null descriptor and treats the type as not part of
     * the framework.
     */
    CloudTypeDescriptor getDescriptor();

}
