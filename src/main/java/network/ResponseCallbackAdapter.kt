package network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Hands an OkHttp call's outcome to two functions: the response, or the failure.
 */
class ResponseCallbackAdapter(
    private val success: (Response) -> Unit,
    private val failure: (Exception) -> Unit
) : Callback {

    override fun onResponse(call: Call, response: Response) = success(response)

    override fun onFailure(call: Call, e: IOException) = failure(e)
}
