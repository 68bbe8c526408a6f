package app.media2

import android.content.Context
import android.widget.Toast

/** A short toast with a string resource. */
fun showToast(context: Context, message: Int) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
