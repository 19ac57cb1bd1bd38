/*
 * Fluent builders that collect request and content values into protected fields through chained
 * setters, each of which returns the builder itself. The nested classes form one inheritance
 * chain. BaseBuilder holds the error, priority, text and metadata values plus a creation
 * timestamp, and StitchEntityBuilder adds a Stitch entity. WidgetBuilder then adds a widget and an
 * identifier, and both LocalizedBuilder and IssueContentBuilder extend it. The subtitled and basic
 * issue builders extend IssueContentBuilder. No setter here reads another field, so the setters
 * can be called in any order.
 */
package builder;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.util.List;

import app.builder.ActionBuilder;
import app.builder.StoreModelRequest;
import request.StoreModelRequestManager;
import app.builder.VideoRequest;

public class ContentBuilders implements StoreModelRequestManager {

    @Override
    public void handleRequest(ActionBuilder request) {
    }

    public static class BaseBuilder implements ActionBuilder {

        public enum DeeplinkType{
            deeplink, detailview, se_spotlightReference, se_subscription, push, unknown
        }

        protected Exception exception;
        /**
         * Captured once when the builder is constructed, in milliseconds since the epoch, so it
         * records creation time rather than the time of any setter call.
         */
        protected long timestamp = System.currentTimeMillis();
        /**
         * Filled by setPriority and stays 0 until that setter is called.
         */
        protected int code;
        protected String metadata;
        protected String message;

        //region Builder IN parameters
        @Override
        public ActionBuilder setError(Exception ex) {
            this.exception = ex;
            return this;
        }

        @Override
        public ActionBuilder setTitle(String message) {
            // The title text is kept in message; this class has no separate title field.
            this.message = message;
            return this;
        }

        @Override
        public ActionBuilder setPriority(int code) {
            this.code = code;
            return this;
        }

        @Override
        public ActionBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }
        //endregion


    }

    /**
     * Adds the Stitch entity. setEntity returns StoreModelRequest, not this class.
     */
    public static class StitchEntityBuilder extends BaseBuilder implements StoreModelRequest {

        /**
         * The Stitch entity set by setEntity; every widget and content builder below inherits it.
         */
        protected Stitch entity;

        @Override
        public StoreModelRequest setEntity(Stitch stitch) {
            this.entity = stitch;
            return this;
        }
    }

    /**
     * Shares its simple name with the app.builder.WidgetBuilder interface it implements, which is
     * why that interface is written out in full here.
     */
    public static class WidgetBuilder extends StitchEntityBuilder implements app.builder.WidgetBuilder {

        protected StitchWidgetInterface widget;
        protected String identifier;

        @Override
        public WidgetBuilder setText(String identifier) {
            // setText writes into identifier; this class has no text field.
            this.identifier = identifier;
            return this;
        }

        @Override
        public WidgetBuilder setWidget(StitchWidgetInterface widget) {
            this.widget = widget;
            return this;
        }

    }

    public static class LocalizedBuilder extends WidgetBuilder implements VideoRequest {
        protected String firstText;
        protected String secondText;
        protected String thirdText;

        /**
         * The three setters fill the fields in reverse of their declaration order: setUrl writes
         * firstText, setTarget writes secondText and setLabel writes thirdText.
         */
        @Override
        public LocalizedBuilder setLabel(String text) {
            this.thirdText = text;
            return this;
        }

        @Override
        public LocalizedBuilder setTarget(String text) {
            this.secondText = text;
            return this;
        }

        @Override
        public LocalizedBuilder setUrl(String first) {
            this.firstText = first;
            return this;
        }
    }


    /**
     * Holds the kiosk model objects for one issue. Each setter returns ContentBuilder, so after
     * one of them the rest of the chain sees only ContentBuilder methods unless it casts.
     */
    public static class IssueContentBuilder extends WidgetBuilder implements ContentBuilder {

        protected Product product;
        protected Sku sku;
        protected List<Title> titles;
        protected Source source;
        protected Issue issue;
        protected Title title;

        @Override
        public ContentBuilder setProduct(Product publicationItem) {
            this.product = publicationItem;
            return this;
        }

        @Override
        public ContentBuilder setSku(Sku sku) {
            this.sku = sku;
            return this;
        }

        @Override
        public ContentBuilder setTitles(List<Title> titles) {
            // Keeps the caller's list reference exactly as passed, so later changes to that list
            // show through, and null is stored as null.
            this.titles = titles;
            return this;
        }

        @Override
        public ContentBuilder setSource(Source source) {
            this.source = source;
            return this;
        }

        @Override
        public ContentBuilder setIssue(Issue issue) {
            this.issue = issue;
            return this;
        }

        @Override
        public ContentBuilder setTitle(Title title) {
            // A single title, separate from the titles list; neither setter touches the other
            // field.
            this.title=title;
            return this;
        }
    }

    /**
     * setSubtitle returns this concrete type, so a chain that starts with it can still call the
     * content setters. Calling a content setter first narrows the chain to ContentBuilder.
     */
    public static class SubtitledIssueContentBuilder extends IssueContentBuilder implements SubtitledContentBuilder {
        protected String subtitle;
        @Override
        public SubtitledIssueContentBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }
    }

    /**
     * Declares no fields or methods of its own; it only marks an issue content builder as a
     * BasicContentBuilder.
     */
    public static class BasicIssueContentBuilder extends IssueContentBuilder implements BasicContentBuilder {

    }

}
