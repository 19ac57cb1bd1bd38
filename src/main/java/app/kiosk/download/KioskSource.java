/*
 * Extends a Source record with download and reading state: progress for the first part and for the
 * whole download, plus started, downloading, extracting, downloaded, cancelling, deleting and
 * readable flags. Both constructors clear that state through resetState. Java serialization
 * carries it through the custom writeObject and readObject pair. The setters only store values,
 * and most getters only return them. The exceptions are isPurchased, which is fixed, and
 * isReadable, which also consults KioskKitController.streamable.
 */
package app.kiosk.download;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.zave.ZavePart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class KioskSource extends Source
{   
    /** SUID */
    private static final long serialVersionUID = -3401889561734501151L;

    /**
     * Progress values are stored exactly as given; no setter clamps them to a range.
     */
    private int _globalDownloadProgress;
    private int _firstPartDownloadProgress;
    private boolean _isDownloaded;
    private boolean _isReadable;
    private boolean _isExtracting;
    private boolean _isDeleting;
    private boolean _isDownloadCancelling;    
    private boolean _isDownloadStarted;
    private boolean _isDownloading;
    
    public KioskSource()
    {
        resetState();
    }

    public KioskSource(final Source sourceKiosk)
    {
        super(sourceKiosk);
        // resetState runs after the Source copy, so the new object starts with every download flag
        // false and both progress values 0, whatever the argument held.
        resetState();
    }

    private void resetState()
    {
        _isDownloadStarted = false;
        _isDownloading = false;
        _isDownloadCancelling = false;
        _isDeleting = false;
        _isExtracting = false;
        _isReadable = false;
        _isDownloaded = false;
        _firstPartDownloadProgress = 0;
        _globalDownloadProgress = 0;
    }

    private void readObject(final ObjectInputStream stream) throws ClassNotFoundException, IOException
    {
        stream.defaultReadObject();

        // These reads must keep the order and types of the writes in writeObject: six booleans,
        // two ints, then the readable boolean. Any mismatch puts values into the wrong fields or
        // makes the read fail.
        _isDownloadStarted = stream.readBoolean();
        _isDownloading = stream.readBoolean();
        _isExtracting = stream.readBoolean();
        _isDownloaded = stream.readBoolean();
        _isDownloadCancelling = stream.readBoolean();
        _isDeleting = stream.readBoolean();
        _firstPartDownloadProgress = stream.readInt();
        _globalDownloadProgress = stream.readInt();
        _isReadable = stream.readBoolean();
    }

    private void writeObject(final ObjectOutputStream stream) throws IOException
    {
        stream.defaultWriteObject();

        // These values are written after defaultWriteObject, so readObject must call
        // defaultReadObject before reading them back.
        stream.writeBoolean(_isDownloadStarted);
        stream.writeBoolean(_isDownloading);
        stream.writeBoolean(_isExtracting);
        stream.writeBoolean(_isDownloaded);        
        stream.writeBoolean(_isDownloadCancelling);        
        stream.writeBoolean(_isDeleting);
        stream.writeInt(_firstPartDownloadProgress);
        stream.writeInt(_globalDownloadProgress);
        stream.writeBoolean(_isReadable);
    }

    @Override
    public String toString()
    {
        // Only inherited Source fields are printed, so none of the download state appears; parts
        // shows its size or the word null.
        final StringBuilder sb = new StringBuilder()
                .append("{SourceKiosk - id:").append(_id)
                .append(" version:").append(_version)
                .append(" url:").append(_url)
                .append(" type:").append(_type)
                .append(" kind:").append(_kind)
                .append(" parts:").append(_parts != null ? _parts != null ? _parts.size() : "null" : "null")
                .append("}");
        return sb.toString();
    }

    public int getFirstPartDownloadProgress()
    {
        return _firstPartDownloadProgress;
    }

    public int getGlobalDownloadProgress()
    {
        return _globalDownloadProgress;
    }

    public boolean isDownloadStarted()
    {
        return _isDownloadStarted;
    }

    public boolean isDownloaded()
    {
        return _isDownloaded;
    }

    public boolean isDownloading()
    {
        return _isDownloading;
    }

    /**
     * Whether this source was bought on its own. No source record carries a purchase flag, so it is
     * false: an issue is owned through its kiosk (IssueKiosk.isAcquired).
     */
    public boolean isPurchased()
    {
        return false;
    }

    /**
     * @return the _isReadable flag, or true when KioskKitController.streamable is set
     */
    public boolean isReadable()
    {
        // Because of the OR, setReadable(false) cannot make this return false while KioskKitController.streamable is true.
        return _isReadable || KioskKitController.streamable;
    }

    public void setDeleting(final boolean isDeleting)
    {
        _isDeleting = isDeleting;
    }

    public void setDownloadCancelling(final boolean isDownloadCancelling)
    {
        _isDownloadCancelling = isDownloadCancelling;
    }

    public void setDownloadStarted(final boolean isDownloadStarted)
    {
        // Each setter changes a single flag and never adjusts the others. For example,
        // setDownloaded(true) leaves _isDownloading as it was.
        _isDownloadStarted = isDownloadStarted;
    }

    public void setDownloaded(final boolean isDownloaded)
    {
        _isDownloaded = isDownloaded;
    }

    public void setDownloading(final boolean isDownloading)
    {
        _isDownloading = isDownloading;
    }

    public void setFirstPartDownloadProgress(final int firstPartDownloadProgress)
    {
        _firstPartDownloadProgress = firstPartDownloadProgress;
    }

    public void setGlobalDownloadProgress(final int globalDownloadProgress)
    {
        _globalDownloadProgress = globalDownloadProgress;
    }

    public void setReadable(final boolean isReadable)
    {
        _isReadable = isReadable;
    }
}
