// Stand-in for quickpermissions-kotlin (not served by Maven Central): runs a block once the
// fragment's app holds the given permissions, asking for them first when it doesn't.
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.runWithPermissions(vararg permissions: String, callback: () -> Unit) {
    val context = requireContext()
    if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
        callback()
        return
    }
    val asker = PermissionsFragment()
    asker.permissions = arrayOf(*permissions)
    asker.callback = callback
    childFragmentManager.beginTransaction().add(asker, PermissionsFragment::class.java.name).commitNow()
}

/**
 * Asks for the permissions when it is added and runs the callback when all of them are granted.
 */
class PermissionsFragment : Fragment() {
    internal var permissions: Array<String> = emptyArray()
    internal var callback: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        if (requestCode == REQUEST_CODE && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback()
        }
    }

    private companion object {
        const val REQUEST_CODE = 42
    }
}
