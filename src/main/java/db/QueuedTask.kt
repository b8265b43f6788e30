/*
 * Wraps the action that a worker runs for one queued task.
 */
package db

class QueuedTask(val action: Runnable)
