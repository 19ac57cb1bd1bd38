/*
 * Provides a drawing surface where the user paints with a bitmap brush tip, erases, flood-fills
 * regions bounded by an overlay image's opaque pixels, pages through several overlays and exports
 * a composited PNG snapshot. Strokes can be persisted per page through ReaderPersistence. Loading
 * runs on worker threads that wait on AtomicLock gates. The loader arms each gate (holds it),
 * starts a BitmapWrapper load, and the onValidBitmap/onInvalidBitmap or animation-end callbacks
 * release it, so a worker draws a layer only after its bitmap exists. Touch methods map view
 * coordinates into backbuffer pixels and paint into drawBitmap through drawCanvas. Actions come
 * back from LEDrawActionsLoader into onLoadFinished.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.SizeListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.media.BitmapWrapper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;

import app.events.DispatchListenersManager;
import app.drawing.DrawAction;
import app.reader.persistence.EntriesPersistor;
import app.reader.persistence.ReaderPersistence;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;
import actions.GenericAction;
import actions.OrientationRatioAction;
import app.shake.ShakeDetector;

/**
 * Layout element which allows drawing on the screen
 */
public class DrawLayoutElement2 extends LayoutElement<LEDrawDescription> implements BitmapWrapper.BitmapWrapperListener, SizeListener,
		LayoutElementLoadListener<DrawAction>, ShakeDetector.ShakeListener, CameraCaptureListener {

	/**
	 * Accepts names that start with the 8-character prefix "Drawing." and end with the 4-character
	 * suffix ".png". nextSnapshotFile depends on exactly those lengths to cut out the number
	 * between them.
	 */
	private final static FilenameFilter drawingFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File file, String s) {
			return s.startsWith("Drawing.") && s.endsWith(".png");
		}
	};

	/**
	 * drawingView is added to the container before overlayView, so the overlay line art is drawn
	 * on top of the strokes.
	 */
	private FrameLayout container;
	private ImageView overlayView;
	private ImageView drawingView;

	/**
	 * Maps a page index to the file path returned by ReaderPersistence.saveDraw. It is only
	 * assigned in loadElement for persistent descriptions and is null otherwise.
	 * hasPersistedDrawing checks isPersistent first for that reason.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> persistedPaths;
	/**
	 * The load callbacks compare the wrapper they receive against these fields by identity to
	 * decide which gate to release. A wrapper that has been replaced before its callback arrives
	 * matches nothing.
	 */
	private BitmapWrapper overlayBitmap = null;
	private BitmapWrapper brushBitmap = null;
	private BitmapWrapper persistedBitmap = null;
	private BitmapWrapper savedBitmap = null;

	/**
	 * Alpha mask of the region flood-filled from the touch-down point. For tilt-sensitive brushes
	 * it is composited with DST_IN so strokes stay inside that region.
	 */
	private Bitmap eraserBitmap = null;

	/**
	 * Indexed [x][y], not [y][x]. An entry is true where the overlay is transparent enough for a
	 * fill to spread. It is null until buildOverlayMask runs and again after unloadElement.
	 */
	private boolean[][] mask;

	private LEDrawDescription.Tool tool;
	private int color;
	private LEDrawDescription.Brush brush;
	/**
	 * Index of the current overlay, kept in [0, overlay count) by wrapIndex.
	 */
	private int pageIndex = 0;
	/**
	 * Compared against the 0–255 alpha channel of overlay pixels. It is set to -1 when there are
	 * no overlays, so no pixel passes the test.
	 */
	private float alphaThreshold;

	/**
	 * Set by every invalidateRegion call and cleared by the persist worker. changePage and
	 * unloadElement read it to decide whether to save the page.
	 */
	private boolean dirty = false;
	/**
	 * Scratch array shared by mapTouchToBitmap and drawBrushStroke. Each call overwrites it before
	 * reading.
	 */
	private float[] tmpPoint = new float[2];
	private Constants.Point2 touchPoint = new Constants.Point2();
	private RectF dirtyRect = new RectF();
	/**
	 * Row-major ARGB buffer, indexed y * width + x. It is allocated from the first bitmap read and
	 * reused until recycleBitmaps drops it.
	 */
	private int[] pixels = null;
	private Bitmap drawBitmap = null;
	private Canvas drawCanvas = null;
	private Matrix inverseMatrix = new Matrix();

	/**
	 * A SRC_IN color filter set by setColor tints the tip so only its alpha shape survives,
	 * painted in the current color.
	 */
	private Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds the tip scale plus the translation of the last dab. drawStrokeTo maps (0,0) through it
	 * to recover the previous pointer position.
	 */
	private Matrix brushMatrix = new Matrix();
	/**
	 * Per-dab copy of brushMatrix with jitter, rotation and centering applied.
	 */
	private Matrix brushTransform = new Matrix();
	private final static Matrix IDENTITY_MATRIX = new Matrix();

	/**
	 * Its xfermode is set to DST_IN in loadElement. Drawing eraserBitmap with it keeps only the
	 * layer pixels that lie inside the filled region.
	 */
	private Paint compositePaint = new Paint();
	/**
	 * Composites the saveLayer of tilt-sensitive strokes. applyBrush sets it to DST_OUT for the
	 * eraser, which turns the whole layer into a subtraction.
	 */
	private Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Non-null while a snapshot is being written. requestSnapshot refuses to start a second one
	 * until onPostExecute clears it.
	 */
	private SnapshotSaveTask saveTask = null;
	/**
	 * Holds only the most recently started worker. stopWorkerThread can interrupt only that
	 * thread.
	 */
	private Thread workerThread = null;
	/**
	 * Gates start held (true). drawLock is released at fade-out end, brushLock after a persist,
	 * persisted/overlay/savedLock by the bitmap callbacks, and bitmapLock once the backbuffer
	 * exists.
	 */
	private Lock drawLock = new AtomicLock(true);
	private Lock brushLock = new AtomicLock(true);
	private Lock persistedLock = new AtomicLock(true);
	private Lock overlayLock = new AtomicLock(true);
	private Lock savedLock = new AtomicLock(true);
	private Lock bitmapLock = new AtomicLock(true);
	/**
	 * Starts free. It is held from a reload or persist until the fade-in ends or the persist
	 * finishes, so resetState and unloadElement can wait for rendering to settle.
	 */
	private Lock renderLock = new AtomicLock(false);

	private SensorManager sensorManager;
	private ShakeDetector sensorListener;

	/**
	 * Both animations are configured with a 250 ms linear duration in initViews. Their end
	 * callbacks drive drawLock and renderLock.
	 */
	private Animation fadeOutAnimation = new AlphaAnimation(1, 0);
	private Animation fadeInAnimation = new AlphaAnimation(0, 1);

	/**
	 * Set once a snapshot finishes so the next shake is consumed instead of wiping the drawing.
	 */
	private boolean snapshotSaved = false;

	/**
	 * Point queue for floodFill. The recycler receives x in integers[0] and y in integers[1], and
	 * it overwrites the Point it is given instead of allocating one when that Point is non-null.
	 */
	private RecyclingList<Point, Integer> pointQueue = new RecyclingList<>(new RecyclingList.Recycler<Point, Integer>() {
		// These counters are only incremented and are not read anywhere in this class.
		public int reused = 0, created = 0;

		@Override
		public Point create(Point point, Integer... integers) {
			if (point != null) {
				reused++;
				point.set(integers[0], integers[1]);
			} else {
				created++;
				point = new Point(integers[0], integers[1]);
			}
			return point;
		}
	});

	private LEDrawTouchListener eventWellListener;

	public DrawLayoutElement2(Context context) {
		// The view tree must exist before the touch listener is created, because initViews adds
		// container and both image views.
		super(context);
		initViews();

		this.eventWellListener = new LEDrawTouchListener(this);
	}

	/**
	 * Grab a new drawing snapshot
	 *
	 * @param action Action holding the texts of the confirmation dialog
	 */
	private void requestSnapshot(final DrawAction action) {
		// The context must be an Activity, because of the cast. When permission is granted, a
		// SnapshotSaveTask starts only if none is running. When it is denied, a toast is shown.
		Dexter
				.withActivity((Activity) getContext())
				.withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.withListener(
						new BasePermissionListener() {
							@Override
							public void onPermissionGranted(PermissionGrantedResponse response) {
								if (saveTask == null) {
									saveTask = new SnapshotSaveTask(action);
									saveTask.execute();
								}
							}

							@Override
							public void onPermissionDenied(PermissionDeniedResponse response) {
								Toast.makeText(getContext(), StringRes.storagePermissionDenied,
										Toast.LENGTH_LONG).show();
							}
						}
				).check();
	}

	/**
	 * Chose a particular overlay, identified by its index
	 *
	 * @param index Index of the overlay to choose
	 */
	private void chooseOverlay(int index) {
		// Converts an absolute overlay index into the relative step changePage expects. For
		// example, pageIndex 1 and index 3 give changePage(2). Choosing the current page does
		// nothing.
		if (index != pageIndex) {
			changePage(index - pageIndex);
		}
	}

	/**
	 * Reset / erase every draws on current page (overlay is not touched)
	 */
	private void resetDrawing() {
		// eraseColor(0) makes every pixel fully transparent. invalidateRegion marks the page
		// dirty, so the cleared page is persisted like any other change.
		if (drawBitmap != null) {
			drawBitmap.eraseColor(0);
			invalidateRegion(null);
		}
	}

	/**
	 * Reset / erase every draws on current page and remove all persisted drawings
	 */
	private void resetAll() {
		// Clears the visible backbuffer, deletes every stored drawing for this element id and
		// forgets the per-page paths, so hasPersistedDrawing becomes false for all pages.
		resetDrawing();

		// Remove all persisted bitmaps
		ReaderPersistence.getCurrentInstance().clearDraws(description.getId());
		// persistedPaths is only loaded for persistent descriptions, so this check guards against
		// it being null.
		if (persistedPaths != null) {
			persistedPaths.clear();
		}
	}

	private void recycleBitmaps() {
		// The image view is detached from the backbuffer on the UI thread, and this call blocks
		// until that is done, before the bitmap is recycled below. This way the view never draws a
		// recycled bitmap.
		SafeHandler.getInstance().postAndWait(new Runnable() {
			@Override
			public void run() {
				drawingView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
			}
		});

		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
			drawCanvas = null;
		}
		// Dropping the buffer makes the next readPixels allocate one sized for whatever bitmap it
		// reads.
		if (pixels != null) {
			pixels = null;
		}
		if (eraserBitmap != null) {
			eraserBitmap.recycle();
			eraserBitmap = null;
		}
	}

	private void recycleEraserBitmap() {
		if (eraserBitmap != null) {
			eraserBitmap.recycle();
			eraserBitmap = null;
		}

	}

	/**
	 * Get the next screenshot file to write to
	 *
	 * @param directory Directory in which to write
	 * @return The file object representing the next screenshot absolute path
	 */
	public static File nextSnapshotFile(File directory) {
		// Ensure the directory exist
		if (!directory.exists()) {
			directory.mkdirs();
		}

		// Scans matching names and parses the digits between the prefix and the suffix, then
		// returns one past the highest. For example, Drawing.001.png and Drawing.007.png give
		// Drawing.008.png. An empty or unlistable directory gives Drawing.001.png. %03d pads to
		// three digits, and larger numbers still parse.
		int max = 0;
		if (directory.list(drawingFileFilter) != null) {
			for (String fileName : directory.list(drawingFileFilter)) {
				int index = Integer.parseInt(fileName.substring(8, fileName.length() - 4));
				max = Math.max(max, index);
			}
		}

		return new File(directory, String.format("Drawing.%03d.png", max + 1));
	}

	/**
	 * Fills the shared buffer from the whole bitmap with a stride equal to its width.
	 */
	private void readPixels(Bitmap bitmap) {
		if (pixels == null) {
			pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		}

		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * True only when there are overlays and the current page's overlay has a file source with a
	 * non-empty absolute path.
	 */
	private boolean hasDrawingSource() {
		if (description.getOverlays().size() == 0) {
			return false;
		}
		FileSource fs = description.getOverlay(pageIndex).getFileSource();
		return fs != null && !TextUtils.isEmpty(fs.getAbsoluteFilePath());
	}

	/**
	 * The backbuffer takes the loaded overlay's pixel size when it has one, otherwise the element
	 * bounds, so fills and strokes line up pixel for pixel with the overlay.
	 */
	private void createDrawingBitmap() {
		// Retrieve current dimensions from overlay
		int width, height;

		// Any previous backbuffer, eraser and pixel buffer are released before the new allocation.
		recycleBitmaps();

		if (overlayBitmap != null && overlayBitmap.loaded()) {
			width = overlayBitmap.get().getWidth();
			height = overlayBitmap.get().getHeight();
		} else {
			width = (int) getBounds().size.width;
			height = (int) getBounds().size.height;
		}

		try {
			// Create a transparent bitmap on which to draw
			drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (drawBitmap != null && !drawBitmap.isRecycled()) {
				drawCanvas = new Canvas(drawBitmap);
			}

			// Load persisted drawings, probably from previous session
			if (hasPersistedDrawing()) {
				Bitmap persisted = loadSavedScreenshot();

				if (persisted != null && !persisted.isRecycled()) {
					// The saved screenshot is stretched to the backbuffer size regardless of its
					// own aspect ratio.
					drawCanvas.drawBitmap(persisted, null, new Rect(0, 0, width, height), new Paint());
				}
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the shared bitmap cache is emptied and drawBitmap may stay null.
			// The touch methods check drawCanvas and do nothing in that case.
			BitmapCache.getInstance(getContext()).clear();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This post runs even after an exception. bitmapLock is released regardless, so a worker
		// waiting for the backbuffer is not left blocked.
		handler.post(new Runnable() {
			@Override
			public void run() {
				drawingView.setImageBitmap(drawBitmap);
				bitmapLock.unlock();
			}
		});
	}

	/**
	 * Used when there is no overlay. tryLock re-arms the gates: it takes a free gate and leaves a
	 * held one held. The worker then waits for the backbuffer, draws the persisted or source
	 * layer, and fades the container in.
	 */
	private void loadDrawingAsync() {
		bitmapLock.tryLock();
		persistedLock.tryLock();
		setLoadContentState(Status.LoadState.Loading);

		(workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Wait until bitmap is ready
					bitmapLock.lockInterruptibly();

					// A persisted drawing takes precedence over the page's source image. Only one
					// of the two layers is drawn.
					if (hasPersistedDrawing()) {
						// Load saved brush strokes
						persistedLock.lockInterruptibly();
						drawPersistedLayer();
					} else if (hasDrawingSource()) {
						// Draw existing screenshot
						savedLock.lockInterruptibly();
						drawSavedLayer();
					}

					setLoadContentState(Status.LoadState.Loaded);
					handler.post(new Runnable() {
						@Override
						public void run() {
							container.clearAnimation();
							container.startAnimation(fadeInAnimation);
						}
					});
				} catch (InterruptedException e) {
					// We were interrupted, cleanup everything and give up
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					workerThread = null;
				}
			}
		})).start();

		// Prepare an empty drawable with correct dimensions
		createDrawingBitmap();
	}

	/**
	 * A reused eraser mask is cleared first, so only the region reached from the new touch point
	 * stays opaque. drawBitmap and mask must already exist.
	 */
	private void floodEraserAt(int x, int y) {
		if (eraserBitmap == null) {
			eraserBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			eraserBitmap.eraseColor(Color.TRANSPARENT);
		}
		// Fills with opaque white, because only the alpha of this mask matters when it is
		// composited with DST_IN.
		floodFill(eraserBitmap, 0xffffffff, x, y);
	}

	/**
	 * The load result arrives in onValidBitmap or onInvalidBitmap, which release savedLock.
	 */
	private void loadDrawingFromSource() {
		(savedBitmap = new BitmapWrapper(getContext(), description.getOverlay(pageIndex).getFileSource().getAbsoluteFilePath(), this)).load();
	}

	/**
	 * The gates are armed before any load starts, so an early callback's unlock cannot be
	 * overwritten by a later tryLock. The worker then waits for the overlay, builds the mask
	 * (which also creates the backbuffer), waits for the backbuffer, draws the persisted or saved
	 * layer, and fades in.
	 */
	private void loadOverlayAsync() {
		overlayLock.tryLock();
		savedLock.tryLock();
		bitmapLock.tryLock();
		persistedLock.tryLock();
		setLoadContentState(Status.LoadState.Loading);

		(workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Hide the whole view until all layers are drawn
					handler.post(new Runnable() {
						@Override
						public void run() {
							container.setVisibility(View.INVISIBLE);
						}
					});

					// Prepare overlay
					if (hasOverlay()) {
						// Wait until overlay is ready
						overlayLock.lockInterruptibly();

						// Build overlay mask
						buildOverlayMask();
					}

					// Wait until bitmap is ready
					bitmapLock.lockInterruptibly();

					if (hasPersistedDrawing()) {
						// Load saved brush strokes
						persistedLock.lockInterruptibly();
						drawPersistedLayer();
					} else if (hasDrawingSource()) {
						// Draw existing screenshot
						savedLock.lockInterruptibly();
						drawSavedLayer();
					}

					// Done preparing, show the view
					setLoadContentState(Status.LoadState.Loaded);
					handler.post(new Runnable() {
						@Override
						public void run() {
							container.setVisibility(View.VISIBLE);
							container.clearAnimation();
							container.startAnimation(fadeInAnimation);
						}
					});
				} catch (InterruptedException e) {
					// We were interrupted, cleanup everything and give up
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					workerThread = null;
				}
			}
		})).start();

		// The previous overlay wrapper is destroyed before a new one is created, so a callback
		// from the old wrapper no longer matches overlayBitmap.
		if (overlayBitmap != null) {
			overlayBitmap.destroy();
			overlayBitmap = null;
		}

		// If needed, load overlay
		if (hasOverlay()) {
			overlayBitmap = new BitmapWrapper(getContext(), description.getOverlay(pageIndex).getThumbSource().getAbsoluteFilePath(), this);
			// Caps the decoded overlay at the larger element dimension. For example, 800 x 600
			// bounds give a maximum of 800.
			overlayBitmap.setMaxSize((int) Math.max(getBounds().size.width, getBounds().size.height));
			overlayBitmap.load();
		} else {
			overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
		}
	}

	/**
	 * Callers check hasPersistedDrawing first. Without a stored path nothing is loaded, and
	 * persistedLock is not released by this method.
	 */
	private void loadPersistedBitmap() {
		if (description.isPersistent()) {
			String persistencePath = persistedPaths.get(pageIndex);
			if (persistencePath != null) {
				persistedBitmap = new BitmapWrapper(getContext(), persistencePath, this);
				persistedBitmap.load();
			}
		}
	}

	/**
	 * setScale replaces the whole matrix, discarding the previous translation. For example, a 64 x
	 * 64 tip with size 32 and factorScale 1.5 scales by 0.5 and then 0.75, giving a 48-pixel dab.
	 * A flow of 0.4 gives alpha 102. Returns false when the brush or tip isn't ready.
	 */
	private boolean applyBrushScale() {
		boolean needTransform = true;
		if (brushMatrix != null && brush != null && brushBitmap.loaded()) {
			int w = brushBitmap.get().getWidth();
			int h = brushBitmap.get().getHeight();

			brushMatrix.setScale(brush.getSize() / (float) w, brush.getSize() / (float) h);
			brushMatrix.postScale((float) factorScale, (float) factorScale);
			brushPaint.setAlpha((int) (255 * brush.getFlow()));
		} else {
			needTransform = false;
			// A tip that has been recycled is reloaded, and its onValidBitmap callback calls this
			// method again.
			if (brushBitmap.get().isRecycled()) {
				brushBitmap.load();
			}
		}

		return needTransform;
	}

	/**
	 * Interrupting the worker makes its lockInterruptibly wait throw. The gates are then released
	 * to wake any waiters and taken again, so they end in the held state they had at construction.
	 * renderLock is left alone.
	 */
	private void stopWorkerThread() {
		if (workerThread != null) {
			workerThread.interrupt();
			workerThread = null;
		}
		drawLock.unlock();
		brushLock.unlock();
		persistedLock.unlock();
		overlayLock.unlock();
		savedLock.unlock();
		bitmapLock.unlock();

		drawLock.lock();
		brushLock.lock();
		persistedLock.lock();
		overlayLock.lock();
		savedLock.lock();
		bitmapLock.lock();
	}

	/**
	 * page is captured before the thread starts, because changePage advances pageIndex right after
	 * calling this. The drawing is therefore stored under the page it belongs to.
	 */
	private void persistDrawing(final boolean recycle) {
		// Async persist image to disk / storage
		final int page = pageIndex;
		(workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (description.isPersistent() && drawBitmap != null) {
					ReaderPersistence persistence = ReaderPersistence.getCurrentInstance();
					if (persistence != null) {
						String path = persistence.saveDraw(description.getId(), page, drawBitmap);
						persistedPaths.put(page, path);
					}
				}

				if (recycle) {
					// Release all unused objects
					recycleBitmaps();
				}

				// Releasing brushLock lets a changePage worker that waited for the save continue.
				// Releasing renderLock lets a waiting reload or unload proceed.
				brushLock.unlock();
				renderLock.unlock();
				dirty = false;
				workerThread = null;
			}
		})).start();
	}

	/**
	 * r is uniform in [-1, 1). For example, angle 0, jitter 0.1 and r 0.5 add 18 degrees of
	 * rotation around the tip center. With hardness 0.2 and r -0.5 the dab scales to 0.9, and half
	 * of size*0.1 is added back to re-center it.
	 */
	private void updateBrushMatrix(float rotation) {
		float r = (float) (Math.random() * 2.0 - 1.0);

		// Apply rotation and translation
		brushTransform.set(brushMatrix);
		brushTransform.preRotate(brush.getAngle() + rotation + brush.getAngleJitter() * r * 360f, brushBitmap.get().getWidth() / 2, brushBitmap.get().getHeight() / 2);
		if (brush.getHardness() != 0f) {
			float scale = brush.getHardness() * r + 1f;
			float translation = brush.getSize() - brush.getSize() * scale;
			brushTransform.preScale(scale, scale);
			brushTransform.postTranslate(translation / 2f, translation / 2f);
		}
		// Shifts the dab back by half the brush size, so it is centered on the touch point rather
		// than anchored at its corner.
		brushTransform.postTranslate(-brush.getSize() / 2, -brush.getSize() / 2);

		// Handle transparency
		float pressure = brush.getFlow();
		// The value from brush.getColor() acts as an opacity jitter. For example, flow 0.5, jitter
		// 0.4 and r 1 give min(1, 0.7) = 0.7, so alpha is 178.
		float jitter = brush.getColor();
		float layerOpacity = Math.min(1f, jitter * r * pressure + pressure);

		brushPaint.setAlpha((int) (255f * layerOpacity));
	}

	/**
	 * The worker started by either async loader is already waiting on the armed gates. The
	 * persisted or source load below then triggers the callback that releases them.
	 */
	private void loadAllLayers() {
		if (hasOverlay()) {
			loadOverlayAsync();
		} else {
			loadDrawingAsync();
		}

		// If there was a persisted drawing, load it (overriding the one from source)
		if (hasPersistedDrawing()) {
			loadPersistedBitmap();
		} else if (hasDrawingSource()) {
			loadDrawingFromSource();
		}

		// (Re)load brush as there could be a different one set on the drawing
		if (brushBitmap != null) {
			brushBitmap.load();
		}
	}

	/**
	 * Blits the loaded source image over the whole canvas, then destroys the wrapper so the layer
	 * is drawn only once. If the image isn't loaded, this does nothing.
	 */
	private void drawSavedLayer() {
		// Blit previously saved screenshot on canvas
		if (drawCanvas != null) {
			if (savedBitmap != null && savedBitmap.loaded()) {
				drawCanvas.drawBitmap(savedBitmap.get(), null,
						new Rect(0, 0, drawCanvas.getWidth(), drawCanvas.getHeight()), null);
				// The 100 ms delayed invalidate lets the view pick up pixels written from this
				// worker thread.
				drawingView.postInvalidateDelayed(100);
				savedBitmap.destroy();
				savedBitmap = null;
			}
		}

	}

	/**
	 * Runs on the loader worker after overlayLock is released. If the overlay decode produced
	 * nothing, only a backbuffer is made so the worker waiting on bitmapLock can continue.
	 */
	private void buildOverlayMask() {
		// Create overlay mask
		final Bitmap overlay = overlayBitmap.get();
		if (overlay == null) {
			createDrawingBitmap(); // Still create the backbuffer so the waiting worker can proceed
			return; // Early catch if overlay was null
		}
		// Since the backbuffer is sized from the overlay, the pixel buffer allocated below matches
		// it too, which lets floodFill reuse the buffer.
		recycleBitmaps();
		createDrawingBitmap(); // Create backbuffer
		bitmapLock.unlock(); // Unlock the backbuffer as soon as we have it

		handler.post(new Runnable() {
			@Override
			public void run() {
				overlayView.setImageBitmap(overlay);
			}
		});

		// Use the alpha channel to create a mask to constrain flood fills
		int width = overlay.getWidth(), height = overlay.getHeight();
		mask = new boolean[width][height];
		readPixels(overlay);
		width = overlay.getWidth();
		height = overlay.getHeight();
		for (int x = 0; x < width; ++x) {
			// The >>> 24 shift extracts alpha as 0–255. For example, with a threshold of 128,
			// alpha 127 is fillable and alpha 128 blocks the fill.
			for (int y = 0; y < height; ++y) {
				// Mask is 'true' where the overlay is transparent enough to be filled
				mask[x][y] = (pixels[y * width + x] >>> 24) < alphaThreshold;
			}
		}
	}

	/**
	 * Same as drawSavedLayer but for the stored strokes. The wrapper is destroyed after one blit,
	 * and the view is invalidated after 50 ms.
	 */
	private void drawPersistedLayer() {
		// Blit saved brush strokes directly on the canvas
		if (drawCanvas != null) {
			if (persistedBitmap != null && persistedBitmap.loaded()) {
				drawCanvas.drawBitmap(persistedBitmap.get(), null,
						new Rect(0, 0, drawCanvas.getWidth(), drawCanvas.getHeight()), null);
				drawingView.postInvalidateDelayed(50);
				persistedBitmap.destroy();
				persistedBitmap = null;
			}
		}
	}

	/**
	 * Both animations report to this element, so onAnimationEnd can release drawLock and
	 * renderLock. fillAfter keeps the container transparent after a fade-out until the fade-in
	 * replaces it.
	 */
	private void initViews() {
		// Configure animations
		fadeOutAnimation.setInterpolator(new LinearInterpolator());
		fadeOutAnimation.setAnimationListener(this);
		fadeOutAnimation.setDuration(250);
		// Without fill enabled, fillAfter has no effect and the page would flash back to full
		// opacity at the end of the fade-out.
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setFillEnabled(true);

		fadeInAnimation.setInterpolator(new LinearInterpolator());
		fadeInAnimation.setAnimationListener(this);
		fadeInAnimation.setDuration(250);

		// Create views
		container = new FrameLayout(getContext());
		container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		drawingView = new ImageView(getContext());
		drawingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		drawingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		drawingView.setVisibility(View.INVISIBLE); // View is invisible until attached

		overlayView = new ImageView(getContext());
		overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		overlayView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Compose screen
		container.addView(drawingView);
		container.addView(overlayView);
		addView(container);
	}

	/**
	 * The region is given in bitmap pixels and is mapped in place through the FIT_CENTER image
	 * matrix into view pixels. The caller's rect is changed by this call.
	 */
	private void invalidateRegion(RectF region) {
		dirty = true; // Anything we draw marks the element as 'dirty'

		// If 'region' is null, invalidate the whole drawing view
		if (region == null) {
			drawingView.postInvalidate();
		} else {
			// Invalidate only 'region' bounds
			drawingView.getImageMatrix().mapRect(region);
			drawingView.postInvalidate((int) region.left, (int) region.top, (int) region.right, (int) region.bottom);
		}
	}

	/**
	 * The tool must be set before this runs, because the xfermodes chosen below depend on it. Both
	 * xfermodes are cleared first, so switching from the eraser back to the brush paints normally
	 * again.
	 */
	private void applyBrush(LEDrawDescription.Brush brush) {
		if (brush.getTip() == null) {
			Log.d("LEDraw", "changeBrush action: image's brush was null, falling back to default one");
			setBrushResource(ResourceIds.defaultBrush);
		} else {
			if (brushBitmap != null) {
				brushBitmap.destroy();
			}
			brushBitmap = new BitmapWrapper(getContext(), brush.getTip().getAbsoluteFilePath(), this);
			brushBitmap.load();
		}

		layerPaint.setXfermode(null);
		brushPaint.setXfermode(null);

		// A tilt-sensitive eraser subtracts the whole composited layer on restore. A plain eraser
		// subtracts each dab directly.
		if (tool == LEDrawDescription.Tool.ERASER) {
			if (brush.isTiltSensitive()) {
				layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			} else {
				brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			}
		}

		this.brush = brush;
	}

	/**
	 * tryLock arms drawLock for the fade-out and brushLock for the save, then the worker waits on
	 * them in that order. The step is wrapped; for example, 3 overlays, page 0 and a step of -1
	 * land on page 2.
	 */
	private void changePage(int pageChange) {
		drawLock.tryLock();
		brushLock.tryLock();
		setLoadContentState(Status.LoadState.Loading);

		// Captured before persistDrawing clears dirty on its own thread, so the worker knows
		// whether it must wait for the save.
		final boolean wasDirty = dirty;
		// Ignored with fewer than two overlays, or while a fade-out that hasn't been reset is in
		// progress. Repeated page requests during a transition are therefore dropped.
		if (description.getOverlays().size() > 1 && !fadeOutAnimation.hasStarted()) {
			if (dirty) {
				persistDrawing(false);
			}

			// Change page to new index
			pageIndex += pageChange;
			pageIndex = wrapIndex(pageIndex, description.getOverlays().size());
			alphaThreshold = description.getOverlay(pageIndex).getIndex();

			(workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Wait until the fade-out animation is done
						drawLock.lockInterruptibly();

						if (wasDirty) {
							// Wait until the previous drawing is persisted
							brushLock.lockInterruptibly();
						}
						if (hasPersistedDrawing()) {
							// Load previous drawing for this page
							loadPersistedBitmap();
						} else if (hasDrawingSource()) {
							loadDrawingFromSource();
						}
						// Load overlay and drawing layers
						loadOverlayAsync();
					} catch (InterruptedException e) {
						// Interrupted, give up
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						workerThread = null;
					}
				}
			})).start();

			// Hide current page with a fade-out animation
			handler.post(new Runnable() {
				@Override
				public void run() {
					container.clearAnimation();
					container.startAnimation(fadeOutAnimation);
				}
			});
		}
	}

	/**
	 * Given any file path, make sure the file exists before going any further
	 *
	 * @param path Full path to a file
	 * @return The {@link File} object associated to that path
	 */
	private File ensureFileExists(String path) {
		// Creates an empty file at the path if none exists. An IOException leaves the file absent,
		// and the File object is returned either way.
		File screenshot = new File(path);
		if (!screenshot.exists()) {
			try {
				screenshot.createNewFile();
			} catch (IOException e) {
				// Ignored, the file object is returned anyway
			}
		}

		return screenshot;
	}

	/**
	 * Create an intent to launch the activity responsible for showing the Camera Capture widget
	 *
	 * @param VRatio Ratio for vertical orientation
	 * @param HRatio Ratio for horizontal orientation
	 * @return An intent that can be used with an activity instance to launch the Camera Capture widget interface
	 */
	private Intent createCameraIntent(float VRatio, float HRatio) {
		// Paths take the form directory/LEDraw/<id><ratio>.jpg. For example, id "d1" and ratio 1.5
		// give d11.5.jpg. They are stored under the keys that loadSavedScreenshot reads back.
		EntriesPersistor persistence = EntriesPersistor.getInstance();
		// Prepare file path to capture images
		String VPath = persistence.getDirectory() + File.separator + "LEDraw" + File.separator +
				getLayoutElementDescription().getId() + VRatio + ".jpg";
		String HPath = persistence.getDirectory() + File.separator + "LEDraw" + File.separator +
				getLayoutElementDescription().getId() + HRatio + ".jpg";

		// Make sure these files exist
		ensureFileExists(VPath);
		ensureFileExists(HPath);

		// Store path for later reuse
		LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(),
				"vertical_screenshot_path", VPath);
		LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(),
				"horizontal_screenshot_path", HPath);

		// Configure intent
		Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
		intent.putExtra("LayoutElementVRatio", VRatio);
		intent.putExtra("LayoutElementHRatio", HRatio);
		intent.putExtra("VerticalLayoutElementImagePath", VPath);
		intent.putExtra("horizontalLayoutElementImagePath", HPath);
		return intent;
	}

	/**
	 * For interpolated strokes, the previous position is brushMatrix's translation, and dabs are
	 * placed every spacing pixels toward (x, y). For example, distance 50 and spacing 10 give 5
	 * dabs, each moving a fifth of dx, dy. The matrix ends at the new point for the next call.
	 */
	private void drawBrushStroke(Canvas canvas, int x, int y, boolean interpolate) {
		if (!brushBitmap.loaded()) {
			return;
		}

		// Dabs go into an offscreen layer, which is masked by eraserBitmap and then composited
		// with layerPaint on restore.
		if (brush.isTiltSensitive()) {
			// Start a layer composited with the layer paint
			if (overlayBitmap != null) {
				canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG);
			}
		}

		float rotation = 0;
		if (interpolate) {
			// Compute distance between previous pointer position and the new one
			tmpPoint[0] = 0f;
			tmpPoint[1] = 0f;
			// Mapping the origin yields the matrix translation, which is where the last dab was
			// placed.
			brushMatrix.mapPoints(tmpPoint);

			float dx = x - tmpPoint[0], dy = y - tmpPoint[1];
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// A distance of 0 makes gap infinite, but pointCount is then 0, so no dab is drawn.
			float gap = brush.getSpacing() / distance;
			int pointCount = (int) (distance / brush.getSpacing());

			if (brush.isPressureSensitive()) {
				if (dx == 0) {
					rotation = dy > 0 ? 90 : -90;
				} else {
					// atan gives radians, and multiplying by 180/π gives the degrees that
					// preRotate expects. The branches place the angle in its quadrant; for
					// example, dx -3 and dy 3 give 45, and 180 - 45 = 135.
					float angle = (float) (57.29577951308232 * Math.atan(Math.abs(dy / dx)));
					if (dx < 0 && dy >= 0) {
						rotation = 180 - angle;
					} else if (dx < 0 && dy < 0) {
						rotation = 180 + angle;
					} else if (dx > 0 && dy < 0) {
						rotation = -angle;
					} else {
						rotation = angle;
					}
				}
			}

			// Invalidate our dirty region by computing its AABB
			dirtyRect.left = Math.min(tmpPoint[0], x) - brush.getSize() * 2;
			dirtyRect.top = Math.min(tmpPoint[1], y) - brush.getSize() * 2;
			dirtyRect.right = Math.max(tmpPoint[0], x) + brush.getSize() * 2;
			dirtyRect.bottom = Math.max(tmpPoint[1], y) + brush.getSize() * 2;

			// Interpolate previous and current point by adding N points in-between
			for (int i = 0; i < pointCount; ++i) {
				// Re-use transform matrix directly instead of creating one for every point
				brushMatrix.postTranslate(dx * gap, dy * gap);
				updateBrushMatrix(rotation);
				canvas.drawBitmap(brushBitmap.get(), brushTransform, brushPaint);
			}
		} else {
			// Invalidate our dirty region by computing its AABB
			dirtyRect.left = (float) x - brush.getSize();
			dirtyRect.top = (float) y - brush.getSize();
			dirtyRect.right = (float) x + brush.getSize();
			dirtyRect.bottom = (float) y + brush.getSize();

			// Simply draw the brush stroke
			updateBrushMatrix(0);
			canvas.drawBitmap(brushBitmap.get(), brushTransform, brushPaint);
		}

		// DST_IN keeps only the layer pixels under the opaque part of the eraser mask before the
		// layer is restored.
		if (brush.isTiltSensitive() && overlayBitmap != null) {
			canvas.drawBitmap(eraserBitmap, IDENTITY_MATRIX, compositePaint);
			canvas.restore();
		}
	}

	/**
	 * Scanline fill over the pixel buffer, limited by the overlay mask. Each seed is skipped if it
	 * is masked out or already filled. Its horizontal run is filled, and the rows above and below
	 * get one new seed per masked run. The buffer is written back at the end.
	 */
	private void floodFill(Bitmap bitmap, int fillColor, int x, int y) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		readPixels(bitmap);

		pointQueue.clear();
		pointQueue.obtain(x, y);

		while (!pointQueue.isEmpty()) {
			Point point = pointQueue.recycleHead();

			x = point.x;
			y = point.y;
			boolean spanAbove = true, spanBelow = true;

			// mask must be non-null and at least as large as the bitmap, and (x, y) must lie
			// inside it.
			if (!mask[x][y]) {
				continue; // Ignore if on a drawing line
			}

			if (pixels[y * width + x] == fillColor) {
				continue; // Ignore already filled pixels
			}

			// Both ends of the run overpaint one unmasked pixel: the west walk stops on a blocking
			// pixel, and eastX is pushed one past the blocking pixel. This colors the edge of the
			// line art next to the region.
			int eastX = x;

			// Find west end
			while (x > 0 && mask[x][y]) {
				--x;
			}

			// Find east end
			while (eastX < width && mask[eastX][y]) {
				++eastX;
			}

			if (eastX < width) {
				++eastX;
			}

			// Fill the span from west to east
			while (x != eastX) {
				// Fill current pixel and then look upward/downward
				pixels[y * width + x] = fillColor;

				// An unmasked neighbor is painted directly and resets the flag, so the next masked
				// pixel in that row starts a new seed.
				if (y + 1 < height) {
					if (mask[x][y + 1]) {
						if (spanAbove && pixels[(y + 1) * width + x] != fillColor) {
							// New line above current one
							pointQueue.obtain(x, y + 1);
							spanAbove = false;
						}
					} else {
						// Fill upward pixel
						pixels[(y + 1) * width + x] = fillColor;
						spanAbove = true; // Just filled upward line
					}
				}

				if (y - 1 >= 0) {
					if (mask[x][y - 1]) {
						if (spanBelow && pixels[(y - 1) * width + x] != fillColor) {
							// New line below current one
							pointQueue.obtain(x, y - 1);
							spanBelow = false;
						}
					} else {
						pixels[(y - 1) * width + x] = fillColor;
						spanBelow = true;
					}
				}

				++x;
			}
		}

		setPixels(bitmap);
	}

	/**
	 * Writes the whole buffer back with the same stride that readPixels used.
	 */
	private void setPixels(Bitmap bitmap) {
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Inverts the view's image matrix to turn view coordinates into backbuffer pixels, and writes
	 * the result into touchPoint.
	 */
	private void mapTouchToBitmap(Constants.Point2 touch) {
		// Invert current drawingView transform
		drawingView.getImageMatrix().invert(inverseMatrix);
		tmpPoint[0] = (float) touch.x;
		tmpPoint[1] = (float) touch.y;
		inverseMatrix.mapPoints(tmpPoint);
		touchPoint.x = tmpPoint[0];
		touchPoint.y = tmpPoint[1];
	}

	private void setColorTool(int color) {
		setColor(color);
	}

	private void setBrushTool(LEDrawDescription.Brush brush) {
		tool = LEDrawDescription.Tool.BRUSH;
		applyBrush(brush);
	}

	private void setEraserTool(LEDrawDescription.Brush brush) {
		tool = LEDrawDescription.Tool.ERASER;
		applyBrush(brush);
	}

	private void setFillTool() {
		tool = LEDrawDescription.Tool.FILL;
	}

	private void nextPage() {
		changePage(1);
	}

	private void previousPage() {
		changePage(-1);
	}

	/**
	 * @return true if current layout element has at least one overlay
	 */
	private boolean hasOverlay() {
		// True when at least one overlay exists and the current page's overlay has a thumbnail
		// source.
		return description.getOverlays().size() > 0 && description.getOverlay(pageIndex).getThumbSource() != null;
	}

	/**
	 * @return true if current layout element has been previously drawn, and a persisted version of the drawing is
	 * available
	 */
	private boolean hasPersistedDrawing() {
		// isPersistent is checked first, because persistedPaths is only loaded for persistent
		// descriptions.
		return description.isPersistent() && persistedPaths.get(pageIndex) != null;
	}

	public void onDetach() {
		unloadElement();
	}

	/**
	 * Sets up the tool, color and paints from the description, creates the brush wrapper, and
	 * loads the stored page paths. An empty overlay list makes alphaThreshold -1.
	 */
	@Override
	public void loadElement() {
		// Setup state
		alphaThreshold = description.getOverlays().size() > 0 ? description.getOverlay(pageIndex).getIndex() : -1;

		setBackgroundColor(description.getBackgroundColor());
		color = description.getDefaultColor();
		tool = description.getTool();
		brush = description.getBrush();
		// SRC_IN keeps the tip's alpha but replaces its color with the current one.
		brushPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		compositePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		setLoadContentState(Status.LoadState.Loading);

		if (description.getBrush().getTip() != null) {
			brushBitmap = new BitmapWrapper(getContext(), description.getBrush().getTip().getAbsoluteFilePath(), this);
		} else {
			brushBitmap = new BitmapWrapper(getContext(), ResourceIds.defaultBrush, this);
		}
		// applyBrush below destroys this wrapper and creates its own, either from the tip path or
		// from the default brush resource.
		brushBitmap.preload();

		if (description.getBrush() != null) {
			applyBrush(description.getBrush());
		}

		// This is the only place persistedPaths is assigned.
		if (description.isPersistent()) {
			persistedPaths = ReaderPersistence.getCurrentInstance().getDraws(description.getId());
		}
	}

	/**
	 * Registers for SizeListener events, installs the touch well, optionally starts shake
	 * detection, and shows the drawing view after 100 ms.
	 */
	@Override
	public void onStart() {
		DispatchListenersManager.getInstance().register(SizeListener.class, this);
		// The strokes need the touch from its start (down, tap, move): the well goes before the page's
		// container, as SimpleDrawActivity wires it.
		EventWellLayout.getInstance(getContext()).removeWell(eventWellListener);
		// Removing the well first keeps a repeated onStart from adding the same listener twice.
		EventWellLayout.getInstance(getContext()).addWellFirst(eventWellListener);
		if (description.isEraseWhenShaked()) {
			sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			sensorListener = new ShakeDetector(this);
			sensorListener.start(sensorManager);
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				drawingView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	public void onPrepare() {
		// Nothing
	}

	/**
	 * stopWorkerThread re-arms every gate. If no render or persist holds renderLock, it is taken
	 * and loading starts now. Otherwise a worker waits for it to be released.
	 */
	@Override
	public void resetState() {
		stopWorkerThread();
		brushBitmap.load();
		if (renderLock.tryLock()) {
			loadAllLayers();
		} else {
			(workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Wait until rendering is done
						renderLock.lockInterruptibly();

						// Load everything
						loadAllLayers();
						workerThread = null;
					} catch (InterruptedException e) {
						// Interrupted, give up
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})).start();
		}
	}

	@Override
	public void reset() {
		resetDrawing();
	}

	/**
	 * Stops workers and releases the bitmaps. If the page is dirty, it persists and recycles once
	 * rendering has finished, because the persist waits on renderLock.
	 */
	@Override
	public void unloadElement() {
		stopWorkerThread();

		if (description.isEraseWhenShaked()) {
			if (sensorListener != null) {
				sensorListener.stop();
			}
		}
		if (hasOverlay()) {
			if (overlayBitmap != null) {
				overlayBitmap.unload();
			}
		}
		if (brushBitmap != null) {
			brushBitmap.unload();
		}

		recycleEraserBitmap();

		// persistDrawing releases renderLock when it finishes, so a later resetState can proceed.
		if (dirty) {
			if (renderLock.tryLock()) {
				persistDrawing(true);
			} else {
				(workerThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Wait until rendering is done
							renderLock.lockInterruptibly();

							// Persist the drawing
							persistDrawing(true);
							workerThread = null;
						} catch (InterruptedException e) {
							// Interrupted, give up
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})).start();
			}
		}

		mask = null;

		DispatchListenersManager.getInstance().unregister(SizeListener.class, this);
		EventWellLayout.getInstance(getContext()).removeWell(eventWellListener);
	}

	/**
	 * A missing file clears the stored path to an empty string, so later loads skip it.
	 */
	protected Bitmap loadScreenshot(String path, String key) {
		Bitmap screenshot = null;
		if (new File(path).exists()) {
			screenshot = loadBitmap(path);
		} else {
			LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), key, "");
		}
		return screenshot;
	}

	/**
	 * Picks the screenshot captured for the current orientation. It returns null when the matching
	 * path is empty or the orientation is neither portrait nor landscape.
	 */
	public Bitmap loadSavedScreenshot() {
		// Retrieve screenshot paths from state store if any
		String VPath = LayoutElementStateStore.getInstance().getLayoutElementValue(description.getId(),
				"vertical_screenshot_path", "");
		String HPath = LayoutElementStateStore.getInstance().getLayoutElementValue(description.getId(),
				"horizontal_screenshot_path", "");

		// Load previously saved portrait screenshot
		if (!TextUtils.isEmpty(VPath) && getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			// The cached decode is dropped first, so a file re-captured at the same path is
			// decoded again.
			removeCachedBitmap(VPath);
			return loadScreenshot(VPath, "vertical_screenshot_path");
		}

		// Load previously saved landscape screenshot
		if (!TextUtils.isEmpty(HPath) && getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			removeCachedBitmap(HPath);
			return loadScreenshot(HPath, "horizontal_screenshot_path");
		}

		return null;
	}

	/**
	 * Cache keys are the MD5 of the path, the same key that decodeBitmap uses.
	 */
	protected void removeCachedBitmap(String path) {
		String key = MD5.getHashString(path);
		BitmapCache.getInstance(getContext()).remove(key);
	}

	@Override
	public void onShake() {
		// The first shake after a snapshot only clears the flag. Any later shake reloads all
		// layers.
		if (snapshotSaved) {
			snapshotSaved = false;
		} else {
			resetState();
		}
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

	/**
	 * Only the first action in the list is handled. CHANGE_COLOR passes getSlideIndex as the color
	 * value, and CHOOSE_OVERLAY passes getSceneIndex as the page index.
	 */
	@Override
	public void onLoadFinished(GenericAction action, List<DrawAction> actions) {
		if (actions.size() != 0) {
			// Handle first of the action list
			DrawAction act = actions.iterator().next();
			switch (act.getBrushAction()) {
				case SNAPSHOT:
					requestSnapshot(act);
					break;
				case FILL:
					setFillTool();
					break;
				case CHANGE_BRUSH:
					setBrushTool(act.getDrawType());
					break;
				case CHANGE_COLOR:
					setColorTool(act.getSlideIndex());
					break;
				case ERASER:
					setEraserTool(act.getDrawType());
					break;
				case RESET:
					resetDrawing();
					break;
				case RESET_ALL:
					resetAll();
					break;
				case NEXT:
					nextPage();
					break;
				case PREVIOUS:
					previousPage();
					break;
				case CHOOSE_OVERLAY:
					chooseOverlay(act.getSceneIndex());
					break;
				default:
					break;
			}
		} else {
			Log.d("LEDraw", "Received invalid action, ignoring.");
		}
	}

	/**
	 * Recycled cache entries count as misses. On OutOfMemoryError the cache is cleared and
	 * decoding is retried once at a 512 maximum, with tryAgain false, so there are at most two
	 * attempts. An IOException yields null.
	 */
	protected Bitmap decodeBitmap(String path, boolean tryAgain, int maxDimension) {
		Bitmap result = null;
		BitmapCache cache = BitmapCache.getInstance(getContext());
		String cacheKey = MD5.getHashString(path);
		result = cache.get(cacheKey, null);
		if (result == null || result.isRecycled()) {
			try {
				try {
					// When isZaveCrypted is true, the file is decoded through an explicit stream,
					// which is closed in every case.
					if (InputStreamFactory.getInstance().isZaveCrypted()) {
						FileInputStream inputStream = null;
						try {
							inputStream = new FileInputStream(path);
							result = BitmapUtils.getOptimizedBitmap(path, inputStream, maxDimension);
						} finally {
							IOUtils.closeQuietly(inputStream);
						}
					} else {
						result = BitmapUtils.getOptimizedBitmap(path, maxDimension);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (result != null) {
					cache.put(cacheKey, result, null);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				cache.clear();
				if (tryAgain) {
					result = decodeBitmap(path, false, 512);
				}
			}
		}
		return result;
	}

	/**
	 * Regular loads cap the decoded size at 2048. Only the out-of-memory retry drops to 512.
	 */
	protected Bitmap loadBitmap(String path) {
		return decodeBitmap(path, true, 2048);
	}

	@Override
	public void onSizeChanged(int fontSize, int type) {
		// When the first argument equals the description's color channel, the second argument
		// becomes the current color.
		if (description.getColorChannel() == fontSize) {
			setColor(type);
		}
	}

	public void refreshDrawing() {
		invalidateRegion(null);
	}

	@Override
	public void onCaptureResult(final OrientationRatioAction action) {
		// Only camera-capture actions are handled. Both CAMERA and storage permission must be
		// granted, otherwise nothing starts. The ratios for orientations 1 and 2 become VRatio and
		// HRatio.
		if (action.getType() == AveActionDescription.TYPE_CAMERACAPTURE) {
			Dexter
					.withActivity((Activity) getContext())
					.withPermissions(
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.withListener(
							new BaseMultiplePermissionsListener() {
								@Override
								public void onPermissionsChecked(MultiplePermissionsReport report) {
									if (report.areAllPermissionsGranted()) {
										Intent intent = createCameraIntent(
												action.getOrientationRatio(1),
												action.getOrientationRatio(2)
										);
										getContext().startActivity(intent);
									}
								}
							}
					).check();
		}
	}

	@Override
	public void destroyElement() {
		if (overlayBitmap != null) {
			overlayBitmap.destroy();
		}
		if (brushBitmap != null) {
			brushBitmap.destroy();
		}
	}

	/**
	 * onPreExecute shows a blocking progress dialog. doInBackground composes the backbuffer and
	 * overlay over white and writes the next numbered PNG. onPostExecute reports success or the
	 * captured error.
	 */
	private class SnapshotSaveTask extends AsyncTask<Void, Void, Void> {

		protected ProgressDialog progressDialog;
		protected Exception error = null;
		protected DrawAction snapshotAction;

		public SnapshotSaveTask(DrawAction snapshotAction) {
			this.snapshotAction = snapshotAction;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Save drawing to pictures directory
				File file = nextSnapshotFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

				// Create a bitmap on which to draw everything
				Bitmap snapshot = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// We erase bitmap with non transparent color (WHITE) because we want to display white background on
				// saved drawings.
				snapshot.eraseColor(Color.WHITE);
				Canvas canvas = new Canvas(snapshot);

				// The backbuffer and overlay share pixel dimensions, so both are drawn with the
				// identity matrix.
				canvas.drawBitmap(drawBitmap, IDENTITY_MATRIX, null);
				if (hasOverlay() && overlayBitmap.loaded()) {
					canvas.drawBitmap(overlayBitmap.get(), IDENTITY_MATRIX, null);
				}

				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				snapshot.compress(Bitmap.CompressFormat.PNG, 100, os);
				IOUtils.closeQuietly(os);

				// Notify gallery
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				getContext().sendBroadcast(mediaScanIntent);
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Set on both success and failure, so the shake that often follows a snapshot doesn't
			// erase the drawing.
			snapshotSaved = true;
			progressDialog.dismiss();
			if (error == null) {
				DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, snapshotAction.getActionId(),
						snapshotAction.getActionName(), null);
				snapshotSaved = true; // The next shake is ignored
			} else {
				DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, getContext().getString(StringRes.snapshotErrorTitle),
						getContext().getString(StringRes.snapshotErrorMessage), null);
				snapshotSaved = true; // The next shake is ignored
				Log.d("LEDraw", "Error while saving snapshot: " + error.getMessage());
				error.printStackTrace();
			}
			// Clearing the task reference allows the next snapshot request to start.
			saveTask = null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setTitle(getContext().getString(StringRes.snapshotProgressTitle));
			progressDialog.setMessage(getContext().getString(StringRes.snapshotProgressMessage));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
	}

	/**
	 * The loader is created and run on the handler's thread. Its result returns through
	 * onLoadFinished, because this element is registered as its listener.
	 */
	public void postSnapshotAction(final GenericAction action) {
		// Run on UI thread, asynchronously
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				LEDrawActionsLoader loader = new LEDrawActionsLoader(DrawLayoutElement2.this, action);
				loader.setListener(DrawLayoutElement2.this);
				loader.execute();
			}
		};
		handler.post(task);
	}

	@Override
	public void onItemClick2(View view, GenericAction action) {
		postSnapshotAction(action);
	}

	/**
	 * With an overlay, the tap point must fall inside it, and the fill runs in the background with
	 * a full invalidate afterward. Without an overlay, the whole backbuffer is filled with the
	 * current color.
	 */
	public void handleTap(Constants.Point2 relative) {
		mapTouchToBitmap(relative);
		if (hasOverlay() && overlayBitmap.loaded()) {
			if (touchPoint.x < 0 || touchPoint.x > overlayBitmap.get().getWidth()) {
				return;
			}
			if (touchPoint.y < 0 || touchPoint.y > overlayBitmap.get().getHeight()) {
				return;
			}
		}

		// Process draw if we have an overlay
		if (hasOverlay()) {
			// floodFill reads mask, so the overlay must have been processed by buildOverlayMask
			// before a tap.
			if (overlayBitmap.loaded() && drawBitmap != null) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						floodFill(drawBitmap, color, (int) touchPoint.x, (int) touchPoint.y);
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						invalidateRegion(null);
					}
				}.execute();
			}
		} else if (drawBitmap != null) {
			drawBitmap.eraseColor(color);
			invalidateRegion(null);
		}
	}

	public LEDrawDescription.Tool getTool() {
		return tool;
	}

	/**
	 * Replaces only the tip image. The brush's color, flow and size stay as they are.
	 */
	public void setBrushResource(int res) {
		// We keep the same color, flow, size, etc. only override bitmap
		if (brushBitmap != null) {
			brushBitmap.destroy();
		}
		brushBitmap = new BitmapWrapper(getContext(), res, this);
		brushBitmap.load();
	}

	/**
	 * Returns false when there is no backbuffer. Otherwise it returns whether applyBrushScale
	 * could size the tip. A touch outside the overlay leaves brushMatrix at its previous
	 * placement.
	 */
	public boolean handleTouchDown(Constants.Point2 relative) {
		if (drawCanvas == null) {
			return false;
		}

		boolean doubleSized = false;
		mapTouchToBitmap(relative);
		// The overlay bounds check uses y > 0, so a touch on row 0 is treated as outside.
		if (!hasOverlay() ||
				(overlayBitmap.loaded() && touchPoint.x >= 0 && touchPoint.x < overlayBitmap.get().getWidth() &&
						touchPoint.y > 0 && touchPoint.y < overlayBitmap.get().getHeight())) {
			doubleSized = applyBrushScale();
			brushMatrix.postTranslate((float) touchPoint.x, (float) touchPoint.y);
		}

		if (brush.isTiltSensitive() && overlayBitmap != null) {
			// The eraser mask is rebuilt only for a touch inside the backbuffer, when there is none
			// yet or the touch lands on a pixel outside the current filled region (alpha 0). A new
			// stroke in the same region keeps the existing mask.
			if (touchPoint.x >= 0 && touchPoint.y >= 0 && touchPoint.x < drawBitmap.getWidth() && touchPoint.y < drawBitmap.getHeight() &&
					(eraserBitmap == null || Color.alpha(eraserBitmap.getPixel((int) touchPoint.x, (int) touchPoint.y)) == 0)) {
				// Draw eraser layer when the touch starts outside of the current one
				floodEraserAt((int) touchPoint.x, (int) touchPoint.y);
			}
		}

		return doubleSized;
	}

	/**
	 * applyBrushScale resets brushMatrix, so the translation below places a single dab at the
	 * absolute touch position.
	 */
	public void handleTouchMove(Constants.Point2 relative) {
		if (drawCanvas == null) {
			return;
		}
		mapTouchToBitmap(relative);
		applyBrushScale();
		brushMatrix.postTranslate((float) touchPoint.x, (float) touchPoint.y);

		drawBrushStroke(drawCanvas, (int) touchPoint.x, (int) touchPoint.y, false);
		invalidateRegion(dirtyRect);
	}

	/**
	 * Unlike handleTouchMove, this keeps brushMatrix, so the stroke is interpolated from the last
	 * dab to the new point.
	 */
	public void drawStrokeTo(Constants.Point2 relative) {
		if (drawCanvas == null) {
			return;
		}
		mapTouchToBitmap(relative);
		drawBrushStroke(drawCanvas, (int) touchPoint.x, (int) touchPoint.y, true);
		invalidateRegion(dirtyRect);
	}

	/**
	 * A decoded overlay, persisted or saved bitmap releases the matching gate. A decoded brush tip
	 * recomputes the brush scale.
	 */
	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
		if (wrapper == overlayBitmap) {
			overlayLock.unlock();
		} else if (wrapper == persistedBitmap) {
			persistedLock.unlock();
		} else if (wrapper == savedBitmap) {
			savedLock.unlock();
		} else if (wrapper == brushBitmap) {
			applyBrushScale();
		}
	}

	/**
	 * For BitmapUnloadedException the gate stays held, and the worker keeps waiting until
	 * stopWorkerThread. Any other failure releases the gate, so the worker proceeds without that
	 * layer.
	 */
	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {
		if (wrapper == overlayBitmap) {
			if (!(e instanceof BitmapWrapper.BitmapUnloadedException)) {
				Log.d("LEDraw", "Unable to load overlay!");
				overlayLock.unlock();
			}

			// No overlay, reset overlay view's image
			overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));

			recycleBitmaps();
		} else if (wrapper == persistedBitmap) {
			if (!(e instanceof BitmapWrapper.BitmapUnloadedException)) {
				Log.d("LEDraw", "Unable to load persistence!");
				persistedLock.unlock();
			}
		} else if (wrapper == savedBitmap) {
			if (!(e instanceof BitmapWrapper.BitmapUnloadedException)) {
				Log.d("LEDraw", "Unable to load persistence!");
				savedLock.unlock();
			}
		} else if (wrapper == brushBitmap) {
			if (!(e instanceof BitmapWrapper.BitmapUnloadedException)) {
				Log.d("LEDraw", "Unable to load brush!");
			}
		}
	}

	/**
	 * Updates the tint filter, which is then used by every later dab.
	 */
	public void setColor(int c) {
		color = c;
		brushPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	}

	/**
	 * length must be positive. For example, with length 3, i = -1 gives 2 and i = 4 gives 1.
	 */
	private int wrapIndex(int i, int length) {
		return ((i % length) + length) % length;
	}

	/**
	 * Simple lock implementation using an atomic boolean, supports interrupting waiting threads.
	 */
	public static class AtomicLock implements Lock {

		/**
		 * Atomic boolean which holds the thread state (locked or unlocked)
		 */
		AtomicBoolean state;

		/**
		 * Init a new lock with default value
		 *
		 * @param defaultValue Default lock value (true: lock is hold, false: lock is free)
		 */
		public AtomicLock(boolean defaultValue) {
			// The lock is not reentrant and does not track an owner, so any thread may unlock it.
			// This lets bitmap callbacks and animation ends release gates that other threads hold.
			state = new AtomicBoolean(defaultValue);
		}

		/**
		 * Release lock
		 */
		@Override
		public void unlock() {
			// The state is cleared before notifyAll, so a woken waiter sees the lock as free.
			state.set(false);
			synchronized (state) {
				state.notifyAll();
			}
		}

		/**
		 * Acquire lock, blocking until the lock is released if it's currently held.
		 */
		@Override
		public void lock() {
			// Loops until the lock is free and ignores interrupts while waiting.
			while (state.get()) {
				try {
					synchronized (state) {
						if (state.get()) {
							state.wait();
						}
					}
				} catch (InterruptedException e) {
					Log.d("LEDraw",
							"Trying to interrupt a lock(), use lockInteruptibly() instead, continuing to wait..");
				}
			}
			state.set(true);
		}

		@Override
		public void lockInterruptibly() throws InterruptedException {
			// Waits at most once. After a notify, or immediately when the lock is free, it marks
			// the lock held without checking the state again.
			if (state.get()) {
				synchronized (state) {
					if (state.get()) {
						state.wait(); // Throws InterruptedException if wait is interrupted
					}
				}
			}
			state.set(true);
		}

		@Override
		public boolean tryLock() {
			// Returns false when the lock is held. Otherwise it marks the lock held and returns
			// true.
			if (state.get()) {
				return false;
			}
			state.set(true);
			return true;
		}

		@Override
		public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
			// Waits once for up to the given time, then returns false if the lock is still held.
			if (state.get()) {
				synchronized (state) {
					state.wait(unit.toMillis(time));
				}
				if (state.get()) {
					return false; // Timed out
				}
			}
			state.set(true);
			return true;
		}

		@Override
		public Condition newCondition() {
			// Conditions are not supported by this lock.
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// The end of the fade-out hides the page and releases drawLock, which lets changePage's
		// worker start loading the next page.
		if (animation == fadeOutAnimation) {
			// Transition complete, hide the whole page
			container.setVisibility(View.INVISIBLE);
			drawLock.unlock();
		} else if (animation == fadeInAnimation) {
			// Resetting both animations makes hasStarted false again, so changePage accepts the
			// next request. Releasing renderLock marks the render as finished.
			container.clearAnimation();
			fadeInAnimation.reset();
			fadeInAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
			fadeOutAnimation.reset();
			fadeOutAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
			renderLock.unlock();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		// The container may have been made invisible by a fade-out or by loadOverlayAsync, so it
		// must be visible for the fade-in to show.
		if (animation == fadeInAnimation) {
			container.setVisibility(View.VISIBLE);
		}
	}

}
