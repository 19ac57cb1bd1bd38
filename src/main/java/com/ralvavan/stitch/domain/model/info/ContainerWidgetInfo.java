/*
 * Base for widgets that hold child widget descriptions. Both constructors force the render mode to
 * Container, replacing any "render" value the superclass read from the map. The child list is not
 * read from the map and stays null until setWidgetInfos is called.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class ContainerWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    protected List<WidgetInfo> _widgetInfos;

    public ContainerWidgetInfo() {
        super();
        _render = WidgetRender.Container;
    }

    public ContainerWidgetInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        _render = WidgetRender.Container;
    }

    public List<WidgetInfo> getWidgetInfos() {
        return _widgetInfos;
    }

    public void setWidgetInfos(List<WidgetInfo> widgetInfos) {
        this._widgetInfos = widgetInfos;
    }

}
