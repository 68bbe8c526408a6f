package pt.keymaster.fo.media

import R0.A0_2

/**
 * Declares no members; all behaviour comes from the base class.
 */
class MyAppGlideModule : A0_2()
