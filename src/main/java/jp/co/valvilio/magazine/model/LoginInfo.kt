/*
 * Holds the signed-in user's identity, account-type flags, an optional B2B token and an
 * MsInfoAuthModel. The name getters depend on b2bNormalUser: such users expose only a login name,
 * and all other users expose only first and last names. Whichever names are hidden come back as an
 * empty string. equals compares all ten constructor fields, so two instances are equal only when
 * every one matches.
 */
package jp.co.valvilio.magazine.model

import jp.co.valvilio.magazine.mvvm.model.MsInfoAuthModel

/**
 * ログイン情報のモデルクラス
 * @property userId ユーザーID
 * @property lastName 苗字
 * @property firstName  名前
 */
class LoginInfo(
    val userId: String,
    private val lastName: String?,
    private var firstName: String?,
    private var loginName: String?,
    val b2cUser: Boolean,
    val b2bNormalUser: Boolean,
    val b2bWifiUser: Boolean,
    val freeAccessUser: Boolean,
    val b2bToken: String?,
    val msInfoAuthModel: MsInfoAuthModel
) {

    /**
     * For example, a b2bNormalUser whose firstName is "Taro" gets "" here, while getLoginName
     * returns its loginName, which may still be null.
     */
    fun getFirstName(): String? = if (b2bNormalUser) EMPTY_VALUE else firstName

    fun getLastName(): String? = if (b2bNormalUser) EMPTY_VALUE else lastName

    fun getLoginName(): String? = if (b2bNormalUser) loginName else EMPTY_VALUE

    companion object {
        private val EMPTY_VALUE = ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginInfo) return false

        if (userId != other.userId) return false
        if (lastName != other.lastName) return false
        if (firstName != other.firstName) return false
        if (loginName != other.loginName) return false
        if (b2cUser != other.b2cUser) return false
        if (b2bNormalUser != other.b2bNormalUser) return false
        if (b2bWifiUser != other.b2bWifiUser) return false
        if (freeAccessUser != other.freeAccessUser) return false
        if (b2bToken != other.b2bToken) return false
        if (msInfoAuthModel != other.msInfoAuthModel) return false

        return true
    }

    /**
     * Combines the fields in the same order as equals, using multiples of 31, 0 for nulls and 1 or
     * 0 for booleans, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode() * 31
        result += (lastName?.hashCode() ?: 0)
        result = result * 31 + (firstName?.hashCode() ?: 0)
        result = result * 31 + (loginName?.hashCode() ?: 0)
        result = result * 31 + (if (b2cUser) 1 else 0)
        result = result * 31 + (if (b2bNormalUser) 1 else 0)
        result = result * 31 + (if (b2bWifiUser) 1 else 0)
        result = result * 31 + (if (freeAccessUser) 1 else 0)
        result = result * 31 + (b2bToken?.hashCode() ?: 0)
        result = result * 31 + msInfoAuthModel.hashCode()
        return result
    }

    /**
     * Prints every field, including b2bToken and the stored names, without the masking the getters
     * apply.
     */
    override fun toString(): String {
        return "LoginInfo(" +
                "userId=$userId, " +
                "lastName=$lastName, " +
                "firstName=$firstName, " +
                "loginName=$loginName, " +
                "b2cUser=$b2cUser, " +
                "b2bNormalUser=$b2bNormalUser, " +
                "b2bWifiUser=$b2bWifiUser, " +
                "freeAccessUser=$freeAccessUser, " +
                "b2bToken=$b2bToken, " +
                "msInfoAuthModel=$msInfoAuthModel" +
                ")"
    }
}
