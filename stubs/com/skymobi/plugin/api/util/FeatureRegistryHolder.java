package com.skymobi.plugin.api.util;

import com.skymobi.plugin.api.IFeatureRegistry;

/**
 * Stand-in for the plug-in container's API: holds the registry that the container hands over.
 */
public class FeatureRegistryHolder {
    private static IFeatureRegistry featureRegistry;

    public static IFeatureRegistry getFeatureRegisry() {
        return featureRegistry;
    }

    public static void setFeatureRegistry(IFeatureRegistry registry) {
        featureRegistry = registry;
    }
}
