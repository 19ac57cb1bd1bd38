package magazine.push

import android.content.Context
import android.net.Uri

import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.ImagePush
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.DisplayTextUtil

class IssuePushNotifier : BaseNotifier() {
    companion object {
        private val INTERNAL_PUSH_CHANNEL = "internalPush"
        /**
         * Deep link that opens this issue by its id.
         */
        private fun buildIssueUri(item: Issue): Uri =
            Uri.parse("rmagazine://issue?id=${item.id}")

        /**
         * Series title name, then issue name, joined by one space.
         */
        private fun buildTitle(item: Issue): String =
            item.title.name + " " + item.name


        /**
         * Only the cover image URL is set on the push.
         */
        private fun createPush(item: Issue): ImagePush {
            val imagePush = ImagePush()
            imagePush.url = item.coverImageUrl
            return imagePush
        }

        fun notifyDownloadCompleted(context: Context, item: Issue) {
            showNotification(context, buildTitle(item), DisplayTextUtil.getStringById(R.string.download_completed_message), buildIssueUri(item), INTERNAL_PUSH_CHANNEL, null, null, createPush(item), true)
        }
    }
}
