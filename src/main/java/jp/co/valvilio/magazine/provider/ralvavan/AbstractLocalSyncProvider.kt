/*
 * Loads remote user data for a connection type that a subclass chooses, and hands the result to a
 * LoadListener. loadAll wraps the caller's listener in a UserDataListener. On the IO dispatcher it
 * then asks getConnection for a type and requests page 0 with pageSize items from the
 * KioskKitController. notifyLoaded runs on the main dispatcher and reports the data as CACHED,
 * with the ConnectionError converted through RemException.fromConnectionError.
 */
package jp.co.valvilio.magazine.provider.ralvavan

import com.ralvavan.dp.connection.model.RemoteUserData2
import com.ralvavan.dp.kioskkit.KioskKitController
import com.ralvavan.dp.kioskkit.model.RemoteUserData
import com.ralvavan.utils.service.error.ConnectionError
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.provider.LoadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kiosk.service.listener.UserDataListener

abstract class AbstractLocalSyncProvider<RemData>
    : AbstractSyncProvider<RemoteUserData, RemData, String>() {

    private fun notifyLoaded(
            listener: LoadListener<List<RemoteUserData>>,
            type: RemoteUserData2.RemoteUserDataType,
            page: Int, pageSize: Int, total: Int,
            error: ConnectionError,
            data: MutableCollection<RemoteUserData>?
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // A null collection stays null. Otherwise the listener gets a new ArrayList copy, so
            // later changes to the kit's collection do not reach it.
            listener.onLoaded(data?.let { ArrayList(it) }, LoadListener.LoadStatus.CACHED,
                    RemException.fromConnectionError(error))
        }
    }


    protected abstract val pageSize: Int
    protected abstract fun getConnection(): RemoteUserData2.RemoteUserDataType?

    override fun getGroupKey(remoteUserData: RemoteUserData?): String? {
        return remoteUserData?.key
    }

    override fun loadAll(listener: LoadListener<List<RemoteUserData>>) {
        val internalListener = UserDataListener { type, page, pageSize, total, connectionError, collection ->
            notifyLoaded(listener, type, page, pageSize, total, connectionError, collection)
        }

        CoroutineScope(Dispatchers.IO).launch {
            val type = getConnection()
            // When getConnection returns null, no request is made and the caller's listener is
            // never called.
            type?.let { getKioskKit().loadUserData(it, 0, pageSize, internalListener) }
        }
    }

    protected fun getKioskKit(): KioskKitController {
        return KioskKitController.getInstance(MagazineApplication.getAppContext())
    }
}
