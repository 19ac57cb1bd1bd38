/*
 * Zooms to the reading zone under a tapped point and, when the same zone is tapped again, animates
 * back out to the whole page. Only showContainer does work; the stepping, playback and zoom-step
 * overrides do nothing or return fixed values.
 */
package app.layout4;

import android.util.Log;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

public class SmartZoomingNavigator extends PageNavigator {

    public SmartZoomingNavigator()
    {
        reset2();
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void startReading() {
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public boolean isAtStart() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean resume() {
        return true;
    }

    @Override
    public void showContainer(LayoutContainer container, Object... extras) {
        super.showContainer(container, extras);
        // The tapped point must come as extras[0]; otherwise only a log line is written.
        if (extras.length >= 1
        && extras[0] instanceof Constants.Point2) {
            initAnimator();
            Constants.Point2 point = (Constants.Point2)extras[0];
            ReadingMotion rmotion = null;
            ReadingZone uidrawable = null;
            // The container is re-initialised before the first zone or after a zoom-out cleared
            // the last zone's bounds.
            if (getLastZone() == null || getLastZone().getBounds() == null)
                initForContainer(container);
            // The hit element's motion becomes current, and findPageAt reloads that motion's zones
            // to find the zone.
            rmotion = container.getHitElement(point);
            setReadingMotion(rmotion);
            uidrawable = findPageAt(point, getCurrentMotion());
            setCurrentZone(uidrawable);
            double floflag = 0;
            double floflag2 = 0;
            // Origins are truncated to four decimals so tiny float differences still match:
            // 12.34567 becomes 12.3456.
            floflag = Math.floor(getCurrentPage2().getBounds().origin.x * 10000) / 10000;
            floflag2 = Math.floor(getCurrentPage2().getBounds().origin.y * 10000) / 10000;
            Constants.Rect bounds = null;
            bounds = getLastZone().getBounds();
            double floflag3 = 0;
            double floflag4 = 0;
            if (bounds != null) {
                floflag3 = Math.floor(getLastZone().getBounds().origin.x * 10000) / 10000;
                floflag4 = Math.floor(getLastZone().getBounds().origin.y * 10000) / 10000;
            }
            // Tapping the zone already shown zooms back out to the whole page
            if (floflag == floflag3 && floflag2 == floflag4) {
                navigationManager.setZoomedOut(true);
                if (getReaderView() != null) {
                    Constants.Rect r = getReaderView().getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
                    getReaderView().animateToRectDefault(r, 1);
                }
                uidrawable = getLastZone();
                // Clearing the bounds makes the next tap take the initForContainer path first.
                uidrawable.setBounds(null);
            } else {
                // The shown motion and zone are remembered so a second tap on the same zone is
                // recognised.
                setBackupMotion(getCurrentMotion());
                setLastZone(getCurrentPage2());
                navigateToZone(getCurrentPage2());
            }
        } else {
            Log.d("SmartZoomingNavigator", "start : Invalid extras.");
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void reset() {
        reset2();
    }
}
