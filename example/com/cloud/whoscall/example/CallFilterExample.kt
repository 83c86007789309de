/*
 * Runs a script of one-line commands against the app inside Robolectric and prints what each one
 * gives back. run echoes each kept line and hands it to step. step dispatches on the first word:
 * to Host, to the overlay reader, to a binding inflater or to a few helper classes. Any other
 * first word becomes a native module method called by name. A step that throws is printed as
 * "threw" with its cause, and the script goes on with the next line.
 */
package com.cloud.whoscall.example

import android.graphics.drawable.GradientDrawable
import android.telephony.TelephonyManager
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.cloud.whoscall.R
import com.facebook.react.bridge.ReactContext
import ip.CheckSum
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.HashUtils
import unnamed.HashUtilsTool
import welvito.PSLDoamin
import java.io.File

/**
 * The README's example: reads the file named by -Dinput line by line, plays the JS app and the
 * phone through Host, and prints what came back. The README lists the lines it takes.
 */
@RunWith(RobolectricTestRunner::class)
class CallFilterExample {
    @Test
    fun run() {
        val input = System.getProperty("input").orEmpty()
        // orEmpty turns a missing property into "", so running without -Dinput only prints the
        // hint and the test passes having done nothing.
        if (input.isEmpty()) return println("no input: give -Dinput=<file>")
        // Events are printed the moment a module emits them, so they appear between a line's echo
        // and its result.
        val host = Host(RuntimeEnvironment.getApplication()) { name, data -> println("  event $name $data") }
        File(input).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("> $line")
            val result = try {
                step(host, line)
            } catch (e: Exception) {
                // Module methods and bindings are reached through reflection, which wraps what
                // they throw in InvocationTargetException; unwrapping prints the method's own
                // exception instead.
                val cause = if (e is java.lang.reflect.InvocationTargetException) e.targetException else e
                "threw ${cause.javaClass.simpleName}: ${cause.message}"
            }
            println("  $result")
        }
    }

    /**
     * Words are split on single spaces, and rest(from) joins the words from that index back
     * together, so a contact name or a number written with spaces stays whole. Too few words throw
     * IndexOutOfBoundsException, which run prints. "CallFilterCore getCallLogList 1 10" becomes
     * host.js("CallFilterCore", "getCallLogList", "1 10").
     */
    private fun step(host: Host, line: String): String {
        val words = line.split(" ")
        fun rest(from: Int) = words.drop(from).joinToString(" ")
        return when (words[0]) {
            "grant" -> host.grant(words[1]).let { "granted ${words[1]}" }
            "result" -> host.activityResult(words[1].toInt(), words[2].toInt()).let { "activity result delivered" }
            "calllog" -> host.addCallLog(words[1], words[2].toInt(), words[3].toLong(), words[4].toLong()).let { "call log row added" }
            "contact" -> host.addContact(rest(2), words[1]).let { "contact added" }
            "incoming", "outgoing" -> {
                val response = host.phoneCall(rest(1), words[0] == "incoming")
                val said = response?.let {
                    "response reject=${it.rejectCall} disallow=${it.disallowCall} skipNotification=${it.skipNotification} skipCallLog=${it.skipCallLog}"
                } ?: "no response"
                "$said; ${overlay(host)}"
            }
            "state" -> host.callState(if (words[1] == "idle") TelephonyManager.CALL_STATE_IDLE else TelephonyManager.CALL_STATE_OFFHOOK).let { overlay(host) }
            "tap" -> {
                // "close" clicks the close button and any other word clicks the cancel button;
                // with no overlay shown, nothing is clicked.
                host.overlay()?.findViewById<Button>(if (words[1] == "close") R.id.close_button else R.id.cancel_button)?.performClick()
                overlay(host)
            }
            "drag" -> {
                val view = host.overlay() ?: return "no overlay"
                // A down at the origin then a move to the given point, so the move's offset equals
                // the two numbers. The result reads the window's layout params to show where the
                // view's touch handling left it.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
                view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, words[1].toFloat(), words[2].toFloat(), 0))
                val params = view.layoutParams as WindowManager.LayoutParams
                "overlay at x=${params.x} y=${params.y}"
            }
            "bind" -> bind(host.reactContext, words[1])
            "hash" -> HashUtils.phoneStringToHashString(words[1])
            "hashtool" -> HashUtilsTool.stringToHashString(words[1])
            "checksum" -> CheckSum.chkSum(words[1].chunked(2).map { it.toInt(16).toByte() }.toByteArray(), 0, words[1].length / 2).toString()
            "domain" -> PSLDoamin(words[1]).toString()
            else -> host.js(words[0], words[1], rest(2))
        }
    }

    private fun overlay(host: Host): String {
        val view = host.overlay() ?: return "overlay not shown"
        val message = view.findViewById<TextView>(R.id.notification_call_status).text
        val button = view.findViewById<Button>(R.id.cancel_button).text
        val colour = (view.background as GradientDrawable).color?.defaultColor
        return "overlay shown: \"$message\" button \"$button\" colour #${Integer.toHexString(colour ?: 0)}"
    }

    /** Inflates a view binding by class name, as an activity of the app's theme would. */
    private fun bind(context: ReactContext, name: String): String {
        val themed = ContextThemeWrapper(context, context.applicationInfo.theme)
        val type = Class.forName("com.cloud.whoscall.databinding.$name")
        // The binding's static inflate(LayoutInflater) is called with no receiver, and its public
        // fields then list each bound view as name=ViewClass.
        val binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, LayoutInflater.from(themed))
        return type.fields.joinToString(", ") { "${it.name}=${it.get(binding).javaClass.simpleName}" }
    }
}
