// Stand-in for the storage SDK's task manager: the set of running tasks.
package com.google.firebase.storage

class a0_2 {
    val tasks = HashSet<z<*>>()

    fun a(task: z<*>) {
        tasks.remove(task)
    }

    companion object {
        val c = a0_2()
    }
}
