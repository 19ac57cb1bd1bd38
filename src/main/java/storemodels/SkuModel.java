/*
 * Holds one store product as six final strings, set once by the constructor in the order id, type,
 * price, currency code, title, description. The getters return them unchanged. The price stays the
 * store's text, so any parsing or formatting of it is left to callers.
 */
package storemodels;

/**
 * A product as the store describes it.
 */
public class SkuModel {
    private final String productId;
    private final String type;
    private final String price;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuModel(String productId, String type, String price, String priceCurrencyCode, String title, String description) {
        this.productId = productId;
        this.type = type;
        // Kept as given by the store, alongside its currency code in the next field.
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
