/*
 * Wraps a Product with its product id and its purchase, download, visibility and featured flags;
 * it does not extend the kiosk item types. The flags start unpurchased, not downloaded, visible
 * and not featured, and change through setters.
 */
package app.kiosk.catalog;

import com.ralvavan.dp.kioskkit.model.Product;

public class ProductItem {
    private Product product;
    private String productId;
    private boolean purchased;
    private boolean downloaded = false;
    private boolean visible = true;
    private boolean featured = false;

    public ProductItem(Product product) {
        this.product = product;
    }

    /**
     * Equality compares every field, including the flags, so changing the purchase or visibility
     * state changes both equality and hash; an item held in a hash-based collection must not be
     * updated in place.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductItem that = (ProductItem) o;

        if (purchased != that.purchased) return false;
        if (downloaded != that.downloaded) return false;
        if (visible != that.visible) return false;
        if (featured != that.featured) return false;
        // The constructor doesn't set productId, so setProductId must be called before equals or
        // hashCode is used on this item.
        if (!productId.equals(that.productId)) return false;
        return product != null ? product.equals(that.product) : that.product == null;

    }

    @Override
    public int hashCode() {
        int result = product != null ? product.hashCode() : 0;
        result = 31 * result + (purchased ? 1 : 0);
        result = 31 * result + (downloaded ? 1 : 0);
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (featured ? 1 : 0);
        result = 31 * result + (productId.hashCode());
        return result;
    }

    public String getProductId() {
        return productId;
    }

    public Product getProduct() {
        return product;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
