package app

import android.content.Context

/**
 * Reading current before it is assigned throws UninitializedPropertyAccessException.
 */
object AppContext {
    /** The application context; the caller sets it before any job needs it. */
    lateinit var current: Context
}
