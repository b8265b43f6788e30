/*
 * Reply types for the setup and handler APIs. Both reply exactly as ResultReplier does: a success
 * goes in front of the list, and an error is wrapped.
 */
package cg

import bg.ResultReplier
import hf.ResultSink

interface AuthApi {
    interface Setup {
        class Reply(list: ArrayList<Any?>, result: ResultSink) : ResultReplier(list, result)
    }

    interface Handler {
        class Reply(list: ArrayList<Any?>, result: ResultSink) : ResultReplier(list, result)
    }
}
