/*
 * Shows one slider banner image and routes taps on it. setupOriginalView first installs the click
 * handler, then loads the image from slider.imageUrl. A tap logs the banner by its image name and
 * dispatches on the scheme of targetUrl: the app's own scheme is parked in SchemeHandler and
 * HomeContentActivity is launched, https opens an ACTION_VIEW intent, and anything else does
 * nothing.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.Slider
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.ImageLoader
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.NetworkUtil
import jp.co.valvilio.magazine.util.scheme.SchemeHandler
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class SliderChildViewHolder private constructor(v: View, activity: FragmentActivity) : BaseIssueViewHolder<Slider>(v, activity, R.dimen.issue_thumbnail_width, R.dimen.issue_thumbnail_height) {
    override fun clearOriginalView() {
    }

    override fun initializeIcon(t: Slider) {}
    val view: View = v
    private val imageView: ImageView
    private fun whenSliderImageClicked(slider: Slider) {
        // Connectivity is checked at bind time, not at tap time; when offline, no listener is
        // attached during this bind.
        if (!NetworkUtil.getInstance().isConnected) {
            return
        }
        imageView.setOnClickListener {
            // Record the source of click
            val uri = Uri.parse(slider.targetUrl)
            val scheme = uri.scheme
            // Logged before the scheme check, so taps on targets with no scheme or an unhandled
            // scheme are still counted.
            MagazineAnalytics.trackBannerClick(DisplayTextUtil.extractImageName(slider.imageUrl))
            // Example: a target whose scheme is "http" matches neither prefix check below, so the
            // tap only records analytics.
            if (scheme == null) {
                return@setOnClickListener
            } else if (scheme.startsWith(SCHEME_R_MAGAZINE)) {
                // Open magazine app to handle the pending scheme
                SchemeHandler.setPendingUri(uri)

                val launchIntent = Intent(MagazineApplication.getAppContext(), HomeContentActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MagazineApplication.getAppContext().startActivity(launchIntent)
            } else if (scheme.startsWith(SCHEME_HTTPS)) {
                // ACTION_VIEW lets the system choose which installed app handles the https URI.
                val redirectIntent = Intent(Intent.ACTION_VIEW, uri)
                redirectIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MagazineApplication.getAppContext().startActivity(redirectIntent)
            }
        }
    }

    public override fun setupOriginalView(slider: Slider) {
        whenSliderImageClicked(slider)
        // The image loads whether or not the device is online; only the click handler depends on
        // connectivity.
        ImageLoader.loadImageByNetwork(slider.imageUrl, imageView)
    }

    override fun toIssue(slider: Slider): Issue? {
        return null
    }

    companion object {
        /**
         * Both constants are matched with startsWith against the parsed scheme, so any scheme
         * beginning with them is accepted.
         */
        private const val SCHEME_R_MAGAZINE = "rmagazine"
        private const val SCHEME_HTTPS = "https"
        fun create(parent: ViewGroup, activity: FragmentActivity): SliderChildViewHolder {
            val view = getItemView(parent, R.layout.mvvm_it_slider_child)
            return SliderChildViewHolder(view, activity)
        }
    }

    // Initialization
    init {
        imageView = view.findViewById(R.id.cover_image)
    }
}
