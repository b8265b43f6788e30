/*
 * Reads the sender id from app options; it may be null.
 */
package rpc

import config.AppOptions

object AppMetadata {
    fun senderId(options: AppOptions) = options.gcmSenderId
}
