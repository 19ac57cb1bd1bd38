/*
 * Holds process-wide static state for issues: a class, a name, current and default theme ids (both
 * 0 until assigned), the current IssueInfo and the IssueTaskFactory. IssueInfo pairs a source type
 * with a format, and its constructor always replaces the CONTENT default with the given type.
 */
package app.issue;

import com.ralvavan.dp.connection.model.SourceInfo;

import kiosk.service.listener.IssueSyncListener;

public abstract class IssueState implements IssueSyncListener
{
    public static Class<?> clazz;
    public static String name;
    public static int themeId = 0;
    public static int defaultThemeId = 0;
    public static IssueInfo currentInfo;
    public static IssueTaskFactory taskFactory;

    public static class IssueInfo
    {
        SourceInfo.FormatType source;
        SourceInfo.SourceType type = SourceInfo.SourceType.CONTENT;
        public IssueInfo(SourceInfo.SourceType type, final SourceInfo.FormatType source) {
            super();
            SourceInfo.FormatType defaultFormat = SourceInfo.FormatType.UNKNOW;
            this.type = type;
            this.source = source;
        }
    }
}
