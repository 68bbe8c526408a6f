package core

/** The type of MainActivity's coreService field, which nothing assigns or reads. */
class CoreService
