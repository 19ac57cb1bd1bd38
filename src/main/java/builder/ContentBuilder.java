package builder;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

import app.builder.WidgetBuilder;

/**
 * Fluent setters for store models. Each setter returns the builder so calls can be chained.
 */
public interface ContentBuilder extends WidgetBuilder {

    //region Builder OUT parameters
    /**
     * Sets the product model.
     */

    public ContentBuilder setProduct(Product publicationItem);

    /**
     * Sets the SKU model.
     */
    public ContentBuilder setSku(Sku sku);

    /**
     * Sets the list of titles.
     */
    public ContentBuilder setTitles (List<Title> collection);

    /**
     * Sets the source.
     */
    public ContentBuilder setSource(Source sources);

    /**
     * Sets the issue model.
     */
    public ContentBuilder setIssue(Issue issue);

    /**
     * Sets the title model.
     * @param title the title
     * @return this
     */
    public ContentBuilder setTitle(Title title);

}
