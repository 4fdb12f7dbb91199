package com.ga.sdk.plugin;

import com.ga.sdk.data.GAParams;

import java.util.List;

/**
 * One entry of playfun_plugins.json: its type, class, name, params and child entries, plus the
 * plugin instance once it is built (null for children and for classes that could not be built).
 */
public class PluginInfo {
    private String type;
    private String clazz;
    private String name;
    private GAParams params;
    private List<PluginInfo> children;
    private IPlugin plugin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GAParams getParams() {
        return params;
    }

    public void setParams(GAParams params) {
        this.params = params;
    }

    public List<PluginInfo> getChildren() {
        return children;
    }

    public void setChildren(List<PluginInfo> children) {
        this.children = children;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }
}
