/*
 * Carries a GradientOverlayDraweeView's overlay alpha across a shared-element transition. When a
 * snapshot is captured, the superclass parcel is wrapped in a Bundle together with the view's
 * alpha, and when the snapshot view is rebuilt, that alpha is stored as the view's tag. At
 * transition start, each target GradientOverlayDraweeView paired with a tagged snapshot takes the
 * snapshot's alpha, and its previous alpha is saved by position in overlayAlphas. At transition
 * end the saved values are put back, so onSharedElementStart must run before onSharedElementEnd
 * for the restore to happen.
 */
package app.kiosk.sharedelement;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OverlayAlphaSharedElementCallback extends SharedElementCallback
{
    /**
     * Holds one entry per element and snapshot pair, in list order: either the element's alpha
     * from before start, or null where nothing was changed.
     */
    private List<Integer> overlayAlphas = new ArrayList<Integer>();
    
    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
        Parcelable parcel = super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
        
        if (sharedElement instanceof GradientOverlayDraweeView) {
            Bundle savedState = new Bundle();
            // These two keys must match the ones onCreateSnapshotView reads.
            savedState.putParcelable("sharedElement:snapshot:superparcel", parcel);
            savedState.putInt("sharedElement:snapshot:overlayalpha", ((GradientOverlayDraweeView) sharedElement).getOverlayAlpha());
            parcel = savedState;
        }
        return parcel;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        // A snapshot that this class did not wrap is rebuilt by the superclass unchanged.
        if (!(snapshot instanceof Bundle)) {
            return super.onCreateSnapshotView(context, snapshot);
        }

        Bundle snapshotBundle = (Bundle) snapshot;
        Parcelable superParcel = snapshotBundle.getParcelable("sharedElement:snapshot:superparcel");
        if (superParcel == null) {
            return super.onCreateSnapshotView(context, snapshot);
        }

        View snapshotView = super.onCreateSnapshotView(context, superParcel);
        // -1 is the default returned when no alpha was stored, and in that case the tag is left
        // unset.
        int overlayAlpha = snapshotBundle.getInt("sharedElement:snapshot:overlayalpha", -1);
        if (overlayAlpha != -1) {
            snapshotView.setTag(overlayAlpha);
        }

        return snapshotView;
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, final List<View> sharedElements, List<View> sharedElementSnapshots)
    {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        if (sharedElementNames == null || sharedElements == null || sharedElementSnapshots == null) return;

        Iterator<View> itElements = sharedElements.iterator();
        Iterator<Integer> itOverlayAlphas = overlayAlphas.iterator();        
        // Pairing stops at the shorter list, and a null entry leaves its element untouched.
        while (itElements.hasNext() && itOverlayAlphas.hasNext())
        {
            View associatedElement = itElements.next();
            Integer overlayAlpha = itOverlayAlphas.next();
            if (associatedElement instanceof GradientOverlayDraweeView && overlayAlpha != null) {
                ((GradientOverlayDraweeView)associatedElement).setOverlayAlpha(overlayAlpha);
            }
        }
    }

    /**
     * applies the overlay alpha stored in each snapshot to its shared element,
     * remembering the element's previous overlay alpha
     */
    @Override
    public void onSharedElementStart(List<String> sharedElementNames, final List<View> sharedElements, List<View> sharedElementSnapshots)
    {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
        // The list is cleared before the null check, so a call with null lists leaves nothing for
        // onSharedElementEnd to restore.
        overlayAlphas.clear();
        
        if (sharedElementNames == null || sharedElements == null || sharedElementSnapshots == null) return;

        Iterator<View> itElements = sharedElements.iterator();
        Iterator<View> itSElements = sharedElementSnapshots.iterator();        
        while (itElements.hasNext() && itSElements.hasNext())
        {
            View associatedElement = itElements.next();
            View snapshotElement = itSElements.next();
            boolean done = false;
            if (snapshotElement != null) {
                Object overlayAlpha = snapshotElement.getTag();
                if (overlayAlpha != null && overlayAlpha instanceof Integer) {
                    if (associatedElement instanceof GradientOverlayDraweeView) {
                        GradientOverlayDraweeView gradientOverlayDraweeView = (GradientOverlayDraweeView)associatedElement;
                        overlayAlphas.add(gradientOverlayDraweeView.getOverlayAlpha());
                        gradientOverlayDraweeView.setOverlayAlpha((Integer)overlayAlpha);
                        done = true;
                    }
                }
            }
            // The null keeps positions aligned. For example, with a plain view first and a
            // GradientOverlayDraweeView second, the list becomes [null, the second view's old
            // alpha].
            if (!done) {
                overlayAlphas.add(null);
            }
        }
    }
}
