package com.skymobi.plugin.api;

/**
 * Stand-in for the plug-in container's API: the registry that the container hands its plug-ins.
 */
public interface IFeatureRegistry {
    void registerFeature(Class<?> featureClass, Object feature);

    Object queryFeature(String name);
}
