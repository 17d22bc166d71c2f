// Stand-in for the file picker library org.shagi.filepicker (not served by Maven Central).
package org.shagi.filepicker

interface FilePicker {

    /** Reports each pick by a key: started, then succeeded with the file or failed. */
    interface OnLoadingListener {
        fun onLoadingStart(key: Long)
        fun onLoadingSuccess(key: Long, file: ExtFile)
        fun onLoadingFailure(key: Long, throwable: Throwable)
    }
}
