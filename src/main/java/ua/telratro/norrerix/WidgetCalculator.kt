package ua.telratro.norrerix

import android.content.Context
import android.content.Intent
import app.widget.calculator.NorreRixProvider

/**
 * The calculator widget placed on the home screen. Every broadcast, the standard widget ones and
 * the keys' own actions, goes through NorreRixProvider.handleAction.
 */
class WidgetCalculator : NorreRixProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        handleAction(context, intent)
    }
}
