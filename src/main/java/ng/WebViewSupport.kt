/*
 * WebView subclass built from a context, adding no behavior of its own.
 */
package ng

import android.content.Context
import android.webkit.WebView

interface WebViewSupport {
    class PlatformWebView(context: Context) : WebView(context)
}
