/*
 * Maps annotation objects to and from rows of the annotations table, for a repository that saves
 * and reads them. convert reads one cursor row by column name into a new BaseAnnotation, and
 * createSaveValues builds the ContentValues for an insert-or-replace. getId gives an annotation a
 * random UUID the first time it is needed and stores it back on the object. getInternalId joins
 * that id with the issue and user ids to form the table's primary key, so saving the same object
 * again replaces the same row.
 */
package app.annotation.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.BaseAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class AnnotationMapper implements ISqlMapper<IAnnotation> {

    @Override
    public IAnnotation convert(Cursor cursor) {
        // Columns are looked up by name, so the order in which the repository lists them in its
        // query does not matter.
        int startXColIndex = cursor.getColumnIndex("start_x");
        int startYColIndex = cursor.getColumnIndex("start_y");
        int endXColIndex = cursor.getColumnIndex("end_x");
        int endYColIndex = cursor.getColumnIndex("end_y");

        double startX = cursor.getDouble(startXColIndex);
        double startY = cursor.getDouble(startYColIndex);
        double endX = cursor.getDouble(endXColIndex);
        double endY = cursor.getDouble(endYColIndex);

        // Coordinates are stored as SQLite reals and narrowed back to float here, matching the
        // float fields that createSaveValues writes.
        PointF startPoint = new PointF((float)startX, (float)startY);
        PointF endPoint   = new PointF((float)endX, (float)endY);

        IAnnotation annotation = create();
        // selection_mode holds the integer that createSaveValues writes through
        // getType().getValue(), and fromInt turns it back into the enum.
        annotation.setType(AnnotationTypeEnum.fromInt(cursor.getInt(cursor.getColumnIndex("selection_mode"))));
        annotation.setSelectionPoints(new PointF[]{startPoint, endPoint});
        annotation.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        annotation.setId(cursor.getString(cursor.getColumnIndex("id")));
        annotation.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));
        annotation.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
        annotation.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        annotation.setIssueId(cursor.getString(cursor.getColumnIndex("ref_id")));
        // The deleted column holds the boolean written by createSaveValues, stored as 1 or 0; only
        // 1 counts as deleted.
        annotation.isDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        annotation.setPath(cursor.getString(cursor.getColumnIndex("path")));
        annotation.setLocationType(cursor.getString(cursor.getColumnIndex("location_type")));
        annotation.setLocationId(cursor.getString(cursor.getColumnIndex("location_id")));
        annotation.setReaderId(cursor.getString(cursor.getColumnIndex("readerId")));
        annotation.setText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        annotation.setText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setNote(cursor.getString(cursor.getColumnIndex("note")));
        annotation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return annotation;
    }

    @Override
    public IAnnotation create() {
        return new BaseAnnotation();
    }

    @Override
    public ContentValues createSaveValues(IAnnotation a) {
        ContentValues vals = new ContentValues();
        PointF[] selectionPoints = a.getSelectionPoints();
        // getId runs before getInternalId and may assign a fresh UUID to the annotation;
        // getInternalId calls it again and gets that same id, so the id and internalId columns
        // agree.
        vals.put("id", getId(a));
        vals.put("internalId", getInternalId(a));
        vals.put("user_id", a.getUserId());
        vals.put("ref_id", a.getIssueId());

        // The four coordinate columns are filled only when there are exactly a start point and an
        // end point; the table declares them not null, so a row without them is rejected and
        // Repository.save reports false.
        if (selectionPoints != null && selectionPoints.length == 2) {
            vals.put("start_x", selectionPoints[0].x);
            vals.put("start_y", selectionPoints[0].y);
            vals.put("end_x", selectionPoints[1].x);
            vals.put("end_y", selectionPoints[1].y);
        }

        vals.put("creation_date", a.getCreationDate());
        vals.put("modification_date", a.getModificationDate());
        vals.put("deleted", a.isDeleted());
        vals.put("path", a.getPath());
        vals.put("location_type", a.getLocationType());
        vals.put("location_id", a.getLocationId());
        vals.put("readerId", a.getReaderId());
        vals.put("title", a.getTitle());
        vals.put("note", a.getNote());
        vals.put("color", a.getColor());
        vals.put("metadata", a.getMetadata());
        vals.put("selection_mode", a.getType().getValue());
        vals.put("text", a.getText());
        vals.put("text", a.getText());
        return vals;
    }

    @Override
    public String getId(IAnnotation a) {
        String id = a.getId();
        // A null or empty id gets a new random UUID, written back onto the annotation so that
        // later saves and deletes of the same object use the same key.
        if(TextUtils.isEmpty(id)){
            id = UUID.randomUUID().toString();
            a.setId(id);
        }
        return id;
    }

    @Override
    public String getInternalId(IAnnotation a) {
        // For example id "abc", issue "i1" and user "u1" give "abc#i1#u1"; a null issue or user id
        // is appended as the text "null".
        return new StringBuilder().append(getId(a)).append("#").append(a.getIssueId()).append("#").append(a.getUserId()).toString();
    }
}
