/*
 * Removes config-sourced loaded plugins from the database, together with their layers and those
 * layers' contributions.
 */
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.change
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists

/**
 * Logs every plugin before any removal starts. The exists check at unload time skips entities no
 * longer in the database.
 */
suspend fun unloadResolvedPlugins(resolvedPlugins: List<PluginWithResolvedLayers>) {
  // Unload config plugins that failed, are no longer requested, or have a pending reload request
  val loadedPlugins = entities(LoadedPluginEntity.pluginSourceAttr, PluginSource.CONFIG).filter { loadedPlugin ->
    !(loadedPlugin.error == null && resolvedPlugins.any { it.plugin == loadedPlugin.plugin } &&
      entity(PluginReloadRequest.pluginNameAttr, loadedPlugin.pluginName) == null)
  }
  loadedPlugins.forEach {
    PluginLoading.logger.debug { "Unloading plugin ${it.pluginName.name}" }
  }
  loadedPlugins.forEach { pluginEntity ->
    if (pluginEntity.exists()) {
      unloadPlugin(pluginEntity)
    }
  }
  PluginLoading.logger.debug { "Finished unloading plugins" }
}

/**
 * Runs as one change. Each layer's contributions are removed before the layer, and the plugin
 * entity is removed last.
 */
fun unloadPlugin(plugin: LoadedPluginEntity) = change {
  entities(PluginLayerEntity::plugin, plugin).forEach { layer ->
    layer.contributions.forEach { remove(it) }
    remove(layer)
  }
  remove(plugin)
}
