// Stand-in for Firebase Storage (see FirebaseStorage.kt): the outcome of putFile.
package com.google.firebase.storage

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class UploadTask internal constructor(private val task: Task<TaskSnapshot>) {

    /** The listener runs on the main thread once the file is stored. */
    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): Task<TaskSnapshot> =
        task.addOnSuccessListener(listener)

    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
