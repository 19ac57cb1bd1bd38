package index;

/**
 * Creates ConcurrentMap and ResultSet instances.
 *
 * @param <T> concurrent map, or a result set.
 */
public interface MapFactory<T> {

   /**
    * Must return a new instance on every call, because the value factory's result becomes one
    * key's own result set.
    */
   T create();

}
