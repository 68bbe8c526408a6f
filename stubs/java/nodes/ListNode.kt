// Stand-in: Lottie's ShapeKeyframeAnimation under its shrunk name.
package nodes

import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation
import com.airbnb.lottie.model.content.ShapeData
import com.airbnb.lottie.value.Keyframe

@Suppress("UNCHECKED_CAST")
fun ListNode(keyframes: List<*>) = ShapeKeyframeAnimation(keyframes as List<Keyframe<ShapeData>>)
