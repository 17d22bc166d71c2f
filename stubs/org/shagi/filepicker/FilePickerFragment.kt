// Stand-in for the file picker library org.shagi.filepicker (not served by Maven Central): a headless
// fragment that starts the system's image picker or camera and copies the answer into a file.
package org.shagi.filepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.io.File

class FilePickerFragment : Fragment() {

    private var dialog: FilePickerDialog? = null
    private var listener: FilePicker.OnLoadingListener? = null
    private var multiple = false

    fun use(dialog: FilePickerDialog) {
        this.dialog = dialog
    }

    fun setOnLoadingListener(listener: FilePicker.OnLoadingListener) {
        this.listener = listener
    }

    fun show() {
        dialog?.show(childFragmentManager, FilePickerDialog::class.java.name) ?: pick(camera = false)
    }

    internal fun pick(camera: Boolean) {
        if (camera) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
            startActivityForResult(intent, REQUEST_GALLERY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val key = System.currentTimeMillis()
        listener?.onLoadingStart(key)
        try {
            val file = when (requestCode) {
                REQUEST_CAMERA -> {
                    val bitmap = data.extras?.get("data") as Bitmap
                    File(requireContext().cacheDir, "picked_$key.jpg").also { file ->
                        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    }
                }
                else -> {
                    val uri = data.data!!
                    val resolver = requireContext().contentResolver
                    val extension = resolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                        ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                    File(requireContext().cacheDir, "picked_$key.$extension").also { file ->
                        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                }
            }
            listener?.onLoadingSuccess(key, ExtFile(file, file.extension))
        } catch (e: Exception) {
            listener?.onLoadingFailure(key, e)
        }
    }

    companion object {
        private const val REQUEST_GALLERY = 1
        private const val REQUEST_CAMERA = 2
        private val TAG = FilePickerFragment::class.java.name

        /** The picker fragment of this fragment manager, added the first time. */
        fun getFragment(fragmentManager: FragmentManager, multiple: Boolean): FilePickerFragment {
            val fragment = fragmentManager.findFragmentByTag(TAG) as FilePickerFragment?
                ?: FilePickerFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
            fragment.multiple = multiple
            return fragment
        }
    }
}
