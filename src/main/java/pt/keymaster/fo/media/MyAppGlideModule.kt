/*
 * Subclasses Glide's AppGlideModule with no overrides, so Glide's defaults apply.
 */
package pt.keymaster.fo.media

import com.bumptech.glide.module.AppGlideModule

class MyAppGlideModule : AppGlideModule()
