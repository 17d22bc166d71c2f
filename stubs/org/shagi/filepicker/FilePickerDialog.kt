// Stand-in for the file picker library org.shagi.filepicker (not served by Maven Central).
package org.shagi.filepicker

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Lets the user choose where the image comes from: the system's picker or the camera.
 */
class FilePickerDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setItems(arrayOf("Gallery", "Camera")) { _, which ->
                (parentFragment as FilePickerFragment).pick(camera = which == 1)
            }
            .create()
    }

    companion object {
        fun newInstance(): FilePickerDialog = FilePickerDialog()
    }
}
