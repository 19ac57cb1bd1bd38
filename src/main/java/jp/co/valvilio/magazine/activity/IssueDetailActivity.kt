package jp.co.valvilio.magazine.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.ImageLoader

/**
 * Shows one issue (cover, name, description) with a button that opens it in the reader. The
 * reader launcher comes back here to retry a failed open once, and to restore the membership info
 * when the reader closes.
 */
class IssueDetailActivity : BaseToolbarActivity() {

    lateinit var currentIssue: Issue
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_detail)
        setupToolbar()
        currentIssue = intent.getSerializableExtra(EXTRA_ISSUE) as Issue

        setToolbarTitle(currentIssue.name ?: "", true)
        findViewById<TextView>(R.id.issue_detail_name)!!.text = currentIssue.name
        findViewById<TextView>(R.id.issue_detail_description)!!.text = currentIssue.description
        val cover = findViewById<ImageView>(R.id.issue_detail_cover)!!
        ImageLoader.loadImageWithPlaceholder(currentIssue.coverImageUrl, cover,
            resources.getDimensionPixelSize(R.dimen.issue_detail_cover_width),
            resources.getDimensionPixelSize(R.dimen.issue_detail_cover_height))
        findViewById<Button>(R.id.issue_detail_open)!!.setOnClickListener { currentIssue.open(this) }
    }

    /**
     * Opens the issue again after the reader could not read its file; the issue is marked so that
     * this happens once.
     */
    fun retryOpenIssue() {
        runOnUiThread {
            currentIssue.setIsRetryForOpenStarted()
            currentIssue.open(this)
        }
    }

    fun restoreSubscriptionView(activity: Activity) {
        activity.runOnUiThread { updateIssueInfo(currentIssue, false, false) }
    }

    companion object {
        private const val EXTRA_ISSUE = "issue"

        @JvmStatic
        fun createIntent(context: Context, issue: Issue): Intent =
            Intent(context, IssueDetailActivity::class.java).putExtra(EXTRA_ISSUE, issue)
    }
}
