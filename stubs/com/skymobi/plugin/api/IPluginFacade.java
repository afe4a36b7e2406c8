package com.skymobi.plugin.api;

import com.skymobi.plugin.api.bean.FeatureDescription;

/**
 * Stand-in for the plug-in container's API: what the container calls on a plug-in's facade.
 */
public interface IPluginFacade {
    FeatureDescription[] getPluginDependences();

    String getPluginDescription();

    FeatureDescription[] getPluginFeatures();

    int getPluginVersion();

    void initPlugin(IFeatureRegistry featureRegistry);
}
