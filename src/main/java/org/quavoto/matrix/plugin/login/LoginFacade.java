/*
 * Plugin entry point: initPlugin registers a new MyAccountImpl as the IAccount feature with the
 * given registry. The descriptive methods return fixed values: null for dependencies and features,
 * an empty description and version 1.
 */
package org.quavoto.matrix.plugin.login;

import com.skymobi.plugin.api.IFeatureRegistry;
import com.skymobi.plugin.api.IPluginFacade;
import com.skymobi.plugin.api.bean.FeatureDescription;

import org.quavoto.matrix.plugin.api.IAccount;

public class LoginFacade implements IPluginFacade {
    public LoginFacade() {
    }

    public FeatureDescription[] getPluginDependences() {
        return null;
    }

    public String getPluginDescription() {
        return "";
    }

    public FeatureDescription[] getPluginFeatures() {
        return null;
    }

    public int getPluginVersion() {
        return 1;
    }

    public void initPlugin(IFeatureRegistry featureRegistry) {
        //注册接口，使得账号模块可用
        featureRegistry.registerFeature(IAccount.class, new MyAccountImpl());
    }
}
