/*
 * Acts as a tab page: a FrameLayout that inflates the inbox layout into itself once it is built,
 * and gives its title as a string resource through getTitle. @JvmOverloads produces the
 * constructors that XML inflation needs.
 */
package ua.valretor.android.app.ui.main.main.notificationslist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Tab
import android.widget.FrameLayout
import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.LayoutNotificationsInboxBinding

class NotificationsInboxLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), Tab {
    private var layout : LayoutNotificationsInboxBinding
    init {
        // attachToRoot is true, so the inflated views become children of this FrameLayout.
        layout = LayoutNotificationsInboxBinding.inflate(LayoutInflater.from(context), this, true)
    }


    override fun getTitle(): String = resources.getString(R.string.tab_inbox)
}
