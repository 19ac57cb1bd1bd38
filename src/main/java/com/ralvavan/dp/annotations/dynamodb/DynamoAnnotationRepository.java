/*
 * Stores and reads reader annotations in DynamoDB through the AWS mobile DynamoDBMapper, behind
 * the generic IRepository interface. Writes first pass any IAnnotation through AnnotationMapper to
 * get the mapped Annotation class, then the mapper saves or deletes it. Reads copy the mapper's
 * paginated results into plain lists. Items holds the key layout shared by every row: the hash key
 * "parent" is built from the user id and issue id joined by "#", the range key is "item_id", and a
 * local secondary index sorts by "modification_date". find(ObjectCriteria) folds every condition
 * into one query expression and falls back to a full scan when there are none.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.Identifiable;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Repository of annotations stored in DynamoDB
 */
public class DynamoAnnotationRepository implements IRepository<IAnnotation> {

    /**
     * HASH_KEY is the condition name that find turns into the hash key. RANGE_KEY is the DynamoDB
     * range key attribute, used by both the id filter in findOneById and the id condition in find.
     */
    private static final String HASH_KEY = "parent";
    private static final String RANGE_KEY = "item_id";

    /**
     * Built once per repository from the client given to the constructor. Every query, scan, save
     * and delete goes through it.
     */
    DynamoDBMapper _mapper;
    AnnotationMapper _annotationMapper = new AnnotationMapper();

    public DynamoAnnotationRepository(AmazonDynamoDBClient ddb) {
        _mapper = new DynamoDBMapper(ddb);
    }

    /**
     * The query expression is run exactly as the caller built it. Copying the lazily paginated
     * result into an ArrayList walks through every page before this returns. Service exceptions
     * are not caught here, unlike in getAll.
     */
    public List<IAnnotation> find(DynamoDBQueryExpression<Annotation> criteria)
    {
        PaginatedQueryList<Annotation> results = _mapper.query(Annotation.class, criteria);
        return new ArrayList<IAnnotation>(results);
    }

    @Override
    public List<IAnnotation> getAll() {
        // A scan with no filter reads the whole table. On an AmazonServiceException the trace is
        // printed and null is returned instead of an empty list, so callers must handle null. This
        // includes find(ObjectCriteria) when it has no conditions.
        DynamoDBScanExpression criteria = new DynamoDBScanExpression();
        try{
            PaginatedScanList<Annotation> results = _mapper.scan(Annotation.class, criteria);
            return new ArrayList<IAnnotation>(results);
        } catch (AmazonServiceException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public IAnnotation create() {
        // The new Annotation is not stored yet. Its type byte is 0, its rgba is "#00000000" and
        // both selection points are at the origin.
        return new Annotation();
    }

    /**
     * Delete annotations
     * @param object
     * @return always false
     */
    @Override
    public boolean delete(IAnnotation object) {
        // The row to delete is identified by its key attributes, parent and item_id, taken from
        // the converted object. Exceptions from the mapper propagate to the caller.
        Annotation annotation = _annotationMapper.convert(object);
        _mapper.delete(annotation);
        return false;
    }

    @Override
    public IAnnotation findOneById(final String id) {

        // The hash key is not known from the id alone, so the table is scanned with a filter on
        // "item_id".
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        // The filter is applied to rows after they are read, so the whole table is scanned. If the
        // same item id exists under two parents, only the first row scanned is returned. No match
        // gives null.
        scanExpression.addFilterCondition(RANGE_KEY, new Condition().withComparisonOperator("EQ")
                .withAttributeValueList(new AttributeValue().withS(id)));
        List<IAnnotation> list = new ArrayList<IAnnotation>(_mapper.scan(Annotation.class, scanExpression));

        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public boolean save(IAnnotation object) {
        Annotation annotation = _annotationMapper.convert(object);
        // Saves the converted object under its parent/item_id key. The return value does not
        // reflect the outcome, and mapper exceptions propagate.
        _mapper.save(annotation);

        return false;
    }

    /**
     * Find annotations matching the criteria; without conditions, all annotations are scanned
     * @param criteria
     * @return the matching annotations
     */
    @Override
    public List<IAnnotation> find(ObjectCriteria criteria) {

        // A null criteria object, or one with no conditions, leads to getAll, which can return
        // null.
        if(criteria != null && criteria.getConditions().size() != 0) {

            List<IQueryCondition> conditions = criteria.getConditions();

            // One raw query expression gathers every condition. Each kind of condition sets a
            // different part of it: hash key, range key condition, index, or query filter.
            DynamoDBQueryExpression criter = new DynamoDBQueryExpression();

            for (IQueryCondition condition : conditions) {
                // A fresh Annotation is used only to carry the hash key. setParent splits the
                // value, and getParent joins it again: "u1#i9" gives user u1 and issue i9, so the
                // key is "u1#i9" again. A value that does not split into exactly two parts leaves
                // both ids null, and the key becomes "null#null".
                Items items = new Annotation();
                Condition rangeKeyCondition = new Condition();

                if(condition.getAttributeName().equals(HASH_KEY)){
                    items.setParent(condition.getValue().toString());
                    criter.withHashKeyValues(items);
                }else if(condition.getAttributeName().equals("id")) {
                    // An "id" condition becomes a range key condition on item_id. It uses the
                    // caller's comparator string, and the value is sent as a string.
                    rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                    criter.withRangeKeyCondition(RANGE_KEY, rangeKeyCondition);
                } else if (condition.getAttributeName().equals("modification_date")) {
                    // A "modification_date" condition moves the query onto the local secondary
                    // index "modification_date-index" and turns consistent reads off. The value is
                    // sent as a number, for example a Long 1700 becomes N "1700".
                    rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                    criter.setConsistentRead(false);
                    criter.withIndexName("modification_date-index").withRangeKeyCondition(condition.getAttributeName(), rangeKeyCondition);
                } else {

                    // Any other attribute becomes a query filter, which is applied after the key
                    // conditions have selected rows. String values are sent as S. Every other
                    // value is sent as N, using its toString text.
                    if ( condition.getValue() instanceof String) {
                        rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                    } else {
                        rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                    }
                    criter.withQueryFilterEntry(condition.getAttributeName(), rangeKeyCondition);
                }
            }

            // The query reads the partition given by the hash key that a "parent" condition set.
            // The result is copied the same way as in the other find.
            PaginatedQueryList<Annotation> results = _mapper.query(Annotation.class, criter);
            return new ArrayList<IAnnotation>(results);
        }


        return getAll();
    }

    /**
     * Annotation instances are returned as the same object, so changes made after saving also
     * affect the caller's object. Any other IAnnotation is copied field by field into a new
     * Annotation.
     */
    static class AnnotationMapper implements IMapper<IAnnotation, Annotation>
    {
        @Override
        public Annotation convert(IAnnotation object) {
            Annotation annotation = null;
            if (object instanceof Annotation) {
                annotation = (Annotation)object;
            }
            else {
                annotation = new Annotation();

                annotation.setUserId(object.getUserId());
                annotation.setTitle(object.getTitle());

                annotation.setNote(object.getNote());
                annotation.setPath(object.getPath());

                annotation.setLocationId(object.getLocationId());
                annotation.setLocationType(object.getLocationType());
                annotation.setReaderId(object.getReaderId());

                // The Id, parent issue and text are copied; the deletion state follows the dates.
                annotation.setPath(object.getPath());
                annotation.setId(object.getId());
                annotation.setIssueId(object.getIssueId());
                annotation.setText(object.getText());

                // setSelectionPoints keeps only arrays of length 2, and setType throws if the
                // source type is null.
                annotation.setSelectionPoints(object.getSelectionPoints());
                annotation.setType(object.getType());

                annotation.setColor(object.getColor());

                annotation.setCreationDate(object.getCreationDate());
                annotation.setModificationDate(object.getModificationDate());
                // This must come after setModificationDate. isDeleted(true) copies the current
                // modification date into the delete date. If it ran first, it would copy the
                // default 0, the row would read as not deleted, and the later setModificationDate
                // would not update it.
                annotation.isDeleted(object.isDeleted());

                annotation.setNote(object.getNote());
                annotation.setTitle(object.getTitle());
            }

            return annotation;
        }
    }

    /**
     * Annotation
     */
    @DynamoDBTable(tableName = "Annotations")
    public static class Annotation extends Items implements IAnnotation {


        // type of annotation
        private byte[] _typeDB = {0};
        /**
         * _typeDB is the stored "type" attribute, a one-byte array, and _type is its enum view.
         * setType and setTypeDB keep the two in step.
         */
        private AnnotationTypeEnum _type;

        //color annotations
        private String _rgba = "#00000000";
        /**
         * _color is the value returned by getColor and is never stored directly. _rgba is the
         * stored "rgba" string, and setColor and setRgba keep the two in step.
         */
        private int _color;

        //position of annotations
        private PointF[] _positions = {
                new PointF(),
                new PointF()
        };

        private String _text;
        private Set<String> _attachments = new HashSet<String>();

        public Annotation() {
        }

        @Override
        public void setColor(int color) {

            _color = color;
            // "%08X" gives "#" plus eight uppercase hex digits of the converted value, so
            // 0xFF0000FF becomes "#FF0000FF". The "& ~0" leaves the int unchanged.
            _rgba = String.format("#%08X", (AQColorUtils.ARGToRGBA(color) & (~0)));
        }

        public void setRgba(String rgba) {

            // When rgba is null or empty, the color becomes 0 and the given string is kept. A
            // missing "#" is added before parsing. If parsing fails, the trace is printed, the
            // color stays 0, and the string with "#" added is still stored.
            int value = 0;
            if (!TextUtils.isEmpty(rgba)) {
                try {
                    if (!rgba.startsWith("#"))
                        rgba = "#" + rgba;
                    value = AQColorUtils.RGBAToARGB(Color.parseColor(rgba));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            _color = value;
            _rgba = rgba;
        }

        @Override
        public void setSelectionPoints(PointF[] pointsFs) {
            // Arrays of any other length are ignored without an error. Only the PointF references
            // are copied, so the stored points are the caller's own objects, and the begin/end
            // setters change them in place.
            if (pointsFs.length == 2) {
                System.arraycopy(pointsFs, 0, _positions, 0, _positions.length);
            }
        }

        @Override
        public void setType(AnnotationTypeEnum type) {
            _type = type;
            // The byte is written into the existing array. This throws if setTypeDB last stored a
            // null or empty array.
            _typeDB[0] = (byte)type.getValue();
        }


        /**
         * The mapper calls this when it loads the "type" attribute, and the enum is rebuilt from
         * the first byte. A null array keeps the previous enum value.
         */
        public void setTypeDB(byte[] type) {
            _typeDB = type;

            if (_typeDB != null) {
                _type = AnnotationTypeEnum.fromInt(_typeDB[0]);
            }
        }

        @DynamoDBAttribute(attributeName = "begin_x")
        public float getBeginX() {
            // The four begin/end attributes store the two selection points as separate floats. The
            // setters further down write back into the same PointF objects.
            return _positions[0].x;
        }

        @DynamoDBAttribute(attributeName = "begin_y")
        public float getBeginY() {
            return _positions[0].y;
        }

        @DynamoDBIgnore
        @Override
        public int getColor() {
            // The color is stored only through rgba, so on load setRgba rebuilds this value.
            return _color;
        }

        @DynamoDBAttribute(attributeName = "end_x")
        public float getEndX() {
            return _positions[1].x;
        }

        @DynamoDBAttribute(attributeName = "end_y")
        public float getEndY() {
            return _positions[1].y;
        }

        @DynamoDBAttribute(attributeName = "rgba")
        public String getRgba() {
            return _rgba;
        }



        @DynamoDBIgnore
        @Override
        public PointF[] getSelectionPoints() {
            // Returns the internal array itself, not a copy.
            return _positions;
        }

        @DynamoDBAttribute(attributeName = "selected_text")
        @Override
        public String getText() {
            return _text;
        }

        @DynamoDBIgnore
        @Override
        public AnnotationTypeEnum getType() {
            return _type;
        }

        @DynamoDBAttribute(attributeName = "type")
        public byte[] getTypeDB() {
            return _typeDB;
        }

        public void setBeginX(float beginX) {
            _positions[0].x = beginX;
        }

        public void setBeginY(float beginY) {
            _positions[0].y = beginY;
        }

        public void setEndX(float endX) {
            _positions[1].x = endX;
        }

        public void setEndY(float endY) {
            _positions[1].y = endY;
        }

        @Override
        public void setText(String text) {
            _text = text;
        }
    }

    /**
     * Class used to get all cercle caches
     */
    public class CercleCaches
    {
        /**
         * Rows are keyed by cercle_name as hash key and ref_id as range key. The annotations
         * modification date is also the "modification_date" index range key.
         */
        private String _cercleName;
        private String _refId;
        private long _bookmarksModificationDate;
        private long _annotationsModificationDate;

        public CercleCaches() {

        }

        @DynamoDBIndexRangeKey(attributeName = "modification_date")
        public long getAnnotationsModificationDate() {
            return _annotationsModificationDate;
        }

        @DynamoDBAttribute(attributeName = "bookmarks_modification_date")
        public long getBookmarksModificationDate() {
            return _bookmarksModificationDate;
        }

        @DynamoDBHashKey(attributeName = "cercle_name")
        public String getCercleName() {
            return _cercleName;
        }

        @DynamoDBRangeKey(attributeName = "ref_id")
        public String getRefId() {
            return _refId;
        }

        public void setAnnotationsModificationDate(long _annotationsModificationDate) {
            this._annotationsModificationDate = _annotationsModificationDate;
        }

        public void setBookmarksModificationDate(long _bookmarksModificationDate) {
            this._bookmarksModificationDate = _bookmarksModificationDate;
        }

        public void setCercleName(String _cercleName) {
            this._cercleName = _cercleName;
        }

        public void setRefId(String _refId) {
            this._refId = _refId;
        }
    }

    /**
     * Items
     */
    @DynamoDBTable(tableName = "Items")
    public static class Items implements Identifiable {

        // a unique id
        protected String _id;

        // user's id
        protected String _userId;
        // cercle id
        protected String _issueId;
        protected String _parent;

        // ReaderLocation
        private String _readerId;
        private String _locationType;
        private String _locationId;
        /**
         * _reference is stored as the "reference" attribute through getPath/setPath, and
         * getLocation uses it as the fallback location.
         */
        private String _reference; // old locations
        /**
         * Built on the first getLocation call that finds enough data. The location setters do not
         * reset it, so later changes to location fields are not seen once it exists.
         */
        private ReaderLocation _readerLocation = null;

        // Items's title
        private String _title;

        // additional note
        private String _note;

        // metadata
        private String _metadata;

        // item state : deleted or not
        private Boolean _isDeleted;

        //creation timestamp
        private Long _creationDate = Long.valueOf(0L);

        //modification timestamp
        private Long _modificationDate = Long.valueOf(0L);

        //deletion time stamp
        private Long _deleteDate = Long.valueOf(0L);

        /**
         * A no-argument constructor lets the mapper create instances when it loads rows.
         */
        public Items() {
        }

        @Override
        public boolean equals(Object object) {
            boolean sameSame = super.equals(object);

            if (!sameSame && object instanceof Identifiable) {
                // Two different objects are equal when any Identifiable has the same id. If this
                // object's id is null, this line throws.
                return getId().equals(((Identifiable)object).getId());
            }

            return sameSame;
        }

        @DynamoDBIgnore
        public ReaderLocation getLocation() {
            if (_readerLocation == null) {
                // A full location needs all three of location id, location type and reader id.
                // Otherwise the old reference string is used with location type 0. If neither is
                // present, null is returned, and the next call tries again.
                if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType) && !TextUtils.isEmpty(_readerId)) {
                    _readerLocation = ReaderLocation.fromString(_locationType);
                    _readerLocation.setLocationValue(_locationId);
                    _readerLocation.setReaderId(_readerId);
                }
                else if (!TextUtils.isEmpty(_reference)) {
                    _readerLocation = ReaderLocation.fromType(0);
                    _readerLocation.setLocationValue(_reference);
                }
            }

            return _readerLocation;
        }

        @DynamoDBIgnore
        public boolean isDeleted() {
            // An item counts as deleted only when the delete date is positive. A null delete date
            // counts as not deleted.
            return _deleteDate != null && _deleteDate > 0;
        }

        public void setModificationDate(Long value) {
            _modificationDate = value;
            // While an item is deleted, its delete date follows each new modification date: delete
            // date 100, then setModificationDate(200), gives delete date 200.
            if (isDeleted()) {
                _deleteDate = _modificationDate;
            }
        }

        public void setParent(String value) {
            if (!TextUtils.isEmpty(value)) {
                // The mapper passes the stored hash key back here. "u1#i9" sets both ids. "a#b#c"
                // gives three parts and "a#" gives one part, because split drops trailing empty
                // strings, so both are ignored.
                String[] parent = value.split("#");
                if (parent.length == 2) {
                    _userId = parent[0];
                    _issueId = parent[1];
                }
            }
        }

        public void isDeleted(boolean value) {

            // Marking an item deleted copies the current modification date. If that date is still
            // 0, the item stays not deleted.
            if(value) {
                _deleteDate = _modificationDate;
            } else {
                _deleteDate = 0L;
            }
        }

        @DynamoDBAttribute(attributeName = "creation_date")
        public Long getCreationDate() {
            return _creationDate;
        }

        @DynamoDBAttribute(attributeName = "delete_date")
        public Long getDeleteDate() {
            return _deleteDate;
        }

        @Override
        @DynamoDBRangeKey(attributeName = "item_id")
        public String getId() {
            return _id;
        }

        @DynamoDBIgnore
        public String getIssueId() {
            return _issueId;
        }

        @DynamoDBAttribute(attributeName = "location_id")
        public String getLocationId() {
            return _locationId;
        }

        @DynamoDBAttribute(attributeName = "location_type")
        public String getLocationType() {
            return _locationType;
        }

        @DynamoDBAttribute(attributeName = "metadata")
        public String getMetadata() {
            return _metadata;
        }

        /**
         * This is the sort key of the local secondary index that the "modification_date" branch of
         * find queries.
         */
        @DynamoDBIndexRangeKey(attributeName = "modification_date", localSecondaryIndexName = "modification_date-index")
        public Long getModificationDate() {
            return _modificationDate;
        }

        @DynamoDBAttribute(attributeName = "note")
        public String getNote() {
            return _note;
        }

        @DynamoDBHashKey(attributeName = "parent")
        public String getParent() {
            // The hash key is built from the two ignored ids, not from a stored field. If either
            // id is null, the text "null" ends up in the key.
            return _userId + "#" + _issueId;
        }

        @DynamoDBAttribute(attributeName = "reference")
        public String getPath() {
            return _reference;
        }

        @DynamoDBAttribute(attributeName = "readerId")
        public String getReaderId() {
            return _readerId;
        }

        @DynamoDBAttribute(attributeName = "title")
        public String getTitle() {
            return _title;
        }

        @DynamoDBIgnore
        public String getUserId() {
            return _userId;
        }

        public void setCreationDate(Long creationDate) {
            _creationDate = creationDate;
        }

        public void setDeleteDate(Long _deleteDate) {
            this._deleteDate = _deleteDate;
        }

        public void setId(String id) {
            _id = id;
        }

        public void setIssueId(String cercleId) {
            _issueId = cercleId;
        }

        public void setLocationId(String locationId) {
            _locationId = locationId;
        }

        public void setLocationType(String locationType) {
            _locationType = locationType;
        }

        public void setMetadata(String metadata) {
            _metadata = metadata;
        }

        public void setNote(String note) {
            _note = note;
        }

        public void setPath(String path) {
            _reference = path;
        }

        public void setReaderId(String readerId) {
            _readerId = readerId;
        }

        public void setTitle(String title) {
            _title = title;
        }

        public void setUserId(String userId) {
            _userId = userId;
        }
    }
}
