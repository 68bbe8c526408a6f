// Stand-in: a shrunk listener interface that EditorCallbacks implements; no member of it is called.
package app.editor2

interface EditorListener
