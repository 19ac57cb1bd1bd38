/*
 * Models the credentials of a user account: an email, a password, a connection type, an optional
 * token, an override flag and a metadata string. The ConnectionType2 enum maps type keys to
 * constants and records whether a type authenticates through OAuth; hasCredentials uses that flag
 * to accept an account that has no password. ConnectionAccountBuilder creates or copies accounts
 * through the five-argument constructor. computeHash derives an MD5 identifier from the email and
 * the type key. describe and toString report only whether a password is set, never its value.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.utils.crypto.MD5;

public class ConnectionAccount
{

    public enum ConnectionType2
    {
        /**
         * The ExternalType key ends with a colon, so fromKey matches it only when the whole key is
         * exactly "external:".
         */
        AvePublishingType("avepublishing", false), FacebookType("facebook", true), ExternalType("external:", true);

        private boolean _isOAuth;
        private String _key;

        ConnectionType2(final String key, final boolean isOAuth)
        {
            _key = key;
            _isOAuth = isOAuth;
        }

        /**
         * Comparison ignores case, so "FACEBOOK" gives FacebookType; any key matching neither
         * Facebook nor External, including "avepublishing", falls back to AvePublishingType.
         */
        public static ConnectionType2 fromKey(final String key)
        {
            if (key.equalsIgnoreCase(FacebookType.getKey()))
            {
                return FacebookType;
            } else if (key.equalsIgnoreCase(ExternalType.getKey()))
            {
                return ExternalType;
            }
            return AvePublishingType;
        }

        public String getKey()
        {
            return _key;
        }

        public boolean isOAuth()
        {
            return _isOAuth;
        }

    }

    /**
     * A fresh builder starts with an empty mail and password, the AvePublishingType type, override
     * off and null metadata.
     */
    public static class ConnectionAccountBuilder
    {
        private String mail = "";
        private String password = "";
        private ConnectionType2 connectionType = ConnectionType2.AvePublishingType;
        private boolean override;
        private String metadata;

        /**
         * Reset the builder using attributes of existing account
         *
         * @param account use this account to build
         * @return the builder
         */
        public ConnectionAccountBuilder from(final ConnectionAccount account)
        {
            mail = account.getMail();
            password = account.getPassword();
            connectionType = account.getConnectionType();
            override = account.isOverride();
            metadata = account.getMetadata();
            return this;
        }

        /**
         * Each call returns a new account from the current builder values; the builder can be
         * reused afterwards.
         */
        public ConnectionAccount build()
        {
            return new ConnectionAccount(mail, password, connectionType, override, metadata);
        }

        public ConnectionAccountBuilder withMail(final String mail)
        {
            this.mail = mail;
            return this;
        }

        public ConnectionAccountBuilder withMetadata(final String metadata)
        {
            this.metadata = metadata;
            return this;
        }

    }

    private String mail;
    private String password;
    private ConnectionType2 connectionType;
    private String token;
    private boolean override;
    private String metadata;

    /**
     * Delegates down the constructor chain, giving AvePublishingType, null metadata and override
     * false.
     */
    public ConnectionAccount()
    {
        this("", "");
    }

    public String computeHash()
    {
        String typeKey = connectionType.getKey();
        // Returns null when there is nothing stable to hash, for example an account created with
        // the no-argument constructor.
        if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(typeKey))
        {
            return null;
        }

        // The email and type key are joined with "-" and wrapped in fixed prefix and suffix
        // strings before hashing. For example, mail "a@b" with FacebookType hashes the prefix,
        // then "a@b-facebook", then the suffix.
        String str = "<HASH_SALT_PREFIX>"
                + mail + "-" + typeKey
                + "<HASH_SALT_SUFFIX>";
        return MD5.getHashString(str);
    }

    public boolean hasCredentials()
    {
        // An OAuth type needs only an email. For example, a Facebook account with an empty
        // password passes, while an AvePublishing account with an empty password does not.
        if (!TextUtils.isEmpty(mail) && (!TextUtils.isEmpty(password) || connectionType.isOAuth()))
        {
            return true;
        }
        // Override makes the check pass even when the email is empty.
        if (override)
        {
            return true;
        }
        return false;
    }

    public ConnectionAccount(final String mail, final String password)
    {
        this(mail, password, ConnectionType2.AvePublishingType);
    }

    public ConnectionAccount(final String mail, final String password, final ConnectionType2 connectionType)
    {
        this(mail, password, connectionType, null);
    }

    /**
     * Leaves override false; only the five-argument constructor and the builder can set it.
     */
    public ConnectionAccount(final String mail, final String password, final ConnectionType2 connectionType, final String metadata)
    {
        this.mail = mail;
        this.password = password;
        this.connectionType = connectionType;
        this.metadata = metadata;
    }

    public ConnectionAccount(final String mail, final String password, final ConnectionType2 connectionType, final boolean override, final String metadata)
    {
        this.mail = mail;
        this.password = password;
        this.connectionType = connectionType;
        this.override = override;
        this.metadata = metadata;
    }

    public ConnectionType2 getConnectionType()
    {
        return connectionType;
    }

    public String getToken()
    {
        return token;
    }

    public String getMail()
    {
        return mail;
    }

    public String getMetadata()
    {
        return metadata;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean isOverride()
    {
        return override;
    }

    private String passwordState()
    {
        return TextUtils.isEmpty(password) ? "noPassword" : "hasPassword";
    }

    public String describe()
    {
        return "[" + mail + " " + passwordState() + " " + connectionType + "]";
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();
        str.append("mail: ").append(mail);
        str.append(", ").append(passwordState());
        str.append(", connectionType: ").append(connectionType);
        str.append(", metadata: ").append(metadata);
        return str.toString();
    }

    public void setToken(String token)
    {
        this.token = token;
    }

}
