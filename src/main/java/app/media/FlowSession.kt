/*
 * Holds a Flow, an ActivityCallback and a context, each possibly null.
 */
package app.media

import android.content.Context

/**
 * What MultiTypeHolder.createLoader builds from its two providers and the application context.
 */
class FlowSession(val flow: Flow?, val callback: ActivityCallback?, val context: Context?)

class Flow

class ActivityCallback
