/*
 * Exports each table listed in Sheet to its own CSV file inside one folder on external storage.
 * write2Csv takes the Sheet entries in declaration order and recreates each file. It queries the
 * entry's URI with its full column list, writes that list as the header, then writes one line per
 * cursor row, picking the getter by which of the entry's arrays holds the column. Both write2Csv
 * and folderPath go through createFolder, so either call creates the folder if it is missing.
 */
package cyrevex.food.nutrition.database.db2csv

import android.content.Context
import android.database.Cursor
import android.os.Environment
import android.util.Log

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class Db2Csv(private val context: Context) {
    @Throws(IOException::class)
    fun write2Csv() {
        val folder = createFolder()
        for (sheetEnum in Sheet.values()) {
            val file: File = File(folder, sheetEnum.fileName)
            // Deleting first lets createNewFile return true on a rerun. If it still returns false,
            // the sheet is logged and skipped and the loop goes on to the next one.
            if (file.exists()) file.delete()
            val create = file.createNewFile()
            if (!create) {
                Log.e("Db2Csv", "create ${sheetEnum.fileName} failed...")
            } else {
                val cursor: Cursor? = context.contentResolver.query(
                    sheetEnum.uri,
                    sheetEnum.allCols,
                    null,
                    null, null
                )
                // A null or empty cursor leaves the newly created file with no content at all, not
                // even a header.
                if (cursor == null || cursor.count == 0) {
                    Log.e("Db2Csv", "cursor seems troubled: ${sheetEnum.uri}")
                    cursor?.close()
                } else {
                    val fileOutputStream = FileOutputStream(file)
                    val writer = BufferedWriter(OutputStreamWriter(fileOutputStream))
                    // The cursor starts before its first row. The count check above ensures this
                    // move lands on a row, so the do-while body always runs at least once.
                    cursor.moveToFirst()
                    // columns
                    var origin = ""
                    for (s in sheetEnum.allCols) origin += ",$s"
                    // Each name gets a leading comma and then the first comma is dropped:
                    // ["code","state"] gives ",code,state", which becomes "code,state".
                    writer.write(origin.replaceFirst(",", ""))
                    writer.newLine()
                    // write content to csv
                    do {
                        var s = ""
                        for (col in sheetEnum.allCols) {
                            val columnIndex = cursor.getColumnIndex(col)
                            if (col in sheetEnum.textCols) {
                                val string = cursor.getString(columnIndex) ?: ""
                                // A null text value becomes an empty field. One holding a comma,
                                // quote or line break is quoted, its quotes doubled.
                                s = if (string.contains(Regex("[\",\r\n]"))) {
                                    "$s,\"${string.replace("\"", "\"\"")}\""
                                } else "$s,$string"
                            }
                            if (col in sheetEnum.intCols) {
                                val int = cursor.getInt(columnIndex)
                                s += ",$int"
                            }
                            if (col in sheetEnum.floatCols) {
                                // Any exception thrown by getFloat is written as -1. Otherwise
                                // Float.toString may switch to exponent form, for example 1.0E7
                                // for ten million.
                                val float = try {
                                    "," + cursor.getFloat(columnIndex).toString()
                                } catch (e: Exception) {
                                    ",-1"
                                }
                                s += float
                            }
                        }
                        // This uses the same trim as the header, and an empty first text field
                        // still comes out right, because ",,5" becomes ",5".
                        writer.write(s.replaceFirst(",", ""))
                        writer.newLine()
                    } while (cursor.moveToNext())

                    cursor.close()
                    writer.close()
                }
            }
        }
    }

    fun folderPath(): String {
        return createFolder().absolutePath
    }

    private fun createFolder(): File {
        val folder =
            File(Environment.getExternalStorageDirectory().toString() + File.separator + FOLDER_NAME)
        // mkdir creates only the last directory and its result is ignored. If it fails, the
        // failure shows up later, when createNewFile throws IOException because the parent
        // directory is missing.
        if (!folder.exists()) folder.mkdir()
        return folder
    }

    companion object {
        const val FOLDER_NAME = "foodexport"
    }

}
