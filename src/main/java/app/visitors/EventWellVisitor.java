package app.visitors;

import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;

import events.ElementEvent;

/**
 * An element event that visits the sound element accepting it.
 */
public interface EventWellVisitor extends ElementEvent {

    void visitSound(SoundLayoutElement element);
}
