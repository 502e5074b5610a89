/*
 * Gives a plugin a coroutine scope tied to one plugin layer. Transactions are forwarded to the
 * kernel transactor and resource reads to the module. Contributions run inside the layer, so each
 * contribution can reach the scope that made it.
 */
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Change
import com.jetbrains.rhizomedb.ChangeScope
import fleet.bundles.PluginName
import fleet.kernel.Transactor
import fleet.modules.api.FleetModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlin.coroutines.CoroutineContext

interface PluginScope : CoroutineScope {
  val pluginName: PluginName
  fun changeAsync(f: ChangeScope.() -> Unit): Deferred<Change>
  fun <T> contribute(changeScope: ChangeScope, f: ContributionScope.() -> T): T
  suspend fun readResource(path: String): ByteArray
}

interface ContributionScope : ChangeScope {
  val contributorScope: PluginScope
}

internal class PluginScopeImpl(
  private val layer: PluginLayerEntity,
  override val coroutineContext: CoroutineContext,
  private val kernel: Transactor,
  private val module: FleetModule,
  private val debugName: String,
) : PluginScope {

  override val pluginName: PluginName = layer.plugin.pluginName

  override fun changeAsync(f: ChangeScope.() -> Unit): Deferred<Change> = kernel.changeAsync(f)


  /**
   * Runs f under changeScope.withPluginLayer(layer). f receives an object that delegates every
   * ChangeScope call to the given changeScope and exposes this scope as contributorScope.
   */
  override fun <T> contribute(changeScope: ChangeScope, f: ContributionScope.() -> T): T {
    return changeScope.withPluginLayer(layer) {
      f(object : ContributionScope, ChangeScope by changeScope {
        override val contributorScope: PluginScope
          get() = this@PluginScopeImpl
      })
    }
  }


  /**
   * Reads the resource from this plugin's module, not from the layer or the database.
   */
  override suspend fun readResource(path: String): ByteArray {
    return module.getResource(path)
  }

  override fun toString(): String {
    return "PluginScope($debugName)"
  }
}
