/*
 * Plain data classes, so equal names give equal, copyable descriptors.
 */
package fleet.bundles

data class PluginName(val name: String)

data class PluginDescriptor(val pluginName: PluginName)
