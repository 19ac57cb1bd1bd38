package jp.co.valvilio.magazine.model;

/**
 * A push shown with an image: the URL of the picture the notification carries.
 */
public class ImagePush {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
