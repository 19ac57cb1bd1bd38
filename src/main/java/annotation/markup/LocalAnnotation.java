/*
 * Standalone editable annotation that stores every field itself rather than delegating, so unwrap
 * returns the object itself. It is built from two selection points. initialize assigns a random
 * UUID id and creates the point buffers; the points then go into startBuffer, and endBuffer gets a
 * copy with each y mirrored by flipY. getText prefers the handle's label when a handle exists.
 * getLocation builds a type-0 location from the path on demand and caches it until setPath changes
 * the path.
 */
package annotation.markup;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.graphics2.Labeled;
import app.graphics2.RenderContext;
import app.graphics2.ShapeTool;

/**
 * Annotation object returned when user starts creating an Annotation object
 *
 */
public class LocalAnnotation implements EditableAnnotation {

    /**
     * Location derived from path and cached. setPath clears it when the path changes.
     */
    protected ReaderLocation location;

    private String annotationId;
    private String userId;
    private String issueId;
    private long modificationDate;
    private String metadata;
    private String note;
    private AnnotationTypeEnum type;
    private String path;
    private String text;
    private String title;
    private String locationType;
    private String locationId;
    private String readerId;
    private boolean deleted;
    /**
     * Defaults to the moment of construction until setCreationDate replaces it.
     */
    private long creationDate = System.currentTimeMillis();
    private int color;

    private boolean ready;
    private Labeled handle;
    private AtomicReference<RectF[]> lineRects;
    private AtomicReference<RectF[]> highlightRects;
    private PointBuffer startBuffer;
    private PointBuffer endBuffer;
    private ShapeTool renderer;


    public LocalAnnotation(PointF start, PointF end) {

        // initialize must run before the buffers are used, since it creates them; createHandle,
        // evaluated first as its argument, reads neither buffer. Example with start (0.3, 0.25)
        // and end (0.6, 0.5): endBuffer holds (0.3, 0.75) and (0.6, 0.5).
        this.initialize(this.createHandle(), null, null);
        this.startBuffer.setPoints(new PointF[]{ start, end });
        this.endBuffer.setPoints(new PointF[]{
                this.flipY(this.startBuffer.getPoints()[0], this.getOffset(true)),
                this.flipY(this.startBuffer.getPoints()[1], this.getOffset(true))
        });
    }

    /**
     * Returns false when the annotation is not ready and the call is on the main thread. Otherwise
     * it is true only with a renderer whose contains(null) check passes.
     */
    private boolean canRender() {
        if (!isReady() && Looper.getMainLooper().equals(Looper.myLooper())) {
            // Annotation not ready and running on the main thread
            return false;
        }
        return (renderer != null && renderer.contains(null));
    }

    /**
     * Returns null unless there are exactly two source points and rendering is allowed. On success
     * the renderer is transformed first, then creates a shape spanning the two points.
     */
    private Labeled createHandle() {
        PointF[] points = getSourcePoints();
        if (points == null || points.length != 2)
            return null;

        if(!this.canRender())
            return null;

        this.renderer.transform(null);

        Labeled handle = renderer.createShape(points[0], points[1]);

        this.renderer.getCurrent();

        return handle;
    }

    /**
     * Callers here pass true, giving an offset of (0, 1), whose y flipY subtracts.
     */
    private Point getOffset(boolean paged) {
        if (!paged) {
            throw null;
        }
        return new Point(0, 1);
    }

    private void initialize(Labeled handle, RenderContext context, ShapeTool renderer) {

        this.handle = handle;

        this.renderer = renderer;

        // Each new instance gets a random UUID id, which getId and equals use until setId replaces
        // it.
        this.annotationId = UUID.randomUUID().toString();

        this.ready = false;

        this.lineRects = new AtomicReference<RectF[]>(null);
        this.highlightRects = new AtomicReference<RectF[]>(null);

        // Both buffers accept exactly two points and ignore arrays of any other length.
        this.startBuffer = new PointBuffer(2);
        this.endBuffer = new PointBuffer(2);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same object or when the other annotation reports the same id. A
        // wrapper around this object, whose getId delegates here, therefore matches too.
        return super.equals(o) || (o instanceof IAnnotation && this.getId().equals(((IAnnotation)o).getId())) || (o instanceof AnnotationRecord && this.getId().equals(((AnnotationRecord)o).getId()));
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public ReaderLocation getLocation() {
        // With no path and no cached location, this returns null.
        if(this.location == null && !TextUtils.isEmpty(this.path)){
            this.location = ReaderLocation.fromType(0);
            this.location.setLocationValue(this.path);
        }
        return this.location;
    }

    @Override
    public String getText() {
        // A handle's label takes precedence over text set through setText.
        if(this.getHandle()!=null){
            return this.getHandle().getLabel();
        }
        else{
            return this.text;
        }
    }

    @Override
    public boolean isDeleted() {
        return this.deleted;
    }

    @Override
    public void setPath(String path) {
        // Setting the same path again keeps the cached location. A different path, null included,
        // drops it so that getLocation rebuilds it.
        if (this.path == null || !this.path.equals(path)) {
            this.path = path;
            this.location = null;
        }
    }

    @Override
    public void setSelectionPoints(PointF[] points) {
        // An array of any length other than two is ignored, leaving the previous points in both
        // buffers.
        if (points == null || points.length != 2)
            return;

        this.startBuffer.setPoints(points);
        this.endBuffer.setPoints(new PointF[]{
                this.flipY(this.startBuffer.getPoints()[0], this.getOffset(true)),
                this.flipY(this.startBuffer.getPoints()[1], this.getOffset(true))
        });;
    }

    @Override
    public void isDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    private PointF flipY(PointF point, Point offset) {
        // Mirrors y about the offset. With offset y 1, a point at y 0.25 becomes 0.75, and x is
        // unchanged.
        return new PointF(point.x, -1*(point.y - offset.y));
    }

    @Override
    public EditableAnnotation unwrap() {
        return this;
    }

    public Labeled getHandle() {
        return handle;
    }

    /**
     * No source points are returned here, so createHandle returns null at its first check.
     */
    public PointF[] getSourcePoints() {
        return null;
    }


    @Override
    public int getColor() {
        return color;
    }



    @Override
    public RenderContext getContext() {
        return null;
    }

    @Override
    public Long getCreationDate() {
        return creationDate;
    }

    @Override
    public String getId() {
        return annotationId;
    }

    @Override
    public String getIssueId() {
        return issueId;
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public String getLocationType() {
        return locationType;
    }

    @Override
    public String getMetadata() {
        return metadata;
    }

    @Override
    public Long getModificationDate() {
        return modificationDate;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getReaderId() {
        return readerId;
    }

    @Override
    public PointF[] getSelectionPoints() {
        // Returns the last array the start buffer accepted, in the order it was given.
        return this.startBuffer.getPoints();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public AnnotationTypeEnum getType() {
        return type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public void setId(String id) {
        this.annotationId = id;
    }

    @Override
    public void setIssueId(String issueId) {
        this.issueId = issueId;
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
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void setReaderId(String readerId) {
        this.readerId = readerId;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        this.type = type;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Fixed-capacity holder that keeps a point array only when its length equals the capacity. A
     * rejected array leaves the old one in place.
     */
    private class PointBuffer {

        private int capacity;
        private PointF[] points;

        public PointBuffer(int size) {
            // Zero and negative sizes are refused at construction.
            if (size <= 0) {
                throw new IllegalArgumentException("Size can't be null or negative");
            }
            this.capacity = size;
        }

        public void setPoints(PointF[] points) {
            if (points == null || points.length != this.capacity)
                return;

            this.points = points;
        }

        public PointF[] getPoints() {
            return this.points;
        }

    }
}
