/*
 * Tracks whether a document's resources are available and how far their loading has progressed.
 * Each setter fires a property change synchronously, and only when the value actually changes.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeSupport;

/**
 * Model class notifying changes of resource availability and resource progress.
 */
public class ResourceStatus extends Status
{

    private int _resourceProgress;
    private boolean _resourcesAvailable;

    public enum ResourceProperty
    {
        RESOURCESAVAILABLE("resoucesAvailable"), RESOURCESPROGRESS("resourcesProgress");

        private final String _text;

        private ResourceProperty(String text)
        {
            _text = text;
        }

        @Override
        public String toString()
        {
            return _text;
        }
    }

    public ResourceStatus(AVEDocument document)
    {
        // Listeners see the document passed in here as the event source, not this status object.
        _changeSupport = new PropertyChangeSupport(document);
    }

    public void setResourcesAvailable(boolean res)
    {
        boolean oldRes = _resourcesAvailable;
        _resourcesAvailable = res;

        if (oldRes != res)
        {
            _changeSupport.firePropertyChange(ResourceProperty.RESOURCESAVAILABLE.toString(), oldRes, _resourcesAvailable);
        }
    }

    private static final long serialVersionUID = -7132563103092056585L;

    public void setResourceProgress(int progress)
    {
        int oldvalue = _resourceProgress;
        _resourceProgress = progress;
        // Progress is stored as any int, with no range check; repeating the same value fires
        // nothing.
        if (oldvalue != progress)
        {
            _changeSupport.firePropertyChange(ResourceProperty.RESOURCESPROGRESS.toString(), oldvalue, _resourceProgress);
        }
    }

    public boolean isResourcesAvailable()
    {
        return _resourcesAvailable;
    }

}
