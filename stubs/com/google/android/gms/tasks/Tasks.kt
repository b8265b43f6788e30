// Stand-in for Google Play services' tasks API: a result set once, with listeners run on completion.
package com.google.android.gms.tasks

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface SuccessContinuation<A, B> {
    fun then(result: A): Task<B>
}

open class Task<T> {
    internal val done = CountDownLatch(1)
    private val listeners = ArrayList<OnCompleteListener<T>>()
    var isComplete = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean get() = isComplete && exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        synchronized(this) {
            if (!isComplete) {
                listeners.add(listener)
                return this
            }
        }
        // Listeners run on the thread that adds them or completes the task, whereas the Play
        // services Task runs a listener added without an executor on the main thread.
        listener.onComplete(this)
        return this
    }

    internal fun complete(value: T?, failure: Exception?) {
        synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            result = value
            exception = failure
            isComplete = true
        }
        done.countDown()
        for (listener in listeners) listener.onComplete(this)
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}

object Tasks {
    fun <T> await(task: Task<T>): T? {
        task.done.await()
        task.exception?.let { throw ExecutionException(it) }
        return task.result
    }

    fun <T> call(executor: Executor, callable: Callable<T>): Task<T> {
        val source = TaskCompletionSource<T>()
        executor.execute {
            try {
                source.setResult(callable.call())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    fun <T> forResult(result: T): Task<T> = TaskCompletionSource<T>().also { it.setResult(result) }.task
}
