/*
 * Adds the unregister endpoint path, chosen by client type, to a POST request that carries only
 * the base credentials.
 */
package pnp.api

class UnregisterDeviceRequest : PnpRequest {
    constructor(api: PnpClient) : super(api) {
        if (api.clientType == "rae") {
            addPathSegment("engine/api/PNPAndroid/UnregisterDevice/20160301")
        } else
            addPathSegment("pnp/${api.memberType.type}/unregister-android/api/unregister/android")
    }
}
