/*
 * Packs four unrelated single-argument functions into one Lambda class, selected by kind and
 * exposed as the companion instances. Kind 0 reports whether the activity held by RecoveryCustody
 * can use the network right now. Kind 1 opens an HTTPS connection. Kinds 2 and 3 read fields of a
 * ShareInfo. Each argument is cast without a check, so a wrong type throws ClassCastException.
 */
package app.welvano.bridge

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.net.URL
import javax.net.ssl.HttpsURLConnection

import kotlin.jvm.internal.Lambda

class ProbeFunction(
    arity: Int,
    private val kind: Int,
) : Lambda<Any?>(arity), (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                // Online and focused; unless mobile data is allowed, only unmetered Wi-Fi counts.
                val allowed = value as Boolean
                val activity = RecoveryCustody.activityRef.get()
                // Returns false when no activity is held, when it is closing, when the window
                // lacks focus, or when there is no active network. For example, with allowed
                // false, metered cellular gives false, while unmetered Wi-Fi with focus gives
                // true.
                activity != null && !activity.isDestroyed && !activity.isFinishing && activity.getSystemService(ConnectivityManager::class.java).let { manager ->
                    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                    activity.window?.peekDecorView()?.hasWindowFocus() == true &&
                        capabilities != null &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        (allowed ||
                            (
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                                ))
                }
            }
            // A URL whose connection is not HTTPS fails this cast.
            1 -> (value as URL).openConnection() as HttpsURLConnection
            2 -> (value as ShareInfo).createdAt
            else -> (value as ShareInfo).id
        }
    }

    companion object {
        @JvmField val networkReady = ProbeFunction(1, 0)
        @JvmField val openHttps = ProbeFunction(1, 1)
        @JvmField val shareCreatedAt = ProbeFunction(1, 2)
        @JvmField val shareId = ProbeFunction(1, 3)
    }
}
