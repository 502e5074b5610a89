/*
 * Entities for loaded plugins (with their source and load error), for reload requests by name, and
 * for plugin layers. A layer gathers the entities that appear in the store while a block runs
 * inside withPluginLayer.
 */
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.*
import fleet.bundles.*
import mu.KotlinLogging

object PluginLoading {
  val logger = KotlinLogging.logger {}
}

enum class PluginSource { CONFIG }

class PluginWithResolvedLayers(val plugin: PluginDescriptor)

class LoadedPluginEntity(val plugin: PluginDescriptor, val pluginSource: PluginSource, val error: Throwable?) : Entity {
  val pluginName get() = plugin.pluginName
  companion object { val pluginSourceAttr = LoadedPluginEntity::pluginSource }
}

class PluginReloadRequest(val pluginName: PluginName) : Entity {
  companion object { val pluginNameAttr = PluginReloadRequest::pluginName }
}

class PluginLayerEntity(val plugin: LoadedPluginEntity) : Entity {
  val contributions = mutableSetOf<Entity>()
}

fun <T> ChangeScope.withPluginLayer(layer: PluginLayerEntity, f: () -> T): T {
  // Only additions are recorded; entities the block removes are not.
  val before = db.toSet()
  return f().also { layer.contributions += db - before }
}
