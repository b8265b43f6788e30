// Stand-in for the storage SDK's task: a task its manager keeps while it runs.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

open class z<T> : Task<T>() {
    init {
        a0_2.c.tasks.add(this)
    }

    inner class a_2
}
