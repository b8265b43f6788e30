// Stand-in for the profile installer's initializer: an async handler on a looper.
package androidx.profileinstaller

import android.os.Handler
import android.os.Looper

class ProfileInstallerInitializer {
    object b_2 {
        fun a(looper: Looper): Handler = Handler.createAsync(looper)
    }
}
