/*
 * Handles taps and system broadcasts for a calculator home-screen widget and ties a network
 * watcher to the widget lifecycle. handleAction pulls the database and preferences from the app
 * component, then turns each intent action into one of four outcomes: a key string for
 * CalcEngine.onButtonPressed, a choice among three inputs picked by the stored "Fn" layer, a step
 * of that layer, or a full widget refresh through WidgetCalculatorEngine. The "Fn" preference is
 * the shared state: cycling writes it, and updateWidgetDisplay reads it and then sets it back to
 * "black". onEnabled schedules BootScheduler and registers a network callback kept in the
 * companion, which onDisabled unregisters.
 */
package app.widget.calculator

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.logs.CalcEngine
import com.google.firebase.crashlytics.FirebaseCrashlytics
import di.AppComponent
import norrerix.engine.WidgetCalculatorEngine
import network.NetworkCallbackHandler
import app.preferences.AppPreferences
import scheduler.BootScheduler
import ua.telratro.norrerix.R
import ua.telratro.norrerix.WidgetCalculator
import ua.telratro.norrerix.database.AppDatabase
import ua.telratro.norrerix.dugger.TestApplication

/**
 * Both lifecycle overrides are final, so subclasses keep the scheduling and network registration
 * behaviour as written here.
 */
abstract class NorreRixProvider : AppWidgetProvider() {

    /**
     * Assigned on each handleAction call; getDatabase and getPreferences read these lateinit
     * fields, so calling either before handleAction assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAppDatabase: AppDatabase
    lateinit var mAppPreferences: AppPreferences

    companion object {
        /**
         * Kept in the companion so the callback registered in onEnabled is the same object
         * onDisabled unregisters, whichever provider instance receives each broadcast.
         */
        var networkCallback: NetworkCallbackHandler? = null
        @JvmField var connectivityManager: ConnectivityManager? = null

        /**
         * Each call builds a request for internet-capable networks and stores a fresh callback in
         * place of the old one; any failure in the service lookup or registration is only recorded
         * to Crashlytics.
         */
        @JvmStatic
        fun registerNetworkCallback(context: Context) {
            try {
                connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()

                val callback = NetworkCallbackHandler(3, context)
                networkCallback = callback

                connectivityManager?.registerNetworkCallback(
                    networkRequest, callback
                )
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun handleAction(context: Context, intent: Intent) {
        // Next layer to store; it starts as "black", which is the value written when the current
        // layer is "green", because that branch leaves it untouched.
        var Fn: String? = "black"
        // The base onReceive runs first, so its dispatch of standard widget broadcasts to
        // onUpdate, onEnabled and the like happens before the custom actions below.
        super.onReceive(context, intent)

        try {
            // Fetched before the when block because every branch that calls getDatabase or
            // getPreferences relies on these lateinit fields.
            val appComponent: AppComponent = TestApplication.appComponent
            this.mAppDatabase = appComponent.appDatabaseProvider.get()
            this.mAppPreferences = appComponent.appPreferencesProvider.get()
            var button = ""
            val widgetView = RemoteViews(context.packageName, R.layout.widget_layout)
            // Digit actions 0 to 9 map to "7","8","9","4","5","6","1","2","3","0" in that order,
            // so ActionReceiverWidget_3 sends "4"; other plain keys also just set button, while
            // layered keys, the Fn key and refresh actions finish inside their branch and return.
            when (intent.action) {
                "ActionReceiverWidget_0" -> button = "7"

                "ActionReceiverWidget_1" -> button = "8"

                "ActionReceiverWidget_2" -> button = "9"

                "ActionReceiverWidget_3" -> button = "4"

                "ActionReceiverWidget_4" -> button = "5"

                "ActionReceiverWidget_5" -> button = "6"

                "ActionReceiverWidget_6" -> button = "1"

                "ActionReceiverWidget_7" -> button = "2"

                "ActionReceiverWidget_8" -> button = "3"

                "ActionReceiverWidget_9" -> button = "0"

                "ActionReceiverWidget_18" -> {
                    // The three arguments are the inputs for the black, red and green layers; with
                    // the layer at "red" this sends "π".
                    this.updateWidgetDisplay(context, ".", "π", "e")
                    return
                }

                "ActionReceiverWidget_19" -> button = "minus"

                "ActionReceiverWidget_32" -> {
                    this.updateWidgetDisplay(context, "CC", "BACK", "ln")
                    return
                }

                "ActionReceiverWidget_33" -> {
                    this.updateWidgetDisplay(context, "%", "1/n", "!")
                    return
                }

                "ActionReceiverWidget_RM" -> button = "BACK"

                "ActionReceiverWidget_OPEN" -> button = "("

                "ActionReceiverWidget_EPower" -> {
                    this.updateWidgetDisplay(context, "e^x", "ln", "log")
                    return
                }

                "ActionReceiverWidget_CLOSE" -> button = ")"

                "ActionReceiverWidget_C" -> button = "CC"

                "ActionReceiverWidget_10" -> {
                    // Cycles the Fn layer: black -> red -> green -> black
                    val color = getPreferences().preferences.getString("Fn", "black")
                    // A null read here can only come from a stored null, which is then written
                    // back as is, with the colour unchanged.
                    if (color != null) {
                        // Each branch paints the indicator with the colour of the new layer: green
                        // goes to black, red to green, black to red; an unknown value is kept and
                        // the colour is left unchanged.
                        when (color) {
                            "green" -> widgetView.setInt(R.id.previous_Math_Action, "setBackgroundColor", ContextCompat.getColor(context, R.color.colorKeyFnBlack))
                            "red" -> {
                                widgetView.setInt(R.id.previous_Math_Action, "setBackgroundColor", ContextCompat.getColor(context, R.color.colorKeyFnGreen))
                                Fn = "green"
                            }
                            "black" -> {
                                widgetView.setInt(R.id.previous_Math_Action, "setBackgroundColor", ContextCompat.getColor(context, R.color.colorKeyFnRed))
                                Fn = "red"
                            }
                            else -> Fn = color
                        }
                    } else {
                        Fn = color
                    }
                    // The indicator change is pushed to every instance of WidgetCalculator before
                    // the new layer is saved.
                    AppWidgetManager.getInstance(context).updateAppWidget(ComponentName(context, WidgetCalculator::class.java), widgetView)
                    val editor = getPreferences().editor
                    // commit writes synchronously and returns a success flag, which is ignored
                    // here.
                    editor.putString("Fn", Fn).commit()
                    return
                }

                "ActionReceiverWidget_12" -> {
                    this.updateWidgetDisplay(context, "+", "sin", "sinh")
                    return
                }

                "ActionReceiverWidget_16" -> {
                    this.updateWidgetDisplay(context, "-", "cos", "cosh")
                    return
                }

                "ActionReceiverWidget_20" -> {
                    this.updateWidgetDisplay(context, "=", "tan", "tanh")
                    return
                }

                "ActionReceiverWidget_24" -> {
                    this.updateWidgetDisplay(context, "×", "x^2", "^")
                    return
                }

                "ActionReceiverWidget_28" -> {
                    this.updateWidgetDisplay(context, "÷", "sqr", "nsqr")
                    return
                }

                "android.intent.action.MY_PACKAGE_REPLACED" -> {
                    // A package replace or size change redraws the widget and stops, so no key is
                    // sent.
                    WidgetCalculatorEngine.updateWidget(context, getPreferences())
                    return
                }

                "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS" -> {
                    WidgetCalculatorEngine.updateWidget(context, getPreferences())
                    return
                }

                "update_all_widgets" -> WidgetCalculatorEngine.updateWidget(context, getPreferences())
            }
            // Reached for plain keys and for "update_all_widgets", which refreshes but leaves
            // button empty so no key is sent; unknown actions also send nothing.
            if (button != "") {
                CalcEngine.onButtonPressed(getDatabase(), widgetView, context, getPreferences(), button)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // Sends the input that belongs to the current Fn layer, then resets the layer to black.
    fun updateWidgetDisplay(context: Context, black: String, red: String, green: String) {
        try {
            val views: RemoteViews = RemoteViews(context.packageName, R.layout.widget_layout)
            val color = getPreferences().preferences.getString("Fn", "black")
            if (color != null) {
                // A layer other than red, black or green sends no input, but the layer is still
                // reset to black below.
                when (color) {
                    "red" -> CalcEngine.onButtonPressed(getDatabase(), views, context, getPreferences(), red)
                    "black" -> CalcEngine.onButtonPressed(getDatabase(), views, context, getPreferences(), black)
                    "green" -> CalcEngine.onButtonPressed(getDatabase(), views, context, getPreferences(), green)
                }
            }
            // Separate try so a failed reset still lets the views, with any change CalcEngine made
            // to them, be pushed to the widget.
            try {
                // After every layered key the indicator and stored layer return to black, so a
                // chosen layer applies to one key press only.
                views.setInt(R.id.previous_Math_Action, "setBackgroundColor", ContextCompat.getColor(context, R.color.colorKeyFnBlack))
                val editor = getPreferences().editor
                editor.putString("Fn", "black").commit()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            AppWidgetManager.getInstance(context).updateAppWidget(ComponentName(context, WidgetCalculator::class.java), views)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun getDatabase(): AppDatabase {
        return this.mAppDatabase
    }

    fun getPreferences(): AppPreferences {
        return this.mAppPreferences
    }

    /**
     * Called when the last widget instance is removed; if connectivityManager is null the safe
     * call skips evaluating networkCallback!!, otherwise a missing callback throws and the
     * exception is recorded.
     */
    final override fun onDisabled(context: Context) {
        super.onDisabled(context)
        try {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Called when the first widget instance is added; the boot schedule is set up before the
     * network callback, and a failure in either skips what follows and is only recorded.
     */
    final override fun onEnabled(context: Context) {
        super.onEnabled(context)
        try {
            BootScheduler.schedule(context)
            registerNetworkCallback(context)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
