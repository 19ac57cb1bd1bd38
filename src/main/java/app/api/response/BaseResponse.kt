package app.api.response

/**
 * Body of an API answer that carries nothing the callers read; the responses with content extend it.
 */
open class BaseResponse
