/*
 * A shared base for the app's activities that, after calling the superclass, writes a debug log
 * line under the lifecycle tag for each lifecycle callback. It also lets subclasses show an error
 * message as a long toast.
 */
package co.garralia.android.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.garralia.android.util.Constants
import timber.log.Timber

open class BaseActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(Constants.LIFECYCLE).d("onCreate")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(Constants.LIFECYCLE).d("onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(Constants.LIFECYCLE).d("onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(Constants.LIFECYCLE).d("onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(Constants.LIFECYCLE).d("onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(Constants.LIFECYCLE).d("onDestroy")
    }

    /**
     * A null error shows nothing, so callers can pass a response's optional error straight
     * through.
     */
    fun handleError(error: String?) {
        error?.let {
            Toast.makeText(this, it, Toast.LENGTH_LONG)
                .show()
        }
    }
}
