/*
 * Persists a product row through ORMLite and fills it from a connection-layer Offer through
 * updateProductFromProductInfo. The price is not held here: it lives on the linked Sku, and
 * getPrice/setPrice reach through it. The title list is stored as a serialized byte array and
 * rebuilt lazily into a cached list. The filtered issue types are stored as one comma-joined
 * string and split back on read. Equality and hashing use only the id, ordering uses the label and
 * then the id, and products can be grouped under another product through subscriptionFamily and
 * subscriptions.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import app.account.ProductConstants.ProductKind;
import com.ralvavan.dp.connection.model.Offer;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.types.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName=Product.DB_TABLE_NAME)
public final class Product implements Serializable, Comparable<Product>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Table and column names used by the annotations below, public so queries can refer to the
     * same columns.
     */
    public static final String DB_TABLE_NAME = "Product";
    public static final String ID_FIELD_NAME = "id";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String TYPEOFISSUE_FIELD_NAME = "typeOfIssue";
    public static final String TYPEOFISSUEFILTER_FIELD_NAME = "typeOfIssueFiltered";
    public static final String TITLE_IDS_FIELD_NAME = "titleIDs";
    public static final String SUBSCRIPTIONINTERVAL_FIELD_NAME = "subscriptionInterval";
    public static final String SUBSCRIPTIONS_FIELD_NAME = "subscriptions";
    public static final String SUBSCRIBEFAMILY_FIELD_NAME = "subscribe_family";
    public static final String IS_SUBSCRIBED_FIELD_NAME = "isSubscribed";
    public static final String INTERNAL_PRICE_OBJECT_NAME = "internalPriceObject";
    public static final String IS_GLOBAL_LICENCE_FIELD_NAME = "isGlobalLicence";
    
    public static final String PRODUCT_TYPE_LINKING = "LINKING";
    
    /**
     * Static counter behind getAutoId. It is held only in memory, so numbering starts again from
     * auto1 each time the class is loaded.
     */
    private static int autoIncrId = 0;
    
    /**
     * Primary key. It is also the only input to equals and hashCode, and the tie-breaker in
     * compareTo.
     */
    @DatabaseField(canBeNull = false, columnName = ID_FIELD_NAME, id = true)
    private String id;
    /**
     * Foreign row that is loaded with the product. getPrice reads the price from it, and setPrice
     * writes the price to it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    protected Sku _sku;
    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String label;
    /**
     * Stored as the int code of a ProductKind; getKind and setKind convert in each direction.
     */
    @DatabaseField(columnName = KIND_FIELD_NAME)
    private int kind;
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String type;
    @DatabaseField(columnName = TYPEOFISSUE_FIELD_NAME)
    private String typeOfIssue;
    @DatabaseField(columnName = TYPEOFISSUEFILTER_FIELD_NAME)
    private String typeOfIssueFiltered;
    /**
     * Persisted form of _titleIDs, written only by setTitleIDs and read back in getTitleIDs.
     */
    @DatabaseField(columnName = TITLE_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _titleIDsBin;
    /**
     * Not annotated, so ORMLite never stores it directly. It is a cache that getTitleIDs fills
     * from _titleIDsBin on first use.
     */
    private List<String> _titleIDs;
    @DatabaseField(columnName = SUBSCRIPTIONINTERVAL_FIELD_NAME, canBeNull = true)
    private String subscriptionInterval;
    @DatabaseField(columnName = IS_SUBSCRIBED_FIELD_NAME, canBeNull = true)
    private boolean _subscribed;
    @DatabaseField(columnName = INTERNAL_PRICE_OBJECT_NAME)
    private String _internalPriceObject;
    @DatabaseField(columnName = IS_GLOBAL_LICENCE_FIELD_NAME, canBeNull = true)
    private boolean _isGlobalLicence;

    /**
     * ORMLite fills this with Product rows that point back at this one through a foreign Product
     * field; subscriptionFamily is the only such field in the class.
     */
    @ForeignCollectionField(columnName = SUBSCRIPTIONS_FIELD_NAME)
    private ForeignCollection<Product>  subscriptions;
    @DatabaseField(columnName = SUBSCRIBEFAMILY_FIELD_NAME, canBeNull = true, foreign = true, foreignAutoRefresh = true, index = true)
    private Product  subscriptionFamily;
    
    /**
     * Pre-increments before building the string, so the first call returns "auto1" and the next
     * returns "auto2".
     */
    public static String getAutoId()
    {
        return "auto" + (++autoIncrId);
    }
    
    public static Product getProductFromProductInfo(Offer offeredProduct)
    {
        Product product = new Product();
        product.updateProductFromProductInfo(offeredProduct);
        
        return product;
    }
    
    /**
     * Compares only by id: two null ids are equal and one null id is unequal. A non-Product
     * argument is unequal.
     */
    @Override
    public boolean equals(Object otherProduct)
    {
        boolean result = false;
        
        if (otherProduct instanceof Product)
        {
            String otherId = ((Product) otherProduct).getId();
            
            if ((this.id == null) && (otherId == null))
            {
                result = true;
            }
            else if ((this.id != null) && (otherId != null))
            {
                result = this.id.contentEquals(otherId);
            }
        }
        
        return result;
    }
    
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getInternalPriceObject()
    {
        return _internalPriceObject;
    }
    
    /**
     * Maps the stored int code back to an enum value through ProductKind.fromCode.
     */
    public ProductKind getKind()
    {
        return ProductKind.fromCode(kind);
    }
    
    public String getLabel()
    {
        return label;
    }
    
    /**
     * Returns null when no Sku is linked, as well as when the Sku itself has no price.
     */
    public String getPrice()
    {
        Sku sku = getSku();
        return sku != null ? sku.getPrice():null;
    }
    
    public Sku getSku()
    {
        return _sku;
    }
    
    public Product getSubscriptionFamily()
    {
        return subscriptionFamily;
    }
    
    public String getSubscriptionInterval()
    {
        return subscriptionInterval;
    }
    
    public Collection<Product> getSubscriptions()
    {
        return subscriptions;
    }
    
    /**
     * Deserializes only while the cache is null. The list returned is the cached field itself, so
     * edits to it reach _titleIDsBin only when setTitleIDs is called with it again.
     */
    public List<String> getTitleIDs()
    {
        if (_titleIDs == null)
        {
            _titleIDs = (List<String>) FastSerializer.fromByteArray(_titleIDsBin);
            
            if(_titleIDs == null)
            {
                // a Product created manually with no titles and no byte[]
                _titleIDs = new ArrayList<String>();                
            }
        }
        
        return _titleIDs;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getTypeOfIssue()
    {
        return typeOfIssue;
    }

    
    public String getTypeOfIssueFiltered()
    {
        return typeOfIssueFiltered;
    }
    
    /**
     * Splits on ',', the same separator the List setter joins with. Throws NullPointerException when
     * typeOfIssueFiltered is null.
     */
    public List<String> getTypeOfIssueFilteredList()
    {
        // String.split drops trailing empty strings, so "a,b," yields [a, b], while an empty
        // string yields a single element "".
        String[] typeOfIssueFilteredArray = typeOfIssueFiltered.split(",");
        List<String> typeOfIssueFilteredList = new ArrayList<String>();
        
        for (String typeOfIssueFilteredElement : typeOfIssueFilteredArray)
        {
            typeOfIssueFilteredList.add(typeOfIssueFilteredElement);
        }
        
        return typeOfIssueFilteredList;
    }
    
    @Override
    public int hashCode()
    {
        // Uses the id alone, matching equals.
        return id.hashCode();
    }
    
    public boolean isGlobalLicence()
    {
        return _isGlobalLicence;
    }
    
    public boolean isSubscribed()
    {
        return _subscribed;
    }
    
    public void setGlobalLicence(boolean isGlobalLicence)
    {
        _isGlobalLicence = isGlobalLicence;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setInternalPriceObject(String price)
    {
        this._internalPriceObject = price;
    }
    
    public void setKind(ProductKind productKind)
    {
        this.kind = productKind.getProductKind();
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    /**
     * Does nothing when no Sku is linked, so a price set before setSku is not kept anywhere.
     */
    public void setPrice(String price)
    {
        if (getSku() != null)
        {
            getSku().setPrice(price);
        }
    }
    
    public void setSku(Sku sku)
    {
        this._sku = sku;
    }
    
    public void setSubscribed(boolean subscribed)
    {
        this._subscribed = subscribed;
    }
    
    public void setSubscriptionFamily(Product subscriptionFamily)
    {
        this.subscriptionFamily = subscriptionFamily;
    }
    
    public void setSubscriptionInterval(String subscriptionInterval)
    {
        this.subscriptionInterval = subscriptionInterval;
    }
    
    public void setSubscriptions(ForeignCollection<Product> subscriptions)
    {
        this.subscriptions = subscriptions;
    }
    
    /**
     * The cache is always replaced. Only a non-empty list is serialized; for null or an empty
     * list, _titleIDsBin keeps whatever it held before.
     */
    public void setTitleIDs(List<String> titleIDs)
    {
        _titleIDs = titleIDs;
        
        if (titleIDs != null && !titleIDs.isEmpty())
        {
            _titleIDsBin = FastSerializer.toByteArray(_titleIDs);
        }
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public void setTypeOfIssue(String typeOfIssue)
    {
        this.typeOfIssue = typeOfIssue;
    }

    
    public void setTypeOfIssueFiltered(String typeOfIssueFiltered)
    {
        this.typeOfIssueFiltered = typeOfIssueFiltered;
    }
    
    public void setTypeOfIssueFiltered(List<String> typeOfIssueFiltered)
    {
        // Joins the list into the single stored column that getTypeOfIssueFilteredList splits
        // again.
        this.typeOfIssueFiltered = StringUtils.arrayToCommaSeparatedString(typeOfIssueFiltered);
    }
    
    /**
     * Overwrites every mapped field from the offer. The id is set first because its fallback
     * depends on the value the offer supplied.
     */
    public void updateProductFromProductInfo(Offer offeredProduct)
    {
        setId(offeredProduct.getId());
        
        // An empty id or the literal text "null" gets a generated id instead; for example, after
        // two earlier generated ids it becomes "auto3".
        if (TextUtils.isEmpty(getId()) || getId().equals("null"))
        {
            setId(getAutoId());
        }
        setLabel(offeredProduct.getLabel());
        // The offer's object value becomes the Sku's product id. No price is given to the builder,
        // so getPrice returns null until setPrice is called.
        Sku sku = new Sku.Builder(offeredProduct.getObject()).build();
        setSku(sku);
        setSubscriptionInterval(offeredProduct.getInterval());
        setType(offeredProduct.getType());
        setTypeOfIssue(offeredProduct.getTypeOfIssue());
        setTypeOfIssueFiltered(offeredProduct.getTypeOfIssueFiltered());
        setKind(offeredProduct.getKind());
        setInternalPriceObject(offeredProduct.getInternalPriceObject());
        setTitleIDs(offeredProduct.getTitles());
        setGlobalLicence(offeredProduct.isGlobalLicence());
    }
    
    /**
     * Sorts by label and falls back to the id only on equal labels; for example, two products
     * labelled "Daily" with ids "a1" and "b2" compare as negative.
     */
    @Override
    public int compareTo(Product other) 
    {   
        int result = label.compareTo(other.getLabel());
        
        if (0 == result) 
        {
            return id.compareTo(other.getId());
        }
        else 
        {
            return result;
        }
    }

    @Override
    public String toString() {
        // The subscriptions collection is converted to a list through CollectionsUtils before it
        // is concatenated into the text.
        return "[Product id="+id+" label="+label+" kind="+kind+" sku="+_sku+" isSubscribed="+_subscribed+
                " sub="+CollectionsUtils.collectionToList(subscriptions)+"]";
    }
}
