/*
 * Drives plugin loading on the in-memory store: it registers four plugins with layers, one failed
 * and one with a reload request, contributes entities through a scope, then unloads.
 */
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.*
import fleet.bundles.*
import fleet.kernel.*
import fleet.modules.api.*
import kotlinx.coroutines.*

class PluginsTest {
  fun testJobs() = runBlocking {
    val plugins = listOf("kept", "failed", "dropped", "reloaded").map {
      LoadedPluginEntity(PluginDescriptor(PluginName(it)), PluginSource.CONFIG, if (it == "failed") Error() else null)
    }
    val layers = plugins.map(::PluginLayerEntity)
    change {
      (plugins + layers).forEach { add(it) }
      add(PluginReloadRequest(PluginName("reloaded")))
    }
    val scope = PluginScopeImpl(layers[2], Job(), Transactor(), FleetModule(PluginsTest::class.java.module), "dropped")
    val contributed = object : Entity {}
    change { check(scope.contribute(this) { add(contributed); contributorScope } == scope) }
    val direct = object : Entity {}
    scope.changeAsync { add(direct) }.await()
    // Class files begin with the magic byte 0xCA.
    check(scope.readResource("fleet/kernel/plugins/PluginsTest.class")[0] == 0xCA.toByte())
    // The copies are equal by data-class equality; only the dropped plugin is omitted.
    unloadResolvedPlugins(plugins.filter { it != plugins[2] }.map { PluginWithResolvedLayers(it.plugin.copy()) })
    // Only the kept plugin and the direct entity may survive.
    check((plugins + contributed + direct).filter(Entity::exists) == listOf(plugins[0], direct))
  }
}
