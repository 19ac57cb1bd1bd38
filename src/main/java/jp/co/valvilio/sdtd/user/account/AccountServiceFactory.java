/*
 * Static entry point that returns a new preference-backed AccountService on every create call.
 */
package jp.co.valvilio.sdtd.user.account;

import android.content.Context;

import java.util.regex.Pattern;

@Deprecated
public class AccountServiceFactory {

    private static Pattern ID_PATTERN = Pattern.compile("[a-zA-Z0-9_\\-]+");

    public static AccountService create(Context context) {
        return new AccountServiceImpl(context);
    }

}
