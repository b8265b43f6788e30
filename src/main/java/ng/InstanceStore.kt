package ng

import java.lang.ref.WeakReference

/** Native objects under the identifiers the caller knows them by, held weakly. */
class InstanceStore {
    val references = HashMap<Long, WeakReference<Any>>()

    /**
     * Null when the id is unknown or its object has been collected.
     */
    fun getInstance(id: Long): Any? = references[id]?.get()

    fun addInstance(instance: Any, id: Long) {
        // Adding under the same id again replaces the earlier reference.
        references[id] = WeakReference(instance)
    }

    fun purgeCollected() {
        // Drops entries whose objects were collected; those ids then read as unknown.
        references.values.removeIf { it.get() == null }
    }
}
