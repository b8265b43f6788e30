// Stand-in for the messaging service and its server: requests are answered from their input,
// upstream messages go out as broadcasts.
package com.google.firebase.messaging

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import app.AppContext
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import config.AppOptions
import java.io.IOException
import yc.PushMessage

class FirebaseMessaging(val c: Context) {
    val a: AppOptions = AppOptions.fromResource(c)!!
    val d = Rpc(a)

    fun f(): String = ""

    fun j(message: PushMessage) {
        val intent = Intent("com.google.firebase.messaging.SEND")
            .putExtra("google.to", message.to)
            .putExtra("google.message_id", message.messageId)
        for ((key, value) in message.data) intent.putExtra(key, value)
        c.sendBroadcast(intent)
    }

    class Rpc(val app: AppOptions) {
        // The server refuses a request without a sender id and otherwise answers with the request.
        fun startRequest(senderId: String?, scope: String, extras: Bundle): Task<Bundle> {
            val answer = Bundle(extras)
            answer.putString("scope", scope)
            if (senderId.isNullOrEmpty()) answer.putString("error", "MISSING_SENDER")
            // The returned task is already complete, whereas a real registration request completes
            // later, after a round trip through Google Play services.
            return Tasks.forResult(answer)
        }

        fun extractResponse(task: Task<Bundle>): Task<String?> {
            val source = TaskCompletionSource<String?>()
            val answer = task.result!!
            val error = answer.getString("error")
            if (error != null) source.setException(IOException(error)) else source.setResult(answer.getString("registration_id"))
            return source.task
        }
    }

    class Store(val a: SharedPreferences)

    companion object {
        fun d() = FirebaseMessaging(AppContext.current)

        fun e(context: Context) = Store(context.getSharedPreferences("messaging.tokens", Context.MODE_PRIVATE))
    }
}

object a_2 {
    fun a(subtype: String, senderId: String?) = "$subtype|T|$senderId|*"
}
