package app.api.response

/**
 * Body of the subscription API answer; its callers read nothing from it.
 */
class SubscriptionResponse : BaseResponse()
