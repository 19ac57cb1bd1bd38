/*
 * Two link target values, with no data or behaviour of their own.
 */
package app.content;

public enum  LinkTarget
{
    _self,
    _blank
}
