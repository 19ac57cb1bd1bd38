/*
 * Copies three view ids from the generated R class once, when the class is initialized.
 */
package app.resource;

import app.R;

public final class ResourceIds {
  public static final int idFirst;
  public static final int idSecond;
  public static final int idThird;

  static {
    idFirst = R.id.first;
    idSecond = R.id.second;
    idThird = R.id.third;
  }
}
