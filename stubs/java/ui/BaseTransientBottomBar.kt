// Stand-in: Material's BaseTransientBottomBar under a shrunk name: the window insets it keeps as extra
// margins, and the step that applies them.
package ui

interface BaseTransientBottomBar {
    var extraBottomInset: Int
    var extraLeftInset: Int
    var extraRightInset: Int

    fun updateInsets()
}
