/*
 * Holds the executor for installation work and the latest token request, which is volatile so a
 * write made on the executor's thread is seen elsewhere.
 */
package db

import java.util.concurrent.Executor

class Installations(val executor: Executor) {
    @Volatile
    var tokenRequest: TokenRequest? = null
}
