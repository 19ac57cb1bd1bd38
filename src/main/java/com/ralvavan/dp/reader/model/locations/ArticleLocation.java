package com.ralvavan.dp.reader.model.locations;

/**
 * An article of a reflowed reader (type 4); the value is the article's number or id.
 */
public class ArticleLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    public ArticleLocation(String articleNumber) {
        super(4);
        this.locationValue = articleNumber;
    }

    public ArticleLocation(String readerId, String articleNumber) {
        this(articleNumber);
        setReaderId(readerId);
    }

    public String getArticleNumber() {
        return locationValue;
    }
}
