package intents

import android.content.Intent
import android.net.Uri
import androidx.annotation.RequiresApi

/** The "uri" extra, read with the typed getter of API 33. */
@RequiresApi(33)
fun Intent.getUriExtra(): Uri? = getParcelableExtra("uri", Uri::class.java)
