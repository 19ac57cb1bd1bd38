/*
 * Wraps a reader annotation together with the Issue it belongs to, and exposes bookmark data such
 * as page, heading, dates and location. The constructor calls updateCoverImageUrl. That method
 * looks up a preview number from TocRepository for the issue and the bookmark's page, and when one
 * is found it rewrites the Issue's preview and cover image. The Issue passed in is therefore
 * modified. getPageNum reads the page from the annotation's JSON metadata, and
 * sortByRegisteredDate orders bookmarks newest first.
 */
package jp.co.valvilio.magazine.model;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.reader2.TocRepository;

public class Bookmark {

    private IAnnotation annotation;
    private Issue issue;

    public Bookmark(Issue issue, IAnnotation annotation) {
        this.issue = issue;
        this.annotation = annotation;
        updateCoverImageUrl();
    }

    /**
     * Parses the metadata as a JSON object and reads "globalIndex". Example: {"globalIndex":12}
     * gives 12. Missing metadata or a missing key gives 0.
     */
    public int getPageNum() {
        if (annotation.getMetadata() == null) {
            return 0;
        }
        String globalIndex = "globalIndex";
        JsonParser parser = new JsonParser();
        JsonElement globalIndexElement = parser.parse(annotation.getMetadata()).getAsJsonObject()
            .get(globalIndex);
        return (globalIndexElement == null) ? 0 : globalIndexElement.getAsInt();
    }

    /**
     * Two bookmarks match only when their issues match, their annotation IDs are equal and their
     * cover image URLs are equal.
     */
    public boolean isEqual(Bookmark another) {
        return getIssue().isEqual(another.getIssue())
            && getAnnotationId().equals(another.getAnnotationId())
            && issue.getCoverImageUrl().equals(another.getIssue().getCoverImageUrl());
    }

    /**
     * The preview number is looked up from the issue ID and getPageNum. When a number is found,
     * the issue's preview image URL is set from it and copied into the cover image URL. When
     * nothing is found, the issue is left unchanged.
     */
    public void updateCoverImageUrl() {
        Integer previewUrl = TocRepository.INSTANCE
            .findPreviewNum(issue.getId(), getPageNum());
        if (previewUrl != null) {
            issue.setPreviewImageUrl(previewUrl);
            issue.setCoverImageUrl(issue.getPreviewImageUrl());
        }
    }

    public static void sortByRegisteredDate(List<Bookmark> bookmarks) {
        if (bookmarks == null) {
            return;
        }
        // Reversed comparison, so later creation times come first. Example: creation times 1000
        // and 2000 sort as 2000, then 1000. A null list is ignored.
        Collections.sort(bookmarks, new Comparator<Bookmark>() {
            @Override
            public int compare(Bookmark bookmark1, Bookmark bookmark2) {
                Date date1 = new Date(bookmark1.getCreateDate());
                Date date2 = new Date(bookmark2.getCreateDate());
                return date2.compareTo(date1);
            }
        });
    }

    public String getAnnotationId() {
        return annotation.getId();
    }

    public long getCreateDate() {
        return annotation.getCreationDate();
    }

    /**
     * Wraps the single annotation in a one-element list for callers that take a list of
     * annotations.
     */
    public List<IAnnotation> getDeleteKey() {
        return Collections.singletonList(annotation);
    }

    public Date getEndPublicationDate() {
        return issue.getEndPublicationDate();
    }

    public String getHeading() {
        return annotation.getTitle();
    }


    public Issue getIssue() {
        return issue;
    }

    public String getIssueName() {
        return issue.getName();
    }

    public ReaderLocation getReaderLocation() {
        return annotation.getLocation();
    }

    public String getTitleName() {
        return issue.getTitle().getName();
    }

    public int getTotalPageNum() {
        return issue.getTotalPageNum();
    }
}
