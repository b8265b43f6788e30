package lb

import com.google.android.gms.tasks.Task

/** The sign-in service that completes a multi-factor sign-in; the caller registers it. */
fun interface Resolver {
    /**
     * The source may be null; the returned task carries the outcome.
     */
    fun resolveSignIn(source: Source?): Task<Any?>
}
