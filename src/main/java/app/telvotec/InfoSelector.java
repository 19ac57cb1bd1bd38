/*
 * Picks the variant in a collection that best fits the current device by scoring each candidate
 * with TelvoTec.matchScore. The device metrics it scores against are cached in static fields that
 * every instance shares. A single candidate is taken without scoring. In every case the winner is
 * dropped if its type differs from the requested source type.
 */
package app.telvotec;

import android.content.Context;
import android.graphics.Point;

import app.account.ServerApi;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenSize;
import com.ralvavan.utils.DeviceUtils;

import java.util.Collection;

public class InfoSelector<Info extends TelvoTec> {

    /**
     * A value of -1 or null marks a metric not yet computed, and initDeviceMetrics fills each one
     * once per process.
     */
    protected static float diagonalInches = -1;
    protected static float aspectRatio = -1;
    protected static Point displaySize = null;
    protected static int smallestScreenDp = -1;
    protected static int smallestWidthCategory = -1;


    public Info select(Context context, Collection<Info> collection,
                       SourceInfo.SourceType sourceType,
                       SourceInfo.FormatType formatType) {
        Info itemFound = null;
        if (collection.isEmpty())
            return null;
        else if (collection.size() == 1) {
            itemFound = collection.iterator().next();
        } else {
            initDeviceMetrics(context);

            String densityQualifier = ServerApi.getDensityQualifier(context);
            // Any density qualifier other than hdpi, mdpi or ldpi maps to XHDPI.
            ScreenDensity density = ScreenDensity.XHDPI;
            if (densityQualifier.contentEquals("hdpi"))
                density = ScreenDensity.HDPI;
            else if (densityQualifier.contentEquals("mdpi"))
                density = ScreenDensity.MDPI;
            else if (densityQualifier.contentEquals("ldpi"))
                density = ScreenDensity.LDPI;

            String screenSize = ServerApi.getScreenSizeQualifier(context);
            // Any size qualifier not listed below maps to XXLARGE.
            ScreenSize size = ScreenSize.XXLARGE;
            if(screenSize.contentEquals("xlarge"))
                size= ScreenSize.XLARGE;
            else if (screenSize.contentEquals("large"))
                size = ScreenSize.LARGE;
            else if (screenSize.contentEquals("normal"))
                size = ScreenSize.NORMAL;
            else if (screenSize.contentEquals("small"))
                size = ScreenSize.SMALL;

            // Starting at 0 with a strict greater-than keeps the first of tied candidates and
            // never picks a candidate scoring 0 or less, which leaves itemFound null.
            int matchScore = 0;
            for (Info telvoTec : collection) {
                // No source kind is passed, so only matchScore's MULTI_PART bonus can apply.
                int currentMatchScore = telvoTec.matchScore(sourceType, formatType, smallestWidthCategory, diagonalInches, aspectRatio, size, density, null);
                if (currentMatchScore > matchScore) {
                    itemFound = telvoTec;
                    matchScore = currentMatchScore;
                }
            }
        }

        if (itemFound == null)
            return null;
        else if (itemFound.getType() != sourceType)
            return null;

        return itemFound;
    }

    protected void initDeviceMetrics(Context context) {
        if (diagonalInches == -1) {
            diagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
        }

        if (aspectRatio == -1) {
            Point size = DeviceUtils.getDisplaySize(context);
            if (size.x > 0 && size.y > 0) {
                // The long side is divided by the short side, so the ratio is at least 1;
                // 1920x1080 gives about 1.78. A non-positive size leaves -1, and the next call
                // tries again.
                aspectRatio = size.x > size.y ? size.x / (float) size.y : size.y / (float) size.x;
            }
        }

        if (displaySize == null) {
            displaySize = DeviceUtils.getDisplaySize(context);
        }

        if (smallestScreenDp == -1) {
            smallestScreenDp = DeviceUtils.getSmallestScreenWithDP(context);
        }

        // The category depends on smallestScreenDp, so it waits until that value is known.
        if (smallestWidthCategory == -1 && smallestScreenDp != -1) {
            smallestWidthCategory = DeviceUtils.getSmallestWidthCategory(smallestScreenDp);
        }
    }


}
