/*
 * Adds the register endpoint path, chosen by client type, to a POST request. It appends userid,
 * opts and previousDeviceId only when each is non-null.
 */
package pnp.api

import app.notification.RegisterDeviceParam

class RegisterDeviceRequest(
    api: PnpClient,
    param: RegisterDeviceParam
) : PnpRequest(api) {

    init {
        if (api.clientType == "rae") {
            addPathSegment("engine/api/PNPAndroid/RegisterDevice/20160301")
        } else {
            // For other client types, the member type's type value becomes a path segment.
            addPathSegment("pnp/${api.memberType.type}/register-android/api/register/android")
        }

        // add user id if not null
        if (api.userId != null) {
            addFormParam("userid", api.userId)
        }

        param.options?.let {
            addFormParam("opts", param.options)
        }

        param.previousDeviceId?.let {
            addFormParam("previousDeviceId", param.previousDeviceId)
        }
    }
}
