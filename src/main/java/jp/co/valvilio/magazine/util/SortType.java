/*
 * An enum lists the download-list sort options, each paired with a string id held in a public,
 * non-final field.
 */
package jp.co.valvilio.magazine.util;

enum SortType {
     SORT_MENU("Sort_Menu"),
     SORT_DL_NEW("Sort_DL_New"),
     SORT_DL_OLD("Sort_DL_Old"),
     SORT_PERCENT_LARGE("Sort_Percent_Large"),
     SORT_CACHE_LARGE("Sort_Cache_Large"),
     SORT_PUBLICATION_NEW("Sort_Publication_New"),
     SORT_EXPIRATION_NEW("Sort_Expiration_New"),
     SORT_TITLE_NEW("Sort_Title_New");

     public String id;

     SortType(String id){this.id = id;}
}
