package pt.keymaster.fo.media

import com.bumptech.glide.module.AppGlideModule as A0_2

/**
 * Declares no members; all behaviour comes from the base class.
 */
class MyAppGlideModule : A0_2()
