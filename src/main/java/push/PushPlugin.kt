/*
 * Push plugin holding its activity and its method channel.
 */
package push

import android.app.Activity
import hf.MessageChannel

class PushPlugin(val activity: Activity, val channel: MessageChannel)
