package storemodels;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase that a store reports: its product, the store's receipt JSON and signature, and the
 * store that sold it.
 */
public class ItemModel {
    private String storeType;
    @SerializedName("_receipJson")
    private String originalJson;
    @SerializedName("_signature")
    private String signature;
    private String productId;
    private String transactionId;

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The store's id of the transaction, when the store gives one.
     */
    public String getTransactionId() {
        return transactionId;
    }
}
