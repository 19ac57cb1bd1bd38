package events;

import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;

/**
 * An element event that visits the sub-layout element accepting it.
 */
public interface VisitorTarget extends ElementEvent {

    void visit(SubLayoutElement element);
}
