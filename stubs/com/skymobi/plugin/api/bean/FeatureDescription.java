package com.skymobi.plugin.api.bean;

/**
 * Stand-in for the plug-in container's API: a feature that a plug-in offers or needs.
 */
public class FeatureDescription {
}
