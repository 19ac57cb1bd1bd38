/*
 * Holds static product settings and converts product kind and issue availability between codes,
 * strings and enums. The public static fields, including the shared pendingIds list and the
 * flagged switch, are mutable global state. Availability codes are the single-bit flags 1, 2, 4
 * and 8, except All, which is 21.
 */
package app.account;

import java.util.ArrayList;
import java.util.List;

public class ProductConstants {
   public static String productVersion = "11";
   public static String productEdition = "2";
   public static boolean flagged = false;
   public static List<String> pendingIds = new ArrayList();

   public static enum ProductScope {
      ISSUE,
      TITLE,
      SUBCATEGORY,
      ALL;
   }

   public static enum ProductKind {
      Issue(0),
      Subscription(1),
      Unknown(1000);

      private int _productKind;

      private ProductKind(int productKind) {
         this._productKind = productKind;
      }

      public int getProductKind() {
         return this._productKind;
      }

      /**
       * Only 0 and 1 are mapped. Every other code, including Unknown's own 1000, gives Unknown.
       */
      public static ProductKind fromCode(int code) {
         ProductKind productKind = Unknown;
         switch(code) {
         case 0:
            productKind = Issue;
            break;
         case 1:
            productKind = Subscription;
         }

         return productKind;
      }

      /**
       * The comparison is exact and case-sensitive. Every other string gives Subscription, never
       * Unknown, and a null argument throws.
       */
      public static ProductKind fromString(String type) {
         return type.contentEquals("ISSUE_PRODUCT") ? Issue : Subscription;
      }
   }

   public static enum IssueAvailability {
      Unknown(0),
      RemoveFromSale(1),
      ComingSoon(2),
      SoldOut(4),
      ReadyForSale(8),
      /**
       * 21 is not the OR of the four flags (15), so fromCode(15) gives Unknown.
       */
      All(21);

      private int _issueAvailability;

      private IssueAvailability(int issueAvailability) {
         this._issueAvailability = issueAvailability;
      }

      public int getIssueAvailability() {
         return this._issueAvailability;
      }

      /**
       * Codes without a case, such as 0, 3 or 15, give Unknown.
       */
      public static IssueAvailability fromCode(int code) {
         IssueAvailability availability = Unknown;
         switch(code) {
         case 1:
            availability = RemoveFromSale;
            break;
         case 2:
            availability = ComingSoon;
            break;
         case 4:
            availability = SoldOut;
            break;
         case 8:
            availability = ReadyForSale;
            break;
         case 21:
            availability = All;
         }

         return availability;
      }

      /**
       * Matching ignores case, and unmatched strings give Unknown. A null argument throws, because
       * the method is called on it.
       */
      public static IssueAvailability fromString(String availability) {
         IssueAvailability issueAvailability = Unknown;
         if (availability.equalsIgnoreCase("SoldOut")) {
            issueAvailability = SoldOut;
         } else if (availability.equalsIgnoreCase("RemoveFromSale")) {
            issueAvailability = RemoveFromSale;
         } else if (availability.equalsIgnoreCase("ComingSoon")) {
            issueAvailability = ComingSoon;
         } else if (availability.equalsIgnoreCase("ReadyForSale")) {
            issueAvailability = ReadyForSale;
         } else if (availability.equalsIgnoreCase("All")) {
            issueAvailability = All;
         }

         return issueAvailability;
      }

      // Four flags as digits, the 8 bit first
      public String toBitString() {
         // Only All (21) gives "1111". Otherwise the digits are built, so SoldOut (4) gives "0100",
         // ComingSoon (2) gives "0010" and ReadyForSale
         // (8) gives "1000".
         return this._issueAvailability == 21 ? "1111" : "" + ((this._issueAvailability & 8) != 0 ? 1 : 0) + ((this._issueAvailability & 4) != 0 ? 1 : 0) + ((this._issueAvailability & 2) != 0 ? 1 : 0) + ((this._issueAvailability & 1) != 0 ? 1 : 0);
      }
   }
}
