package com.ralvavan.dp.kioskkit.model.enums;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class binding a product to a title.
 */
@DatabaseTable(tableName = TitleProduct.DB_TABLE_NAME)
public class TitleProduct implements Serializable
{
    /**
     * Fixed so serialized instances stay readable as long as the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Database table name
     */
    public static final String DB_TABLE_NAME = "TitleProduct";

    /**
     * Database object id field name
     */
    public static final String ID_FIELD_NAME = "id";

    /**
     * Database title id field name
     */
    public static final String TITLE_ID_FIELD_NAME = "titleId";

    /**
     * Database product id field name
     */
    public static final String PRODUCT_ID_FIELD_NAME = "productId";

    /**
     * Object id
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    /**
     * Title of the object
     */
    @DatabaseField(columnName = TITLE_ID_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Title _title;

    /**
     * Product of the object
     */
    @DatabaseField(columnName = PRODUCT_ID_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Product _product;

    /**
     * No-argument constructor for ORMLite, which creates the instance and then fills the fields.
     */
    public TitleProduct()
    {

    }

    /**
     * Binds a product to a title.
     * @param title The title to bind the product.
     * @param product The product to bind.
     */
    public TitleProduct(Title title, Product product)
    {
        // Both title and product must be non-null and have non-null ids, or the id concatenation
        // throws.
        _title = title;
        _product = product;

        // Set object id (concat of titleId and productId)
        _id = title.getId().concat(_product.getId());
    }

    /**
     *
     * @return the object id
     */
    public String getId()
    {
        return _id;
    }

    /**
     *
     * @return the product of the object
     */
    public Product getProduct()
    {
        return _product;
    }

    /**
     *
     * @return the title of the object
     */
    public Title getTitle()
    {
        return _title;
    }

    /**
     *
     * @param id the id to set. (nomally the concat of titleId and productId).
     */
    public void setId(String id)
    {
        // Not kept in sync with the title and product; changing either through its setter leaves
        // the id unchanged.
        this._id = id;
    }

    /**
     *
     * @param product the product to bind to the title.
     */
    public void setProduct(Product product)
    {
        this._product = product;
    }

    /**
     *
     * @param title the title to bind the product to.
     */
    public void setTitle(Title title)
    {
        this._title = title;
    }
}
