/*
 * Serializable holder for one comic's catalogue data: ids, title, artists, rating, page count,
 * cover image path, the next comic's id and display sizes. Most fields are private with a getter,
 * while publisherName, zaveLength, previewAveID and localizedPrice are public and read directly by
 * other classes. Nothing shown here writes the private fields.
 */
package com.ralvavan.playeranime;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

public class ComicDetails implements Serializable {

  /**
   * Fixed serial id: changing it makes instances serialized under the current value fail to
   * deserialize.
   */
  private static final long serialVersionUID = -8668315315562560782L;
  private String artists;
  private String ave;
  private boolean isBoughtCurrentAccount = false;

  private Vector<String> categories;
  private String comicId;
  private int collectionTrack, comicTrack;
  private String collection;
  private String followComic;
  private Vector<String> keywords;
  private String language;
  private String mainProductId;

  protected String _imagePath;
  private int _imageRessourceID = -1;
  /**
   * Default picture size in pixels, 98 wide by 133 high.
   */
  private int _pictWidth = 98, _pictHeight = 133;
  private int nbPages;

  private float percent;
  private String previousComic;
  private Vector<String> products;

  private Calendar publicationDate;
  private String publisher;
  public String publisherName;
  private float rating;
  private String savedPictureURL = "";
  public int zaveLength;
  public String previewAveID;
  private long _downloadDate = -1, _lastreadDate = -1;

  private String[] pagesPreviewsId;

  private String summary;

  private String title;

  public String localizedPrice;

  public String getArtists() {
    return artists;
  }

  public String getComicId() {
    return comicId;
  }

  public String getFollowComic() {
    return followComic;
  }

  public String getMainProductId() {
    return mainProductId;
  }

  public int getNbPages() {
    return nbPages;
  }

  public float getRating() {
    return rating;
  }

  public String getTitle() {
    return title;
  }

  public String getImagePath() {
    return _imagePath;
  }

}
