package event;

import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;

import events.ElementEvent;

/**
 * An element event that attaches itself to the media element accepting it.
 */
public interface ElementEventHandler extends ElementEvent {

    void attachTo(MediaLayoutElement<?> element);
}
