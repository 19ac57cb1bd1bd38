package com.ralvavan.dp.reader.model.layoutelements.quizz;

import android.net.Uri;

import java.io.Serializable;

/**
 * Where a quiz sends its learning records (an LRS end point and its credentials) and who the
 * learner is.
 */
public class LrsSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String endPoint;
    private String userName;
    private String password;
    private String actorName;
    private String actorMail;
    private String accountName;
    private String accountHomePage;

    public String getEndPoint() {
        return endPoint;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getActorName() {
        return actorName;
    }

    public String getActorMail() {
        return actorMail;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountHomePage() {
        return accountHomePage;
    }

    /**
     * The settings as the query string that a quiz page reads ("?endpoint=...&auth=..."), values
     * encoded; empty values are left out.
     */
    public String toQueryString() {
        Uri.Builder builder = new Uri.Builder();
        append(builder, "endpoint", endPoint);
        append(builder, "username", userName);
        append(builder, "password", password);
        append(builder, "actor_name", actorName);
        append(builder, "actor_mbox", actorMail);
        append(builder, "account_name", accountName);
        append(builder, "account_homepage", accountHomePage);
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : "?" + query;
    }

    private static void append(Uri.Builder builder, String key, String value) {
        if (value != null && !value.isEmpty()) {
            builder.appendQueryParameter(key, value);
        }
    }
}
