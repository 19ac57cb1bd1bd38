/*
 * Converts annotation rows between a database Cursor and ContentValues for the ISqlMapper
 * interface. convert rebuilds a LocalAnnotation from the stored start and end points, wraps it in
 * an underline, strike-out or highlight annotation chosen by the selection_mode column, then
 * copies ids, dates and text fields onto the result. createSaveValues writes the id, owner,
 * reference and the two selection points. getId gives an annotation a random UUID the first time
 * it is asked, so the saved row and the object keep the same id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

import annotation.markup.EditableAnnotation;
import annotation.markup.HighlightAnnotation;
import annotation.markup.LocalAnnotation;
import annotation.markup.StrikeOutAnnotation;
import annotation.markup.UnderlineAnnotation;
import app.graphics2.ShadeOverlay;
import app.selection.SelectionPaints;

public class AnnotationSqlMapper  implements ISqlMapper<EditableAnnotation>{

	@Override
	public EditableAnnotation convert(Cursor cursor) {
        // Columns are looked up by name, so the query only needs to return these names, not a
        // fixed column order.
        int indx_start_x = cursor.getColumnIndex( "start_x" );
        int indx_start_y = cursor.getColumnIndex( "start_y" );
        int indx_end_x = cursor.getColumnIndex( "end_x" );
        int indx_end_y = cursor.getColumnIndex( "end_y" );

        double start_x = cursor.getDouble(indx_start_x);
        double start_y = cursor.getDouble(indx_start_y);
        double end_x = cursor.getDouble(indx_end_x);
        double end_y = cursor.getDouble(indx_end_y);

        // Coordinates are stored as doubles and narrowed to float here, because PointF holds
        // floats.
        PointF start = new PointF((float)start_x, (float)start_y);
        PointF end = new PointF((float)end_x, (float)end_y);
        
		EditableAnnotation annotation = new LocalAnnotation(start, end);
		
		int color = cursor.getInt(cursor.getColumnIndex("color"));
		
		// The shade is only given a color and fill style in the highlight branch below; the other
		// modes do not use it.
		ShadeOverlay shade = new ShadeOverlay(0);
		
		// get shade type, put right color
		
		int selectionMode = cursor.getInt(cursor.getColumnIndex("selection_mode"));
		// Each mode is tested in turn against the enum values. A selection_mode that matches none
		// of the three leaves the plain LocalAnnotation.
		if(selectionMode == AnnotationTypeEnum.UNDERLINE.getValue()){
			// Underline and strike-out take their paints from SelectionPaints, so only a highlight
			// uses the stored color column.
			UnderlineAnnotation line = new UnderlineAnnotation(annotation, null, new SelectionPaints().getStrokePaint());
			annotation = line;
		}
		if(selectionMode == AnnotationTypeEnum.CROSS_OUT.getValue()){
			StrikeOutAnnotation line = new StrikeOutAnnotation(annotation, null, new SelectionPaints().getSecondaryStrokePaint());
			annotation = line;
		}
		if(selectionMode == AnnotationTypeEnum.HIGHLIGHT.getValue()){
			shade.getPaint().setColor(color);
			shade.getPaint().setStyle(Paint.Style.FILL);
			HighlightAnnotation ha = new HighlightAnnotation(annotation, null, shade);
			annotation = ha;
		}
		
        String id = cursor.getString(cursor.getColumnIndex("id"));
        // The id, user, issue and date fields are set through unwrap(), while path, text and the
        // other fields below are set on the annotation returned.
        annotation.unwrap().setId(id);

        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        annotation.unwrap().setUserId(userId);

        String refId = cursor.getString(cursor.getColumnIndex("ref_id"));
        // The ref_id column holds the issue id; createSaveValues writes getIssueId back into
        // ref_id.
        annotation.unwrap().setIssueId(refId);  

        int modIdx = cursor.getColumnIndex("modification_date");
        annotation.unwrap().setModificationDate(cursor.getLong(modIdx));

        int creationIdx = cursor.getColumnIndex("creation_date");        
        annotation.unwrap().setCreationDate(cursor.getLong(creationIdx));      
        
        // Only a stored value of 1 marks the annotation as deleted; 0 or any other number reads as
        // not deleted.
        annotation.isDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false);
        
        annotation.setPath(cursor.getString(cursor.getColumnIndex("path")));
        annotation.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        annotation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        annotation.setNote(cursor.getString(cursor.getColumnIndex("note")));
        annotation.setText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setLocationType(cursor.getString(cursor.getColumnIndex("location_type")));
        annotation.setLocationId(cursor.getString(cursor.getColumnIndex("location_id")));
        
        annotation.setReaderId(cursor.getString(cursor.getColumnIndex("readerId")));

		return annotation;
	
	}
	
	@Override
	public ContentValues createSaveValues(EditableAnnotation data) {
		ContentValues values = new ContentValues();

		PointF []selectionPoints = data.getSelectionPoints();
        // Exactly two points are required: index 0 is saved as start_x/start_y and index 1 as
        // end_x/end_y.
        if (selectionPoints == null || selectionPoints.length != 2)
            throw new IllegalStateException("Annotation can't be saved without ratios");
        
        // getId may create and store a new UUID on data before it is written, so the object and
        // its saved row end up with the same id.
        values.put("id", getId(data)); 
        values.put("user_id", data.getUserId());
        values.put("ref_id", data.getIssueId()); 

        values.put("start_x", selectionPoints[0].x); 
        values.put("start_y", selectionPoints[0].y);
        values.put("end_x", selectionPoints[1].x) ;
        values.put("end_y", selectionPoints[1].y);

        values.put("creation_date", data.getCreationDate());       
        values.put("modification_date", data.getModificationDate());  
        
        data.getContext();
		return values;
	}

	@Override
	public EditableAnnotation create() {
		return null;
	}

	@Override
	public String getId(EditableAnnotation data) {
		// Returns null for a null annotation, or one whose unwrap() is null, without creating an
		// id.
		if(data == null || data.unwrap() == null)
			return null;
		
		String id = data.unwrap().getId();
		
		// TextUtils.isEmpty covers both null and "", so either one triggers a new random UUID that
		// is stored back on the annotation.
		if(TextUtils.isEmpty(id)){
			id = UUID.randomUUID().toString();
			data.unwrap().setId(id);
		}
		
		return id;
	}

	@Override
	public String getInternalId(EditableAnnotation data) {
		// Joins id, issue id and user id with '#', for example "abc#42#u7". A null issue or user
		// id shows up as the text "null".
		return getId(data) + "#" + data.getIssueId() + "#" + data.getUserId();
	}
}
