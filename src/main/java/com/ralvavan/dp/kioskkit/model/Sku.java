/*
 * Holds a product id and a price string, built through a Builder or filled by ORMLite as the
 * foreign row of Product. Equality and hashing use only the product id. getFormattedPrice turns a
 * digits-only price into text in the default-locale currency format.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.utils.types.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.text.NumberFormat;
import java.util.Locale;

public class Sku
{    
    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME = "Sku";
    final public static String PRODUCT_ID_FIELD_NAME = "productId";
    public static final String PRICE_FIELD_NAME = "price";
    
    /**
     * Primary key, and the only field that equals and hashCode look at.
     */
    @DatabaseField(columnName = PRODUCT_ID_FIELD_NAME, dataType = DataType.STRING, id = true)
    protected String    _productId;
    @DatabaseField(columnName = PRICE_FIELD_NAME, dataType = DataType.STRING)
    protected String    _price;
    
    /**
     * Takes the product id in its constructor, and the price is optional. Each setter returns the
     * builder so calls can be chained before build.
     */
    public static class Builder
    {
        protected String bProductId;
        protected String bPrice;

        public Builder(String id)
        {
            bProductId = id;
        }

        public Sku build()
        {
            return new Sku(this);
        }

        public Builder setPrice(String price)
        {
            bPrice = price;
            return this;
        }
        
        public Builder setProductId(String id)
        {
            bProductId = id;
            return this;
        }
    }

    /**
     * No-argument constructor that ORMLite needs to create a Sku when loading it.
     */
    public Sku(){}
    
    private Sku(Builder builder)
    {
        _productId = builder.bProductId;
        _price = builder.bPrice;
    }

    public String getPrice()
    {
        return _price;
    }
    
    public String getProductId()
    {
        return _productId;
    }

    /**
     * Two Skus with the same product id are equal even when their prices differ, and two Skus with
     * null ids are equal. A subclass instance never equals a plain Sku, because the classes are
     * compared.
     */
    @Override
    public boolean equals(Object object) 
    {
        if (this == object) 
          return true;
        
        if (object == null || getClass() != object.getClass()) 
          return false;
        
        Sku sku = (Sku) object;
        boolean result = true;
        
        if (_productId != null) 
        {
          result = _productId.equals(sku._productId);
        } 
        else if (sku._productId != null) 
        {
          result = false;
        }
        
        return result;
    }

    @Override
    public int hashCode() {
      // Returns 0 for a null id, which keeps it consistent with equals, where null ids match.
      return (_productId != null) ? _productId.hashCode() : 0;
    }

    public void setPrice(String price)
    {
        this._price = price;
    }
    
    public void setProductId(String id)
    {
        this._productId = id;
    }
    
    /**
     * A null or empty price, or exactly "0", gives "". A digits-only price such as "499" is
     * formatted for the default locale, giving "$499.00" under a US locale. Any other text is
     * returned unchanged.
     */
    public String getFormattedPrice()
    {
        String res = getPrice();
        
        if(TextUtils.isEmpty(res) || res.contentEquals("0"))
        {
            res = "";
        }
        else
        {
            // The check is made on the trimmed text, so "4.99" or "-5" fails it and is returned
            // unformatted, while "0 " passes and is formatted as a zero amount.
            if (!TextUtils.isEmpty(res) && 
                TextUtils.isDigitsOnly(res.trim()))
            {
                try
                {
                    double price = Double.valueOf(StringUtils.trimNonDigit(res));
                    
                    final NumberFormat instance = NumberFormat.getCurrencyInstance(Locale.getDefault());
                    
                    res = instance.format(price);
                }
                catch (Exception e)
                {
                    // On any failure, res still holds the raw price, so the unformatted text is
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        
        return res;
    }
}
