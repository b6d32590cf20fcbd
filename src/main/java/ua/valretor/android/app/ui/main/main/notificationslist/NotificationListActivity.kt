/*
 * Hosts the notification list inside a PopupActivity. A TabsView and a SwitchView are kept in
 * step, an analytics event is logged on each tab switch, and the list fragment is placed into its
 * container. When the push service has flagged a received message, the second tab opens at start.
 * Back presses first close a detail fragment tagged "notificationsFullInfo" before leaving the
 * screen.
 */
package ua.valretor.android.app.ui.main.main.notificationslist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.SwitchView
import android.view.View
import androidx.fragment.app.Fragment
import ua.valretor.android.app.R
import ua.valretor.android.app.ThisApp
import ua.valretor.android.app.ui.activity.PopupActivity
import ua.valretor.android.app.ui.main.main.MainActivity
import ua.valretor.android.app.ui.view.TabsView

class NotificationListActivity : PopupActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, NotificationListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun implementCreateContent(state: Bundle?) {
        setContentView(R.layout.activity_notification_list)

        // Routes to the override below, so the on-screen button also closes the detail fragment
        // first.
        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }

        val switchView = findViewById<SwitchView>(R.id.switchview)
        val tabsView = findViewById<TabsView>(R.id.tabsview)
        tabsView.attachToSwitchView(switchView)

        // Tab 0 logs one event name, and every other index logs the second.
        switchView.addOnSwitchListener({
            ThisApp.logEvent(
                this, when (it) {
                    0 -> "Переглянути_відправлення_Обране"
                    else -> "ПЕРЕГЛЯНУТИ_ПОВІДОМЛЕННЯ_ВХІДНІ"
                }
            )
        }, true)

        // Uses replace rather than add, so recreating the activity does not stack a second list
        // fragment.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tabMessagesList, NotificationsListFragment())
            .commit()

        // The flag is read here but not reset, so it stays raised for later openings too.
        if (MainActivity.isMessageReceived) {
            switchView.switchToChild(1)
        }

    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("notificationsFullInfo")
        if (fragment != null) {
            // The fragment may react to the press, but its Boolean result is ignored and the
            // fragment is removed in every case.
            val backPressed = fragment as? IOnBackPressed
            backPressed?.onBackPressed()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_close, R.anim.slide_close).remove(fragment)
                .commit()
        } else {
            super.onBackPressed()
        }
    }

    interface IOnBackPressed {
        fun onBackPressed(): Boolean
    }
}
