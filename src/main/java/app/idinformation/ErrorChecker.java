package app.idinformation;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import jp.co.valvilio.api.rae.idinformation.IdInformationException;

final class ErrorChecker {
  // Throws when the response object carries both an error code and a description.
  static void checkError(JsonObject object) throws VolleyError {
    if (object.has("error") && object.has("error_description")) {
      // getAsString throws if either field is a JSON object, an array or null.
      throw new IdInformationException(
          object.get("error").getAsString(),
          object.get("error_description").getAsString());
    }
  }

}
