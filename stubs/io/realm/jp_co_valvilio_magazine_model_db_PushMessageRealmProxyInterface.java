// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// PushMessage; written from the accessors PushMessage implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_PushMessageRealmProxyInterface {
    long realmGet$id();
    String realmGet$imageUrl();
    String realmGet$infoUrl();
    boolean realmGet$isRead();
    String realmGet$message();
    long realmGet$receivedTime();
    String realmGet$reportId();
    String realmGet$title();
    String realmGet$titleId();
    String realmGet$trendUrl();
    String realmGet$type();
    String realmGet$version();
    void realmSet$id(long value);
    void realmSet$imageUrl(String value);
    void realmSet$infoUrl(String value);
    void realmSet$isRead(boolean value);
    void realmSet$message(String value);
    void realmSet$receivedTime(long value);
    void realmSet$reportId(String value);
    void realmSet$title(String value);
    void realmSet$titleId(String value);
    void realmSet$trendUrl(String value);
    void realmSet$type(String value);
    void realmSet$version(String value);
}
