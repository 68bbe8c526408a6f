// Stand-in: play-services' safe-parcel writer under a shrunk name: c writes a Parcelable that may be
// null (flag 0), or flag 1 and the value.
package N0

import android.os.Parcel
import android.os.Parcelable

object a_2 {
    @JvmStatic
    fun c(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
