package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.Widget;

/**
 * Configurable widget of the subscription cell (SubscriptionWidget): the widget shown to
 * subscribers and the one shown to others, whether it shows the automatic subscription view, and
 * whether it is empty (collapsed).
 */
public interface RangeWidget extends ConfigurableWidget {

    Widget getUnsubscribedModel();

    boolean isSubscribed();

    Widget getSubscribedModel();

    boolean isEmpty();
}
