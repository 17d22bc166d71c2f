// Stand-in for Firebase Storage (see FirebaseStorage.kt): a path in the local store.
package com.google.firebase.storage

import android.net.Uri

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val root: File, private val path: String) {

    private val file: File
        get() = File(root, path)

    fun child(name: String): StorageReference = StorageReference(root, if (path.isEmpty()) name else "$path/$name")

    /** Stores the bytes of the file at uri under this path. */
    fun putFile(uri: Uri): UploadTask {
        val task: Task<UploadTask.TaskSnapshot> = try {
            file.parentFile!!.mkdirs()
            File(uri.path!!).copyTo(file, overwrite = true)
            Tasks.forResult(UploadTask.TaskSnapshot(file.length()))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
        return UploadTask(task)
    }

    /** The stored file's address; fails when nothing is stored here. */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException(path))
}
