// Stand-in for the rhizomedb entity store, which cannot be had here.
package com.jetbrains.rhizomedb

interface Entity

val db = mutableSetOf<Entity>()

interface ChangeScope {
  fun add(entity: Entity) = db.add(entity)
  fun remove(entity: Entity) = db.remove(entity)
}

class Change

fun change(f: ChangeScope.() -> Unit): Change {
  object : ChangeScope {}.f()
  return Change()
}

fun Entity.exists() = this in db

inline fun <reified E : Entity, V> entities(attr: (E) -> V, value: V) =
  db.filterIsInstance<E>().filter { attr(it) == value }

inline fun <reified E : Entity, V> entity(attr: (E) -> V, value: V) = entities(attr, value).firstOrNull()
