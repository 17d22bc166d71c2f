// Stand-in for Firebase Storage, SDK and server, which can't be had here: files are stored under a
// local folder (the system property firebase.storage.dir, else firebase-storage in the temp folder),
// and a stored file's download address is its file: URI.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor(private val root: File) {

    val reference: StorageReference
        get() = StorageReference(root, "")

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseStorage = FirebaseStorage(
            File(System.getProperty("firebase.storage.dir") ?: File(System.getProperty("java.io.tmpdir"), "firebase-storage").path)
        )
    }
}
