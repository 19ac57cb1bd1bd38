package network

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Hands an OkHttp call's outcome to the analytics client's success and failure functions. The
 * response is closed once success has run.
 */
class ResponseCallbackAdapter(
    private val success: (Response) -> Unit,
    private val failure: (Exception) -> Unit
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        response.use(success)
    }

    override fun onFailure(call: Call, e: IOException) {
        failure(e)
    }
}
