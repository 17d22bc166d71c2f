// Stand-in for the file picker library org.shagi.filepicker (not served by Maven Central).
package org.shagi.filepicker

import java.io.File

/**
 * A picked file, copied into the app's own storage, with its extension (without the dot).
 */
class ExtFile(val file: File, val extension: String)
