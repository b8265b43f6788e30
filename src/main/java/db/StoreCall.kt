/*
 * Callable chosen by kind. Kind 0 stores the request on the installations. Every kind, including
 * unknown ones, returns that same request instance.
 */
package db

import java.util.concurrent.Callable

class StoreCall(val kind: Int, val installations: Installations, val request: TokenRequest) : Callable<TokenRequest> {
    override fun call(): TokenRequest {
        when (kind) {
            0 -> installations.tokenRequest = request
        }
        return request
    }
}
