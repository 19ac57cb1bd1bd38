/*
 * Callback contract for handing an updated issue list to an implementer.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import jp.co.valvilio.magazine.model.Issue

interface NotifyIssuesData {
    fun updateData(issuesList: List<Issue>)
}
