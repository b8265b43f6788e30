/*
 * Worker that remembers its current queued task, null at first, and holds a completion action.
 */
package db

class TaskWorker(val completion: Runnable) {
    var currentTask: QueuedTask? = null
}
