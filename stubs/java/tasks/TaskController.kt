// Stand-in: two shrunk types whose failure handler clears the controller's current task.
package tasks

interface TaskController {
    fun setCurrent(task: Any?)
}

interface TaskHolder
