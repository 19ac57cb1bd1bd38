/*
 * Describes an identity provider, such as its type, entity ID, authentication URL and certificate
 * fields. Setters exist for only four fields. toString prints every field, including the
 * certificate data, with labels prefixed by an underscore.
 */
package com.ralvavan.dp.connection.model;

public class IdentityProviderData
{
    private String type;
    private String name;
    private String authenticationUrl;
    private String entityId;
    private String singleSignOnService;
    private String certificateData;
    private String certificateDataType;
    private String description;
    private boolean authenticationInApp;

    private String metadataUrl;

    public String getEntityId()
    {
        return entityId;
    }

    /**
     * Whether authentication takes place inside the app; toString prints it quoted as "true" or
     * "false".
     */
    public void setAuthenticationInApp(final boolean authenticationInApp)
    {
        this.authenticationInApp = authenticationInApp;
    }

    public void setAuthenticationUrl(final String authenticationUrl)
    {
        this.authenticationUrl = authenticationUrl;
    }

    public void setEntityId(final String entityId)
    {
        this.entityId = entityId;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "IdentityProviderData{" +
                "_name='" + name + '\'' +
                ", _certificateDataType='" + certificateDataType + '\'' +
                ", _certificateData='" + certificateData + '\'' +
                ", _entityId='" + entityId + '\'' +
                ", _type='" + type + '\'' +
                ", _singleSignOnService='" + singleSignOnService + '\'' +
                ", _description='" + description + '\'' +
                ", _metadataUrl='" + metadataUrl + '\'' +
                ", _authenticationUrl='" + authenticationUrl + '\'' +
                ", _authenticationInApp='" + authenticationInApp + '\'' +
                '}';
    }

}
