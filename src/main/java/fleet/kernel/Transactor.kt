/*
 * Runs a change immediately and returns its result already completed.
 */
package fleet.kernel

import com.jetbrains.rhizomedb.*
import kotlinx.coroutines.*

class Transactor {
  fun changeAsync(f: ChangeScope.() -> Unit): Deferred<Change> = CompletableDeferred(change(f))
}
