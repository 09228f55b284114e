/*
 * Holds a menu row's text view. A row layout without tv_value throws when the holder is created.
 */
package widget

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvolia.common.android.R

class MenuItemHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
    var valueView:TextView = itemView.findViewById<TextView>(R.id.tv_value)!!
}
