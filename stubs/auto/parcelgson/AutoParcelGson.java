// Stand-in for auto-parcel-gson's annotation (the library is not served by any registry). It marks
// a model whose AutoParcelGson_ subclass Gson builds; kept at run time so that
// auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory can find it.
package auto.parcelgson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoParcelGson {
}
