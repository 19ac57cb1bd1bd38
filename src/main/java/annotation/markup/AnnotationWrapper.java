package annotation.markup;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import app.graphics2.ShadeOverlay;

/**
 * Delegates to the wrapped record when one exists; with none, values kept in this wrapper's own
 * fields are used instead.
 */
public abstract class AnnotationWrapper<T extends AnnotationRecord> implements AnnotationRecord {

	private String metadata;
	private String path;
	private boolean deleted;
	protected String userId;
	protected long modificationDate;
	protected ShadeOverlay style;
	protected long creationDate = System.currentTimeMillis();
	protected AnnotationTypeEnum annotationType;
	protected String fallbackId;
	protected String issueId;
	private String locationType;
	private String locationId;
	private String readerId;
	protected ReaderLocation location;
	protected T annotation;
	protected boolean pending;

	public AnnotationWrapper(T annotation, ShadeOverlay style, AnnotationTypeEnum type){
		this.annotation = annotation;
		if (this.annotation != null) {
			this.annotation.setType(type);
		}
		this.annotationType = type;
		this.style = style;
		this.pending = false;
	}

	@Override
	public boolean equals(Object o) {
		// Two annotations match when their ids are equal; an empty id never matches, so unsaved
		// wrappers only equal themselves.
		return super.equals(o) || (o instanceof IAnnotation && !TextUtils.isEmpty(this.getId()) && this.getId().equals(((IAnnotation)o).getId()));
	}

	@Override
	public Long getCreationDate() {
		// Return the creation date stored in the wrapped record
		// Or -1 if there is no wrapped record
		if (this.annotation != null) {
			return this.annotation.getCreationDate();
		}
		else {
			// -1 marks "no wrapped record"; the creationDate field set at construction is not
			// returned here.
			return -1l;
		}
	}
	@Override
	public final String getId() {
		// Return the id store by the wrapped record.
		// Or if the is no wrapped record. Return the id store by this wrapper
		if (this.annotation != null) {
			return this.annotation.getId();
		}
		else {
			return fallbackId;
		}
	}

	@Override
	public String getIssueId() {
		// Return the issueId store by the wrapped record.
		// Or if the is no wrapped record. Return the issueId store by this wrapper
		if (this.annotation != null) {
			return this.annotation.getIssueId();
		}
		else {
			return this.issueId;
		}
	}
	@Override
	public ReaderLocation getLocation() {
		// Return the location store by the wrapped record
		//  Or if there is no wrapped record, build the location from the location fields, or else from the path
		if (this.annotation != null) {
			return this.annotation.getLocation();
		}
		else if (this.location == null){
			// All three location fields must be non-empty; otherwise the path fallback is tried,
			// and with neither the result stays null.
			if (!TextUtils.isEmpty(this.locationId) && !TextUtils.isEmpty(this.locationType)
					&& !TextUtils.isEmpty(this.readerId)) {
				this.location = ReaderLocation.fromString(this.locationType);
				this.location.setLocationValue(this.locationId);
				this.location.setReaderId(this.readerId);
			}
			else if (!TextUtils.isEmpty(this.path)){
				// Type 0 is the location type built from a plain path, matching
				// LocalAnnotation.getLocation.
				this.location = ReaderLocation.fromType(0);
				this.location.setLocationValue(this.path);
			}
		}
		// The built location is cached; setPath clears it when the path changes so it is rebuilt.
		return this.location;
	}
	@Override
	public String getMetadata() {
		// Return the metadata store by the wrapped record
		//  Or if there is no wrapped record, return the metadata store by this wrapper
		if (this.annotation != null) {
			return this.annotation.getMetadata();
		}
		else {
			return this.metadata;
		}
	}
	@Override
	public Long getModificationDate() {
		// Return the modification date stored in the wrapped record
		// Or -1 if there is no wrapped record
		if (this.annotation != null) {
			return this.annotation.getModificationDate();
		}
		else {
			// Like getCreationDate, the stored modificationDate field is never returned without a
			// wrapped record.
			return -1l;
		}
	}
	@Override
	public String getNote() {
		if (this.annotation != null) {
			return this.annotation.getNote();
		}
		else {
			return null;
		}
	}

	@Override
	public String getPath() {
		// Return the path store by the wrapped record.
		//  Or if the is no wrapped record. Return the path store by this wrapper
		if (this.annotation != null) {
			return this.annotation.getPath();
		}
		else {
			return this.path;
		}
	}
	@Override
	public String getText() {
		if (this.annotation != null) {
			return this.annotation.getText();
		}
		else {
			return null;
		}
	}
	@Override
	public String getTitle() {
		if (this.annotation != null) {
			return this.annotation.getTitle();
		}
		else {
			return null;
		}
	}
	@Override
	public String getUserId() {
		// Return the userId store by the wrapped record.
		//  Or if the is no wrapped record. Return the userId store by this wrapper
		if (this.annotation != null) {
			return this.annotation.getUserId();
		}
		else {
			return this.userId;
		}
	}
	@Override
	public boolean isDeleted() {
		if (this.annotation != null) {
			return this.annotation.isDeleted();
		}
		else {
			return this.deleted;
		}
	}
	@Override
	public void setCreationDate(Long creationDate) {
		// Set the creation date to the wrapped record. But store it in this wrapper
		if (this.annotation != null) {
			this.annotation.setCreationDate(creationDate);
		}
		this.creationDate = creationDate;
	}
	@Override
	public void setId(String id) {
		// Set the id to the wrapped record. But store it in this wrapper
		if (this.annotation != null) {
			this.annotation.setId(id);

		}
		// Stored even when a wrapped record exists, so getId falls back to it if the record is
		// later absent.
		this.fallbackId = id;
	}

	@Override
	public void setIssueId(String annotationIssueId) {
		// Set the issueId to the wrapped record. But store it in this wrapper
		if (this.annotation != null) {
			this.annotation.setIssueId(annotationIssueId);
		}
		this.issueId = annotationIssueId;
	}
	@Override
	public void setMetadata(String metadata) {
		if (this.annotation != null) {
			this.annotation.setMetadata(metadata);
		}
		this.metadata = metadata;
	}
	@Override
	public void setModificationDate(Long modificationDate) {
		if (this.annotation != null) {
			this.annotation.setModificationDate(modificationDate);
		}
		this.modificationDate = modificationDate;
	}
	@Override
	public void setNote(String note) {
		if (this.annotation != null) {
			this.annotation.setNote(note);
		}
	}

	@Override
	public void setPath(String path) {
		if (this.annotation != null) {
			this.annotation.setPath(path);
		}
		else if (this.path == null || !this.path.equals(path)) {
			this.location = null;
		}
		this.path = path;
	}
	@Override
	public void setSelectionPoints(PointF[] selectionPoints) {
		if (this.annotation != null) {
			this.annotation.setSelectionPoints(selectionPoints);
		}
	}
	@Override
	public void setText(String text) {
		if (this.annotation != null) {
			this.annotation.setText(text);
		}
	}
	@Override
	public void setTitle(String title) {
		if (this.annotation != null) {
			this.annotation.setTitle(title);
		}
	}
	@Override
	public void setUserId(String userId) {
		if (this.annotation != null) {
			this.annotation.setUserId(userId);
		}
		this.userId = userId;
	}
	@Override
	public void isDeleted(boolean deleted) {
		if (this.annotation != null) {
			this.annotation.isDeleted(deleted);
		}
		this.deleted = deleted;
	}

	public ShadeOverlay getStyle() {
		return this.style;
	}
	@Override
	public int getColor() {
		// Return the color of its ShadeOverlay
		return this.getStyle().getPaint().getColor();
	}
	@Override
	public String getLocationId() {
		return this.locationId;
	}
	@Override
	public String getLocationType() {
		return this.locationType;
	}
	@Override
	public String getReaderId() {
		return this.readerId;
	}
	@Override
	public AnnotationTypeEnum getType() {
		return this.annotationType;
	}
	@Override
	public void setColor(int color) {
		// Changes the shared Paint of the style, so every user of this ShadeOverlay takes the new
		// color.
		this.getStyle().getPaint().setColor(color);
	}
	@Override
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	@Override
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	@Override
	public void setReaderId(String readerId) {
		this.readerId = readerId;
	}
	@Override
	public void setType(AnnotationTypeEnum annotationType) {
		this.annotationType = annotationType;
	}


}
