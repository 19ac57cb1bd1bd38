/*
 * Paged layout description subclass that adds no members of its own.
 */
package calmelin;

import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;

public class StyledLayoutElement extends PagedLayoutDescription {

}
