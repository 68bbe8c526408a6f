// Stand-in: play-services-tasks' internal Task implementation under its shrunk name: its cancelled
// flag and the queue of completion listeners that it flushes once the task is complete.
package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.ArrayDeque
import java.util.concurrent.Executor

abstract class PendingTask<T> : Task<T>() {
    @JvmField
    var cancelled = false

    @JvmField
    val listenerQueue = ListenerQueue()

    fun flushListeners() {
        if (isComplete) listenerQueue.flush(this)
    }
}

class ListenerQueue {
    private val listeners = ArrayDeque<TaskListener>()

    @Synchronized
    fun enqueue(listener: TaskListener) {
        listeners.add(listener)
    }

    fun flush(task: Task<*>) {
        while (true) (synchronized(this) { listeners.poll() } ?: return).onComplete(task)
    }
}

class TaskListener(private val executor: Executor, private val listener: OnCompleteListener<*>) {
    @Suppress("UNCHECKED_CAST")
    fun onComplete(task: Task<*>) = executor.execute { (listener as OnCompleteListener<Any?>).onComplete(task as Task<Any?>) }
}
