/*
 * Connects a host Activity to Android's call-screening role, the phone permissions and the overlay
 * permission, and serves call-log pages with identification labels added. init turns the service
 * flag on, launches the permission, role and overlay prompts, builds a CallLogEventEmitter from
 * the current React context, and registers a call-log observer that emits an event on every
 * change. removeObserver undoes that registration. The number lists and settings are read and
 * written through ScreeningPreferences. readCallLog pages through the system call log, newest
 * first. It matches each number's hashed national number against the identification list, after
 * allow-listed entries are removed, and picks a localized label.
 */
package com.cloud.whoscall

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.cloud.whoscall.models.CallLogItem
import com.cloud.whoscall.models.CountIdentification
import com.cloud.whoscall.models.Identification
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.google.i18n.phonenumbers.PhoneNumberUtil

import unnamed.HashUtils

/**
 * currentActivity may be null; prompts launched with ?. are then skipped, but
 * checkOverlayPermission, and so init, dereferences it with !! whenever the overlay permission is
 * missing.
 */
class CallFilterHelper(val currentActivity: Activity?, private val context: Context) {
    /**
     * Assigned only when setUpObserver runs with READ_CALL_LOG granted, so removeObserver has to
     * check isInitialized before using it.
     */
    private lateinit var observer: ContentObserver
    /**
     * Lazy, because RoleManager is only available from API 29 and is not fetched until a role
     * check or role request needs it.
     */
    private val roleManager: RoleManager by lazy {
        context.getSystemService(RoleManager::class.java)
    }

    private val prefs: ScreeningPreferences by lazy { ScreeningPreferences(context) }

    private var reactContext: ReactContext? = null
    /**
     * Stays null until init runs, and sendCallLogEvent and sendStatusEvent drop their events while
     * it is null.
     */
    private var eventEmitter: CallLogEventEmitter? = null

    private val hasCallScreeningRole: Boolean
        get() = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)

    private val readCalLogPermissionGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED

    private val readPhoneStatePermissionGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Below Marshmallow the overlay permission is granted at install time, so it counts as
     * granted.
     */
    private val readDrawOverlaysPermissionGranted: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * Request codes passed with the role, permission and overlay prompts so their results can be
     * told apart.
     */
    companion object {
        const val REQUEST_ID_BECOME_CALL_SCREENER = 1001
        const val REQUEST_ID_REQUEST_READ_PHONE_STATE_PERMISSION = 1004
        const val OVERLAY_PERMISSION_RESULT_CODE = 170
    }

    // Helper function to determine if permission was denied forever ("Don't ask again" for Android M+)
    private fun isPermissionDeniedForever(permission: String): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !currentActivity!!.shouldShowRequestPermissionRationale(permission)
    }

    private fun requestPhoneStatePermission() {
        // Asks for both permissions in one dialog under a single request code; the result comes
        // back asynchronously to the Activity.
        currentActivity?.requestPermissions(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG
            ),
            REQUEST_ID_REQUEST_READ_PHONE_STATE_PERMISSION
        )
    }

    /**
     * The prompts only start activities and do not wait, so setUpObserver sees READ_CALL_LOG as
     * granted only if it was granted before this call; calling init again after the grant
     * registers the observer. The cast on the React context throws if React has not created a
     * context yet.
     */
    fun init() {
        prefs.setServiceEnabled(true)
        requestPhoneStatePermission()
        if (!hasCallScreeningRole) {
            requestRole()
        }
        checkOverlayPermission()
        val reactInstanceManager: ReactInstanceManager =
            (context.applicationContext as ReactApplication).reactNativeHost.reactInstanceManager
        val reactApplicationContext = reactInstanceManager.currentReactContext as ReactApplicationContext
        eventEmitter = CallLogEventEmitter(reactApplicationContext)
        setUpObserver()
    }

    /**
     * The user's answer arrives in the Activity's onActivityResult with
     * REQUEST_ID_BECOME_CALL_SCREENER.
     */
    fun requestRole() {
        val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
        currentActivity?.startActivityForResult(intent, REQUEST_ID_BECOME_CALL_SCREENER)
    }

    /**
     * Only flips the stored flag; getCallFilterStatus still needs the role and every permission as
     * well.
     */
    fun updateCallFilterStatus(enableServices: Boolean) {
        prefs.setServiceEnabled(enableServices)
    }

    private fun checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}")
            )
            currentActivity!!.startActivityForResult(intent, OVERLAY_PERMISSION_RESULT_CODE)
        }
    }

    /**
     * JavaScript receives a map holding the key "callLogUpdate"; nothing is sent before init.
     */
    private fun sendCallLogEvent(eventData: String) {
        val params = Arguments.createMap()
        params.putString("callLogUpdate", eventData)
        if (eventEmitter != null) eventEmitter?.sendCallLogEvent(params)
    }

    /**
     * Same pattern as sendCallLogEvent, but under the key "statusUpdate" and the status event
     * name.
     */
    fun sendStatusEvent(eventData: String) {
        val params = Arguments.createMap()
        params.putString("statusUpdate", eventData)
        if (eventEmitter != null) eventEmitter?.sendStatusEvent(params)
    }

    fun getCalLogPermissionGranted(): Boolean {
        return readCalLogPermissionGranted
    }

    fun getPhoneStatePermissionGranted(): Boolean {
        return readPhoneStatePermissionGranted
    }

    fun getCallScreeningRoleGranted(): Boolean {
        return hasCallScreeningRole
    }

    fun getDrawOverlaysPermissionGranted(): Boolean {
        return readDrawOverlaysPermissionGranted
    }

    /**
     * Removing any earlier observer first keeps repeated init calls from registering duplicates.
     * With a null Handler, onChange runs on a binder thread, and notifyForDescendants covers every
     * row URI under the call log.
     */
    private fun setUpObserver() {
        removeObserver()
        if (readCalLogPermissionGranted) {
            // setup call log observer
            observer = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    sendCallLogEvent("update")
                }
            }
            context.applicationContext.contentResolver.registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, observer
            )
        }
    }

    /**
     * Unregisters the call log observer set up by an earlier init, if any.
     */
    fun removeObserver() {
        if (::observer.isInitialized) {
            context.applicationContext.contentResolver.unregisterContentObserver(observer)
        }
    }

    /**
     * The getters and updaters from here on pass straight through to ScreeningPreferences.
     */
    fun getBlackList(): ArrayList<Identification> {
        return prefs.getCallerBlackLst()
    }

    fun getIdentificationLst(): ArrayList<Identification> {
        return prefs.getCallerIdentificationLst()
    }

    fun getWhiteList(): ArrayList<Identification> {
        return prefs.getCallerWhiteList()
    }

    fun getServiceEnabled(): Boolean {
        return prefs.isServiceEnabled()
    }

    fun getIdentifiedCountList(): ArrayList<CountIdentification> {
        return prefs.getIdentifiedCountList()
    }

    fun getBlockCountList(): ArrayList<CountIdentification> {
        return prefs.getBlockCountList()
    }

    fun updateIdentifiedCountList(numberList: ArrayList<CountIdentification>) {
        prefs.setIdentifiedCountList(numberList)
    }

    fun updateBlockCountList(numberList: ArrayList<CountIdentification>) {
        prefs.setBlockCountList(numberList)
    }

    fun updateBlackList(numberList: ArrayList<Identification>) {
        prefs.setCallerBlackLst(numberList)
    }

    fun updateIdentificationLst(numberList: ArrayList<Identification>) {
        prefs.setCallerIdentificationLst(numberList)
    }

    fun setDeclineScamCall(isDeclineScamCall: Boolean) {
        prefs.setDeclineScamCall(isDeclineScamCall)
    }

    /**
     * findLanguageIdentity reads this back: "en" and "zh-hans" select their own strings, and any
     * other value selects the _zh strings.
     */
    fun updateLanguageConfig(language: String) {
        prefs.setLanguageConfig(language)
    }

    fun updateWhiteList(numberList: ArrayList<Identification>) {
        prefs.setCallerWhiteList(numberList)
    }

    /**
     * All five checks must pass; for example, with the role and every permission granted but the
     * service flag off, the result is false.
     */
    fun getCallFilterStatus(): Boolean {
        return hasCallScreeningRole &&
            readCalLogPermissionGranted &&
            readPhoneStatePermissionGranted &&
            readDrawOverlaysPermissionGranted &&
            getServiceEnabled()
    }

    /**
     * pageNumber is 1-based. The query has no LIMIT, so the whole log is fetched and the page is
     * cut out by cursor position. A pageNumber of 0 gives a negative offset, and like an offset
     * past the end it returns an empty list.
     */
    fun readCallLog(pageNumber: Int, pageSize: Int): List<CallLogItem> {
        val columns = arrayOf(
            CallLog.Calls._ID, // 添加 _ID 字段
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE,
            CallLog.Calls.DURATION,
            CallLog.Calls.GEOCODED_LOCATION,
            CallLog.Calls.DATE
        )

        val callLogItems = mutableListOf<CallLogItem>()

        // For example, pageNumber 3 with pageSize 20 gives an offset of 40, so rows 40 to 59 are
        // returned.
        val offset = (pageNumber - 1) * pageSize
        val selection = null
        val selectionArgs = null
        val sortOrder = "${CallLog.Calls.DATE} DESC"

        val query = context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            columns,
            selection,
            selectionArgs,
            sortOrder
        )

        // Keyed by the stored phone value; if two entries share a value, the later one wins.
        val identificationMap = HashMap<String?, Identification>()

        getIdentificationLst().forEach { identification ->
            identificationMap[identification.phone] = identification
        }
        // Keyed by the hash of each allow-listed phone, so the keys can be compared with
        // identificationMap's keys.
        val whiteListPhoneMap = HashMap<String, Identification>()
        getWhiteList().forEach {
            val hashPhoneNumber = HashUtils.phoneStringToHashString(it.phone)
            whiteListPhoneMap[hashPhoneNumber] = it
        }

        // keys is a live view of the HashMap, so removeAll on it deletes those entries from
        // identificationMap, and allow-listed numbers never get a label.
        val phoneNumberList = identificationMap.keys
        val whiteListPhoneNumbers = whiteListPhoneMap.keys
        phoneNumberList.removeAll(whiteListPhoneNumbers)

        query?.let { cursor ->
            if (cursor.moveToPosition(offset)) {
                var itemsAdded = 0
                // The do-while always adds the first positioned row before checking the count, so
                // a pageSize of 0 or less still returns one item.
                do {
                    val type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))
                    val date =
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)) ?: ""
                    var identificationType = ""
                    val phoneNumber =
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)) ?: ""

                    val duration =
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)) ?: ""
                    val geocodedLocation =
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION)) ?: ""
                    val id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID)) // 获取 _ID 字段

                    // 处理电话号码，去掉空格
                    val formattedPhoneNumber = phoneNumber.replace("\\s".toRegex(), "")
                    // For "+14155550123" the national number is "4155550123" and the area code is
                    // "1"; numbers without a leading + fall back as described in those helpers.
                    val national_number = getNationalNumber(formattedPhoneNumber)
                    val area_code = getAreaCode(formattedPhoneNumber)

                    // 查找识别信息
                    val identification =
                        identificationMap[HashUtils.phoneStringToHashString(national_number)]

                    // A "scam" source gives "SEM" when the hashed codes match and "SPM" when they
                    // differ. A "junkcall" source gives "JEM" only when they match. Any other
                    // match leaves the type empty, and findLanguageIdentity then still returns the
                    // JEM-style text, so every matched number gets some label.
                    val identify = if (identification != null) {
                        val source = identification.source
                        val area_code_value = identification.area_code
                        // When the number has no parsable code, the empty string is compared as it
                        // is, so it only matches an entry whose area_code is also empty.
                        val area_code_identify =
                            if (area_code != "") HashUtils.phoneStringToHashString(area_code) else area_code

                        if (source == "scam") {
                            if (area_code_value == area_code_identify) {
                                identificationType = "SEM"
                            } else {
                                identificationType = "SPM"
                            }
                        } else if (source == "junkcall" && area_code_value == area_code_identify) {
                            identificationType = "JEM"
                        }
                        findLanguageIdentity(identificationType)
                    } else {
                        ""
                    }

                    // This runs one contacts query per row; the result is empty without
                    // READ_CONTACTS or when no contact matches.
                    val customIdentify = getContactName(context, formattedPhoneNumber)

                    // 创建 CallLogItem 实例并添加到列表中
                    callLogItems.add(
                        CallLogItem(
                            id,
                            type,
                            date,
                            phoneNumber,
                            duration,
                            geocodedLocation,
                            identify,
                            customIdentify
                        )
                    )

                    itemsAdded++
                } while (itemsAdded < pageSize && cursor.moveToNext())
            }
            // The cursor is closed only when the query is non-null; a null query yields an empty
            // list.
            cursor.close()
        }

        return callLogItems
    }

    /**
     * PhoneLookup matches by phone-number equivalence rather than exact text, and the first
     * matching contact's display name is returned.
     */
    private fun getContactName(context: Context, phoneNumber: String): String {
        if (checkContactsPermission()) {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
            val cursor = context.contentResolver.query(uri, projection, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                val contactName =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                cursor.close()
                return contactName
            }
            cursor?.close()
        }
        return ""
    }

    fun checkContactsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Unknown or empty identification types fall back to the JEM message of the selected language.
     */
    private fun findLanguageIdentity(identification: String): String {
        val language = prefs.getLanguageConfig()
        return when (language) {
            "en" -> {
                when (identification) {
                    "SEM" -> context.getString(R.string.call_log_message_sem_en)
                    "SPM" -> context.getString(R.string.call_log_message_spm_en)
                    "JEM" -> context.getString(R.string.call_log_message_jem_en)
                    else -> context.getString(R.string.call_log_message_jem_en)
                }
            }

            "zh-hans" -> {
                when (identification) {
                    "SEM" -> context.getString(R.string.call_log_message_sem_sc)
                    "SPM" -> context.getString(R.string.call_log_message_spm_sc)
                    "JEM" -> context.getString(R.string.call_log_message_jem_sc)
                    else -> context.getString(R.string.call_log_message_jem_sc)
                }
            }

            else -> {
                when (identification) {
                    "SEM" -> context.getString(R.string.call_log_message_sem_zh)
                    "SPM" -> context.getString(R.string.call_log_message_spm_zh)
                    "JEM" -> context.getString(R.string.call_log_message_jem_zh)
                    else -> context.getString(R.string.call_log_message_jem_zh)
                }
            }
        }
    }

    /**
     * When parsing with a null region the number needs a leading +, otherwise it throws; the input
     * is then returned unchanged, so the raw digits are hashed for the lookup.
     */
    private fun getNationalNumber(phoneNumber: String): String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            val number = phoneUtil.parse(phoneNumber, null)
            number.nationalNumber.toString()
        } catch (e: Exception) {
            phoneNumber
        }
    }

    /**
     * Returns the numeric country code as text, or "" when parsing fails.
     */
    private fun getAreaCode(phoneNumber: String): String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            val number = phoneUtil.parse(phoneNumber, null)
            number.countryCode.toString()
        } catch (e: Exception) {
            ""
        }
    }
}
