/*
 * Turns layout element descriptions into the matching view objects for a reader page. A static
 * map, keyed by the exact runtime class of a description, holds one anonymous factory per
 * supported description type, and each factory builds a fresh element from a Context.
 * createElement looks up the factory, falls back to an EmptyLayoutElement when no factory applies,
 * and then gives the description to whichever element was built. registerFactories fills the map
 * lazily and clearFactories drops it. createElement re-registers on every call, so a cleared map
 * is rebuilt before the next lookup.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.util.Log;

import app.layout.BackgroundElement;
import app.layout.actions.ActionLayoutElement;
import app.layout.shapes.ImageLayoutElement;
import app.layout.shapes.PolygonLayoutElement;
import app.layout.trigger.TriggerLayoutElement;
import app.layout.webview.WebViewElement;
import app.map.MapLayoutElement;
import app.map.model.MapElementDescription;
import app.quiz.dragdrop.DragNDropElement;
import app.karaoke.KaraokeLayoutElement;
import app.karaoke.KaraokeSubLayoutElement;
import app.reader.animation.AnimatedLayoutElementView;
import cyvirix.CyviRixLayout;
import app.reader.layout.OrderedLayoutElement;
import pages.CloneableLayoutElement;
import pages.PageAppearsElement;
import app.reader.quiz.QuizLayoutElement;
import app.reader.quiz.QuizActivityLayoutElement;
import app.action.ActionLayoutView;
import app.parallax.TiltMazeElement;
import app.sequence.ActionSequenceLayout;
import calmelin.StyledLayoutElement;
import calmelin.StyledDescription;
import calmelin.WordDefinition;
import reel.video.ReelVideoView;
import touch.ButtonLayoutElement;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement;
import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement2;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.ImageComparatorElement;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPreviewLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfTileLayoutElement;
import com.ralvavan.dp.reader.layoutelements.slice.SliceElement;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.specific.BlotElement;
import com.ralvavan.dp.reader.layoutelements.specific.BlotSublayoutElement;
import com.ralvavan.dp.reader.layoutelements.specific.TextImageElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.ResizableWebView;
import com.ralvavan.dp.reader.layoutelements.webview.WebLayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.CloneableLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.BubbleDescription;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.CarouselDescription;
import com.ralvavan.dp.reader.model.layoutelements.ColorChannelDescription;
import com.ralvavan.dp.reader.model.layoutelements.DiffCountDescription;
import com.ralvavan.dp.reader.model.layoutelements.DragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.KeyedActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionCompositionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEGradientDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparisonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEModelReferenceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESlideshowDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETriggersDescription;
import com.ralvavan.dp.reader.model.layoutelements.MediaDescription;
import com.ralvavan.dp.reader.model.layoutelements.PageAppearsDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.PdfPreviewDescription;
import com.ralvavan.dp.reader.model.layoutelements.PhysicsWorldDescription;
import com.ralvavan.dp.reader.model.layoutelements.PolygonDescription;
import com.ralvavan.dp.reader.model.layoutelements.QuizActivityDescription;
import com.ralvavan.dp.reader.model.layoutelements.RootLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.TextContentDescription;
import com.ralvavan.dp.reader.model.layoutelements.VideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription;

import java.util.HashMap;
import java.util.Map;

public class LayoutElementFactory2 {

	/**
	 * Shared by all callers and built at most once until clearFactories sets it to null. The
	 * values hold no state, so one factory per description class serves every createElement call,
	 * while each call still yields a new element.
	 */
	private static Map<Class<? extends LayoutElementDescription>, LayoutElementFactory> elementFactories;

	static {
		// Fills the map as soon as the class loads, so any later call to registerFactories finds
		// it already built and does nothing.
		registerFactories();
	}

	/**
	 * Returns a new element with layoutElement already attached as its description, or null when
	 * the chosen factory throws. The caller must pass a non-null description, because its methods
	 * are called before any check.
	 */
	public static LayoutElement<? extends LayoutElementDescription> createElement(LayoutElementDescription layoutElement, Context context) {

		// Needed because clearFactories sets the map to null; without this call the lookup below
		// would fail after a clear. When the map already exists, this is only a null check.
		registerFactories();

		LayoutElement<? extends LayoutElementDescription> createdElement = null;

		// The lookup uses getClass(), so only an exact class match counts: a subclass of a
		// registered description gets no factory unless it has its own entry. A description whose
		// isVersionManaged() is false skips the map altogether and takes the empty-element branch,
		// even if its class is registered.
		LayoutElementFactory factory = layoutElement.isVersionManaged() ? elementFactories.get(layoutElement.getClass()) : null;
		if (factory != null) {
			try {
				// The factory receives only the Context; the description is attached afterwards,
				// below.
				createdElement = factory.createLayoutElement(context);
			} catch (Exception e) {
				// A failing constructor is logged with the description's class name and the stack
				// trace. The method then returns null without attaching the description, so
				// callers must handle a null result.
				Log.e("LayoutElementFactory",
						"Can't create element for class : " + layoutElement.getClass().getName());
				e.printStackTrace();
				return null;
			}
		} else {
			// Unknown descriptions and those that are not version-managed still get a placeholder
			// element, so this branch always hands the caller an object.
			createdElement = new EmptyLayoutElement(context);
		}

		// Done here rather than in each factory, so every element, including the empty
		// placeholder, receives its description after construction, and factories only need the
		// Context.
		createdElement.setLayoutElementDescription(layoutElement);

		return createdElement;

	}

	/**
	 * The whole body is skipped while elementFactories is non-null, so entries are added only on
	 * the first call after class load or after clearFactories. Adding a type means adding one more
	 * put here, keyed by its description class. A second put for the same class would silently
	 * replace the first.
	 */
	public static void registerFactories() {
		if (elementFactories == null) {
			elementFactories = new HashMap<Class<? extends LayoutElementDescription>, LayoutElementFactory>();

			// Each entry returns a new instance per call, so two descriptions of the same type
			// never share a view.
			elementFactories.put(LEGradientDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new BackgroundElement(context);
				}
			});

			elementFactories.put(LEImageDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new LEImage(context);
				}
			});

			elementFactories.put(LESlideshowDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ImagesCollectionElement(context);
				}
			});

			// PDF descriptions build tile elements, while PdfPreviewDescription, registered
			// further down, builds the preview element instead.
			elementFactories.put(LEPDFDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new PdfTileLayoutElement(context);
				}
			});

			elementFactories.put(CloneableLayoutDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new CloneableLayoutElement(context);
				}
			});

			elementFactories.put(WebDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new WebLayoutElement(context);
				}
			});

			// Root layout descriptions build ResizableWebView, while WebDescription above builds
			// WebLayoutElement; the two keys must stay separate.
			elementFactories.put(RootLayoutDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ResizableWebView(context);
				}
			});

			elementFactories.put(LEActionCompositionDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ActionLayoutView(context);
				}
			});

			elementFactories.put(TextContentDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new WebViewElement(context);
				}
			});

			// Video and media descriptions are separate keys with different elements. Because the
			// lookup matches exact classes, a VideoDescription never reaches the
			// SoundLayoutElement entry below.
			elementFactories.put(VideoDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ReelVideoView(context);
				}
			});

			elementFactories.put(MediaDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new SoundLayoutElement(context);
				}
			});

			elementFactories.put(CarouselDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new AnimatedLayoutElementView(context);
				}
			});

			elementFactories.put(PagedLayoutDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new SubLayoutElement(context);
				}
			});

			// Karaoke descriptions build the sub-layout variant, while the highlights entry that
			// follows builds KaraokeLayoutElement.
			elementFactories.put(LEKaraokeDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new KaraokeSubLayoutElement(context);
				}
			});

			elementFactories.put(LEHighlightsDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new KaraokeLayoutElement(context);
				}
			});
			elementFactories.put(LEMarkerDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new OrderedLayoutElement(context);
				}
			});

			elementFactories.put(ButtonDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ButtonLayoutElement(context);
				}
			});

			elementFactories.put(MapElementDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new MapLayoutElement(context);
				}
			});

			elementFactories.put(LEImageComparisonDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ImageComparatorElement(context);
				}
			});

			elementFactories.put(PhysicsWorldDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new TiltMazeElement(context);
				}
			});

			elementFactories.put(KeyedActionDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ActionLayoutElement(context);
				}
			});

			elementFactories.put(LETriggersDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new TriggerLayoutElement(context);
				}
			});

			elementFactories.put(PdfPreviewDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new PdfPreviewLayoutElement(context);
				}
			});

			// Color channel descriptions use DrawLayoutElement and draw descriptions use
			// DrawLayoutElement2; keep this pair distinct when editing.
			elementFactories.put(ColorChannelDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new DrawLayoutElement(context);
				}
			});

			elementFactories.put(LEDrawDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new DrawLayoutElement2(context);
				}
			});

			elementFactories.put(PageAppearsDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new PageAppearsElement(context);
				}
			});

			elementFactories.put(LEQuizElementDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new QuizLayoutElement(context);
				}
			});

			elementFactories.put(QuizActivityDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new QuizActivityLayoutElement(context);
				}
			});

			elementFactories.put(DragDropDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new DragNDropElement(context);
				}
			});

			elementFactories.put(LESliceDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new SliceElement(context);
				}
			});

			elementFactories.put(LEModelReferenceDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ActionSequenceLayout(context);
				}
			});

			elementFactories.put(DiffCountDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new CyviRixLayout(context);
				}
			});

			// The StyledDescription and StyledLayoutElement keys map to BlotElement and
			// BlotSublayoutElement respectively.
			elementFactories.put(StyledDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new BlotElement(context);
				}
			});

			elementFactories.put(StyledLayoutElement.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new BlotSublayoutElement(context);
				}
			});

			elementFactories.put(WordDefinition.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new TextImageElement(context);
				}
			});
			elementFactories.put(BubbleDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new ImageLayoutElement(context);
				}
			});
			elementFactories.put(PolygonDescription.class, new LayoutElementFactory() {

				@Override
				public LayoutElement<?> createLayoutElement(Context context) {
					return new PolygonLayoutElement(context);
				}
			});
		}
	}
	
	/**
	 * Empties the map and sets it to null, so the next createElement or registerFactories call
	 * rebuilds every entry with new factory objects. Calling this again while the map is already
	 * null does nothing.
	 */
	public static void clearFactories(){
		if (elementFactories != null) {
			elementFactories.clear();
			elementFactories = null;
		}
	}
}
