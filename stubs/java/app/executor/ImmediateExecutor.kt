// Stand-in: kotlinx-coroutines' internal DirectExecutor under its shrunk name: runs each task at once
// on the calling thread.
package app.executor

import java.util.concurrent.Executor

enum class ImmediateExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
