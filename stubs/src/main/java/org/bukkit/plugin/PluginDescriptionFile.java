// Stand-in for the Bukkit API: the plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile extends ConfigurationSection {

    public PluginDescriptionFile(Map<String, Object> values) {
        super(values);
    }

    public String getName() {
        return getString("name");
    }

    public String getVersion() {
        return getString("version");
    }

    /** True for a permission declared under permissions: with default: true. */
    public boolean isDefaultPermission(String permission) {
        Object permissions = get("permissions");
        return permissions instanceof Map<?, ?> declared && declared.get(permission) instanceof Map<?, ?> node
                && Boolean.TRUE.equals(node.get("default"));
    }
}
