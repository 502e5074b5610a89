/*
 * Reads one resource of the wrapped Java module fully into bytes.
 */
package fleet.modules.api

class FleetModule(private val module: Module) {
  fun getResource(path: String): ByteArray = module.getResourceAsStream(path).use { it.readBytes() }
}
