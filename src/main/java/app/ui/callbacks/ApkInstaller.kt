/*
 * Handles the end of an update download. On completion it opens the saved app.apk in the package
 * installer; on failure it shows a long toast.
 */
package app.ui.callbacks

import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import java.io.File
import tv.connect.play.ui.fragments.UpdateFragment

/** Hands the downloaded update to the package installer. */
class ApkInstaller(private val fragment: UpdateFragment) : DownloadListener {

    override fun onDownloadComplete() {
        val activity = fragment.mainActivity
        // The file is shared as a FileProvider content URI under this authority, which must match
        // the manifest's provider. The read-permission flag lets the installer open it.
        val apk = FileProvider.getUriForFile(activity, "tv.connect.play.provider", File(fragment.storagePath, "app.apk"))
        activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apk, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    override fun onError(anError: ANError) {
        Toast.makeText(fragment.mainActivity, "Güncelleme indirilemedi!", Toast.LENGTH_LONG).show()
    }
}
