/*
 * Holds the optional options and previous device id for device registration, built step by step
 * through the Builder from newBuilder.
 */
package app.notification

data class RegisterDeviceParam(
    val options: String?,
    val previousDeviceId: String?
) {

    class Builder {
        private var options: String? = null
        private var previousDeviceId: String? = null
        fun options(options: String?): Builder {
            this.options = options
            return this
        }
        fun previousDeviceId(previousDeviceId: String?): Builder {
            this.previousDeviceId = previousDeviceId
            return this
        }
        /**
         * Fields never set stay null, so an empty builder gives a param with both values null.
         */
        fun build(): RegisterDeviceParam {
            return RegisterDeviceParam(options, previousDeviceId)
        }
    }
    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
