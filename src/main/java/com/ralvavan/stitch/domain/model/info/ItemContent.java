/*
 * Parses one content item from a map into mostly final fields: identity, enabled flag, link,
 * media, images and an optional date range. How media is read depends on its type: parallax takes
 * a two-element "src" list, while video and web take a "src" string. "images" is either a list of
 * strings kept as it is, or a list of typed maps whose sources feed a single imageUrl chosen by
 * device type and screen density. The original map is kept as source.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.Device;
import com.ralvavan.utils.types.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;
import static com.ralvavan.utils.CollectionsUtils.optHashMapFromMap;
import static com.ralvavan.utils.CollectionsUtils.optHashMapListFromMap;
import static com.ralvavan.utils.CollectionsUtils.optIntFromMap;
import static com.ralvavan.utils.CollectionsUtils.optListFromMap;
import static com.ralvavan.utils.CollectionsUtils.optLongFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringListFromMap;

public class ItemContent {

    /**
     * The link map's "type" string must match a constant name exactly, since Enum.valueOf throws
     * IllegalArgumentException for anything else; a missing type gives none.
     */
    public enum LinkType {
        unknown,
        url,
        video,
        title,
        issue,
        category,
        custom,
        ave,
        none
    }

    /**
     * Matched by exact name from the media map's "type" the same way as LinkType, so an unlisted
     * value makes the constructor throw.
     */
    public enum MediaType {
        video,
        parallax,
        web,
        none
    }

    private final String contentId, ownerId, itemId, linkSrc, publicIdentifier;
    private String mediaSrc;
    private boolean enabled;
    private final int index;
    private final LinkType linkType;
    private final MediaType mediaType;
    /**
     * The map passed to the constructor, held by reference and returned as-is by getSource; the
     * two dates are also read from it.
     */
    private final Map<String, Object> source;
    private List<String> images;
    private String imagesString;
    private String phoneLdSrc;
    private String phoneHdSrc;
    private String tabletLdSrc;
    private String tabletHdSrc;
    private String imageUrl;
    private List<String> firstImageIds;
    private String firstImageSrc;
    private List<String> secondImageIds;
    private String secondImageSrc;
    private String html;
    private final Date startDate;
    private final Date endDate;

    @SuppressWarnings("unchecked")
    public ItemContent(Context context, String ownerId, Map<String, Object> map) {
        source = map;
        this.ownerId = ownerId;

        contentId = optStringFromMap(map, "id", null);
        publicIdentifier = optStringFromMap(map, "publicIdentifier", null);

        enabled = optBooleanFromMap(map, "enable", false);

        itemId = optStringFromMap(map, "itemId", null);

        index = optIntFromMap(map, "index", 0);

        // With no "link" entry, the empty fallback map gives type none and a null linkSrc.
        final HashMap<String, Object> link = optHashMapFromMap(map, "link", new HashMap<String, Object>());
        linkType = LinkType.valueOf(optStringFromMap(link, "type", "none"));
        linkSrc = optStringFromMap(link, "src", null);

        final HashMap<String, Object> media = optHashMapFromMap(map, "media", new HashMap<String, Object>());
        mediaType = MediaType.valueOf(optStringFromMap(media, "type", "none"));

        if (mediaType.equals(MediaType.parallax)) {

            List<HashMap<String, Object>> parallax = optHashMapListFromMap(media, "src", new ArrayList<HashMap<String, Object>>());

            // With fewer than two elements every parallax field stays null; anything past the
            // second element is ignored.
            if (parallax.size() >= 2) {
                HashMap<String, Object> firstObject = parallax.get(0);
                HashMap<String, Object> secondObject = parallax.get(1);

                if (optStringFromMap(firstObject, "type", "").equals("image")) {
                    // "value" is read both as a string list and as a string, and both results are
                    // kept for the caller.
                    firstImageIds = optStringListFromMap(firstObject, "value", new ArrayList<String>());
                    firstImageSrc = optStringFromMap(firstObject, "value", null);
                }

                String secondObjectType = optStringFromMap(secondObject, "type", "");

                if (secondObjectType.equals("image")) {
                    secondImageIds = optStringListFromMap(secondObject, "value", new ArrayList<String>());
                    secondImageSrc = optStringFromMap(secondObject, "value", null);
                }
                // A second element of type "text/html" fills html instead; it defaults to "",
                // whereas the image fields default to null.
                if (secondObjectType.equals("text/html")) {
                    html = optStringFromMap(secondObject, "value", "");
                }
            }
        }

        if (mediaType.equals(MediaType.video) || mediaType.equals(MediaType.web)) {
            String mediaUrl = optStringFromMap(media, "src", "");

            // An empty or missing src leaves mediaSrc null rather than "".
            if (!mediaUrl.isEmpty()) {
                mediaSrc = mediaUrl;
            }
        }

        // The type of the first element decides how the whole list is treated.
        List imagesList = optListFromMap(map, "images", new ArrayList<>());
        if (!imagesList.isEmpty()) {
            Object object = imagesList.get(0);

            if (object instanceof String) {
                // The list is stored unchecked, and the four typed image sources stay null on this
                // path.
                images = imagesList;
                imagesString = optStringFromMap(map, "images", null);
            } else if (object instanceof Map) {
                // Each map's src goes to the slot named by its type; a later entry of the same
                // type overwrites an earlier one, and entries without a type or with any other
                // type are skipped.
                for (Map<String, Object> item : (List<Map<String, Object>>) imagesList) {

                    String src = optStringFromMap(item, "src", null);

                    if (item.containsKey("type")) {
                        String type = optStringFromMap(item, "type", "");

                        if (type.contentEquals("phone-LD")) {
                            phoneLdSrc = src;
                        } else if (type.contentEquals("phone-HD")) {
                            phoneHdSrc = src;
                        } else if (type.contentEquals("tablet-LD")) {
                            tabletLdSrc = src;
                        } else if (type.contentEquals("tablet-HD")) {
                            tabletHdSrc = src;
                        }
                    }
                }
            }
        }

        // Pick the image best suited to the device type and screen density
        int density = Device.getDensity(context);
        Device.DeviceType deviceType = Device.getDeviceType(context);

        // Each branch tries the best match first, then the others, taking the first that is
        // neither null nor empty: a phone at density 320 tries phone-HD, phone-LD, tablet-LD,
        // tablet-HD, while a tablet at 160 starts with tablet-LD.
        if (deviceType == Device.DeviceType.PHONE) {
            if (density >= 240) {
                imageUrl = StringUtils.firstNonNullOrEmpty(phoneHdSrc, phoneLdSrc, tabletLdSrc, tabletHdSrc);
            } else {
                imageUrl = StringUtils.firstNonNullOrEmpty(phoneLdSrc, phoneHdSrc, tabletLdSrc, tabletHdSrc);
            }
        } else {
            if (density >= 240) {
                imageUrl = StringUtils.firstNonNullOrEmpty(tabletHdSrc, tabletLdSrc, phoneHdSrc, phoneLdSrc);
            } else {
                imageUrl = StringUtils.firstNonNullOrEmpty(tabletLdSrc, tabletHdSrc, phoneHdSrc, phoneLdSrc);
            }
        }

        // The value is taken as epoch milliseconds; -1 is the missing marker, so a stored -1 also
        // yields a null date.
        long tmpTime = optLongFromMap(source, "startDate", -1);
        if (tmpTime != -1) {
            startDate = new Date(tmpTime);
        } else {
            startDate = null;
        }

        tmpTime = optLongFromMap(source, "endDate", -1);

        if (tmpTime != -1) {
            endDate = new Date(tmpTime);
        } else {
            endDate = null;
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getContentId() {
        return contentId;
    }

    public List<String> getImages() {
        return images;
    }

    public String getImagesString() {
        return imagesString;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIndex() {
        return index;
    }

    public Map<String, Object> getSource() {
        return source;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getLinkSrc() {
        return linkSrc;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public String getMediaSrc() {
        return mediaSrc;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public List<String> getFirstImageIds() {
        return firstImageIds;
    }

    public String getFirstImageSrc() {
        return firstImageSrc;
    }

    public String getHtml() {
        return html;
    }

    public List<String> getSecondImageIds() {
        return secondImageIds;
    }

    public String getSecondImageSrc() {
        return secondImageSrc;
    }

    public String getPhoneHdSrc() {
        return phoneHdSrc;
    }

    public String getPhoneLdSrc() {
        return phoneLdSrc;
    }

    public String getPublicIdentifier() {
        return publicIdentifier;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTabletHdSrc() {
        return tabletHdSrc;
    }

    public String getTabletLdSrc() {
        return tabletLdSrc;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
