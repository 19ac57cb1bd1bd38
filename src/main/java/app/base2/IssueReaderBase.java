/*
 * Declares a final subclass of app.base.Base that adds no members.
 */
package app.base2;

public final class IssueReaderBase extends app.base.Base {}
