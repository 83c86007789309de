/*
 * Stands in for the JS side and the phone around the app's React context in Robolectric.
 * Construction makes a resumed bare Activity the current activity, routes every emitted event into
 * events and onEvent, and registers in-memory call log and contacts providers. js calls a module
 * method reflectively, parsing its arguments from one string, and reports how its Promise settled.
 * phoneCall runs the screening service on built call details and keeps that service; overlay and
 * callState act on what it left, so callState needs a phoneCall first.
 */
package com.cloud.whoscall.example

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.role.RoleManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import android.telecom.ParcelableCall
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import com.cloud.whoscall.R
import com.cloud.whoscall.services.CallScreeningService
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Plays what the app's hosts do, for the README's example and the tests: the JS side (module calls
 * by name as the bridge makes them, the listener of emitted events) and the phone (the user's
 * grants, activity results, the call log and contacts providers, calls and call states).
 */
class Host(private val app: Application, private val onEvent: (String, Any?) -> Unit = { _, _ -> }) {
    // Fails at once unless the application is a ReactApplication whose instance manager already
    // holds a React context.
    val reactContext = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
    // Each entry is the event name and its data's string form, in emission order, e.g.
    // "statusEvent {statusUpdate=enabled}".
    val events = mutableListOf<String>()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    var service: CallScreeningService? = null

    init {
        // Modules emit through the RCTDeviceEventEmitter JS module; registering this one sends
        // their events to this lambda rather than to a JS runtime.
        reactContext.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            DeviceEventManagerModule.RCTDeviceEventEmitter { name, data ->
                events.add("$name $data")
                onEvent(name, data)
            })
        // Resuming with the activity gives modules a current activity; the tests read requested
        // permissions and started activities from it.
        reactContext.onHostResume(activity)
        Robolectric.buildContentProvider(PhoneProvider::class.java).create(CallLog.AUTHORITY)
        Robolectric.buildContentProvider(PhoneProvider::class.java).create("com.android.contacts")
    }

    /** Calls a module's @ReactMethod by name as the JS bridge does; words are taken by parameter type, a last String takes the rest. */
    fun js(moduleName: String, methodName: String, args: String = ""): String {
        val module = reactContext.getNativeModule(moduleName) ?: return "no module $moduleName"
        val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: return "no method $moduleName.$methodName"
        var rest = args.trim()
        // Stays "not settled" when the method has no Promise or does not settle it before
        // returning.
        var result = "not settled"
        val values = method.parameterTypes.mapIndexed { index, type ->
            val last = index == method.parameterCount - 1 || method.parameterTypes[index + 1] == Promise::class.java
            val word = if (type == String::class.java && last) rest else rest.substringBefore(' ')
            rest = rest.removePrefix(word).trim()
            when (type) {
                Promise::class.java -> object : Promise {
                    override fun resolve(value: Any?) { result = "resolve $value" }
                    override fun reject(code: String, message: String) { result = "reject $code $message" }
                }
                // A missing or non-numeric word throws NumberFormatException, and toBooleanStrict
                // accepts only "true" or "false".
                Int::class.java -> word.toInt()
                Boolean::class.java -> word.toBooleanStrict()
                else -> word
            }
        }
        // The call runs synchronously on this thread, so a Promise settled inside it is already
        // recorded in result.
        method.invoke(module, *values.toTypedArray())
        return result
    }

    /** The user grants: role, phone (READ_PHONE_STATE), calllog, overlay or contacts. */
    fun grant(what: String) {
        when (what) {
            "role" -> shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
            "phone" -> shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            "calllog" -> shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
            "overlay" -> ShadowSettings.setCanDrawOverlays(true)
            "contacts" -> shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
            else -> throw IllegalArgumentException("nothing to grant: $what")
        }
    }

    fun activityResult(requestCode: Int, resultCode: Int) = reactContext.onActivityResult(activity, requestCode, resultCode, null)

    fun addCallLog(number: String, type: Int, duration: Long, date: Long) {
        app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put(CallLog.Calls.NUMBER, number)
            put(CallLog.Calls.TYPE, type)
            put(CallLog.Calls.DURATION, duration)
            put(CallLog.Calls.DATE, date)
        })
    }

    fun addContact(name: String, number: String) {
        app.contentResolver.insert(Uri.parse("content://com.android.contacts/contacts"), ContentValues().apply {
            put("display_name", name)
            put("number", number)
        })
    }

    /** Telecom binds the screening service for a call, asks it to screen and unbinds it; this gives its response, if any. */
    fun phoneCall(number: String, incoming: Boolean): CallResponse? {
        val details = Call.Details.createFromParcelableCall(ParcelableCall.ParcelableCallBuilder()
            .setId("call-${System.nanoTime()}")
            .setHandle(Uri.fromParts("tel", number, null))
            .setCallDirection(if (incoming) Call.Details.DIRECTION_INCOMING else Call.Details.DIRECTION_OUTGOING)
            .setCannedSmsResponses(emptyList()).setChildCallIds(emptyList()).setConferenceableCallIds(emptyList())
            .createParcelableCall())
        // setupService creates the service and runs its onCreate; onScreenCall is then called
        // directly, with no binding.
        val screening = Robolectric.setupService(CallScreeningService::class.java)
        service = screening
        screening.onScreenCall(details)
        // Robolectric's Service.onDestroy takes only a ShadowService, which the screening service's shadow
        // is not: it throws once the service's own onDestroy has run.
        try { screening.onDestroy() } catch (e: ClassCastException) { }
        // Empty, and so null, when the service never called respondToCall.
        return shadowOf(screening).lastRespondToCallInput.map { it.callResponse }.orElse(null)
    }

    /** The screening overlay on screen, or null. */
    fun overlay(): View? = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        .views.lastOrNull { it.findViewById<View>(R.id.cancel_button) != null }

    fun callState(state: Int) {
        // service!! throws if phoneCall has not run; the state is set on the screening service's
        // own TelephonyManager.
        shadowOf(service!!.getSystemService(TelephonyManager::class.java)).setCallState(state)
        // Idling the main looper runs the callbacks posted by the state change before this
        // returns.
        shadowOf(app.mainLooper).idle()
    }

    /** The phone's call log and contacts, in memory: rows inserted notify the observers of their URI. */
    class PhoneProvider : ContentProvider() {
        private val rows = mutableListOf<ContentValues>()

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            // Call log queries get every row. Contacts queries get the rows whose "number" equals
            // the URI's last path segment, e.g. a URI ending in +85261234567 finds the row added
            // for that number. Selection arguments are not used.
            var found = if (uri.authority == CallLog.AUTHORITY) rows.toList() else rows.filter { it.getAsString("number") == uri.lastPathSegment }
            // A sort order must be a column and a direction, as in "date DESC". Values are
            // compared as longs, and any direction other than DESC stays ascending.
            sortOrder?.split(" ")?.let { (column, order) ->
                found = found.sortedBy { it.getAsLong(column) }.let { if (order == "DESC") it.reversed() else it }
            }
            return MatrixCursor(projection).apply { found.forEach { row -> addRow(projection!!.map { row.get(it) }) } }
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Values are copied, so the caller's ContentValues is left as it was, and each row's
            // _id is its 1-based insertion position.
            rows.add(ContentValues(values).apply { put("_id", rows.size + 1) })
            // This notification is what reaches observers of the call log URI, such as the watcher
            // behind the update events in the tests.
            context!!.contentResolver.notifyChange(uri, null)
            return Uri.withAppendedPath(uri, rows.size.toString())
        }

        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
