package com.cloud.whoscall.services

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.ContactsContract.PhoneLookup
import android.provider.Settings
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cloud.whoscall.R
import com.cloud.whoscall.ScreeningPreferences
import com.cloud.whoscall.models.CountIdentification
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import unnamed.HashUtils

/**
 * Number of the screened call, taken from the call handle.
 * Calls with no handle yield the literal "BLOCKED" instead of a number.
 */
val Call.Details.phoneNumber: String
    get() = handle?.schemeSpecificPart ?: "BLOCKED"

class CallScreeningService : android.telecom.CallScreeningService() {

    /**
     * Lazy because the service has no usable Context while property initializers run.
     */
    private val prefs: ScreeningPreferences by lazy { ScreeningPreferences(this) }

    private lateinit var telephonyManager: TelephonyManager

    /**
     * Lazy for the same reason: system services need an attached Context.
     */
    private val roleManager: RoleManager by lazy {
        getSystemService(RoleManager::class.java)
    }

    private lateinit var telephonyCallback: TelephonyCallback

    @Suppress("DEPRECATION")
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    // If the state call is idle (call has ended), we remove the present overlay view
                    if(isShow) {
                        windowManager.removeView(overlay)
                        isShow = false
                    }

                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    // If the call is answered, the present overlay view is removed as well
                    if(isShow) {
                        windowManager.removeView(overlay)
                        isShow = false
                    }
                }
            }
        }
    }

    // Whether the overlay is currently added to the window
    private var isShow = false

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }
    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }
    override fun onCreate() {
        super.onCreate()
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // One overlay view is built once here and reused for every screened call.
        createOverlayView()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only initialized on API 31 and above, and only used on that same path.
            telephonyCallback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                override fun onCallStateChanged(state: Int) {
                    when (state) {
                        TelephonyManager.CALL_STATE_IDLE -> {
                            // If the state call is idle (call has ended), we remove the present overlay view
                            if(isShow) {
                                windowManager.removeView(overlay)
                                isShow = false
                            }

                        }
                        TelephonyManager.CALL_STATE_OFFHOOK -> {
                            // If the call is answered, the present overlay view is removed as well
                            if(isShow) {
                                windowManager.removeView(overlay)
                                isShow = false
                            }
                        }
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The callback runs on the main executor, so overlay changes happen on the UI thread.
            val mainExecutor = applicationContext.mainExecutor
            telephonyManager.registerTelephonyCallback(mainExecutor, telephonyCallback)
        } else {
            // Before API 31, call state comes through the deprecated listen API.
            @Suppress("DEPRECATION")
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    override fun onDestroy() {
        // Telecom unbinds the service as soon as it has responded, while a shown overlay stays up
        // until the call goes idle or off-hook; so the call-state callback is released here only
        // when no overlay is up.
        if (!isShow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback)
            } else {
                @Suppress("DEPRECATION")
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            }
        }
        super.onDestroy()
    }

    private fun getAreaCode(phoneNumber: String) : String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            // With a null default region, parse only accepts numbers starting with '+'. Anything
            // else throws, so this returns "" and getNationalNumber returns its input unchanged.
            // For example, "+85221234567" gives code "852" and national number "21234567".
            val phoneStringObj: PhoneNumber = phoneUtil.parse(phoneNumber, null)
            phoneStringObj.countryCode.toString()
        } catch (e: Exception) {
            ""
        }
    }

    private fun getNationalNumber(phoneNumber: String) : String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            val phoneStringObj: PhoneNumber = phoneUtil.parse(phoneNumber, null)
            phoneStringObj.nationalNumber.toString()
        } catch (e: Exception) {
            phoneNumber
        }
    }

    // Checks if the CallScreeningRole is granted
    private val hasCallScreeningRole: Boolean
        get() = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)

    // Checks if the READ_CALL_LOG permission is granted.
    private val readCalLogPermissionGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED

    // Checks if the READ_Phone_State permission is granted
    private val readPhoneStatePermissionGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED

    // Checks if the READ_DrawOverlay permission is granted
    private val readDrawOverlaysPermissionGranted: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            /**
             * Below API 23, overlay permission is granted at install time.
             */
            Settings.canDrawOverlays(this)
        else
            true

    // Checks if the app is enabled in the settings
    val serviceEnabled: Boolean
        get() = prefs.isServiceEnabled

    // Checks if the read call log permission is granted
    // and then checks if the role of call screening is established
    // and then checks if settings for call screening service is on
    val callFilterStatus: Boolean
        get() = hasCallScreeningRole && readCalLogPermissionGranted && readPhoneStatePermissionGranted &&
                readDrawOverlaysPermissionGranted && serviceEnabled

    override fun onScreenCall(details: Call.Details) {

        // Outgoing calls return early without any checks.
        if (details.callDirection != Call.Details.DIRECTION_INCOMING) return
        // Every role, permission and the in-app setting must hold, otherwise the call is let
        // through unscreened.
        if (!callFilterStatus) return respondToCall(details, buildAcceptResponse())

        val e164Number = details.phoneNumber
        // Remove all spacing str in the num
        val e164NumberFormat = e164Number.replace("\\s".toRegex(), "")
        val phoneStr = getNationalNumber(e164NumberFormat)
        val codeStr = getAreaCode(e164NumberFormat)

        // Stored lists hold hashed numbers, so only the hashed national number is compared, never
        // the raw one.
        val hashPhone = HashUtils.phoneStringToHashString(phoneStr)

        // get callerId info
        val caller = prefs.getCallerIdentificationLst().find { it.phone == hashPhone }
        // get blacklist entry of the caller
        val callerBlackList = prefs.getCallerBlackLst().find { it.phone == hashPhone }
        // check if caller is in the white list or not (list of callers that are should be able to call)
        val isCallerInWhiteList = prefs.getCallerWhiteList().any { HashUtils.phoneStringToHashString(it.phone) == hashPhone }

        val declineScamCall = prefs.getDeclineScamCall()

        // Reject only when all three hold: the caller is blacklisted, declining is switched on,
        // and the caller is not whitelisted.
        val response = if (callerBlackList != null && declineScamCall && !isCallerInWhiteList) {
            // If caller exist in the blacklist
            // User choose to block the risk number
            // Caller is not in the whiteList
            buildRejectionResponse()
        } else {
            buildAcceptResponse()
        }
        /*
         * declineScamCall: counter
         *  1 - spmCallOverlay
         *  2 - jemCallOverlay
         *  3 - semCallOverlay
         *  4 - semCallWallet / semCallBlock
         */
        if (callerBlackList != null && declineScamCall && !isCallerInWhiteList) {
            // Read-modify-write of the whole list. The new entry is stored with counter "4" and a
            // timestamp in seconds.
            val currentDeclinedCallScamCount = prefs.getBlockCountList()
            currentDeclinedCallScamCount.add(
                CountIdentification(callerBlackList.source, "4", (System.currentTimeMillis() / 1000))
            )
            prefs.setBlockCountList(currentDeclinedCallScamCount)
        }
        // An overlay is considered only when the call is not being rejected and the caller has an
        // identification entry.
        if (!isCallerInWhiteList && (callerBlackList == null || !declineScamCall) && caller != null) {
            val checkSource = caller.source
            val areaCodeHashed = caller.area_code
            // If no country code was parsed, "" is compared instead of a hash, so it only equals
            // an area_code that is itself "".
            val callerAreaCodeHashed = if(codeStr == "") {
                ""
            } else {
                HashUtils.phoneStringToHashString(codeStr)
            }
            var alertTypeOverlay = ""
            var counterTypeOverlay = ""
            /*
             * declineScamCall: counter
             *  1 - spmCallOverlay
             *  2 - jemCallOverlay
             *  3 - semCallOverlay
             *  4 - semCallWallet / semCallBlock
             */
            if (checkSource == "scam") {
                // - Callers that are considered high risk and are allowed to be blocked (scam calls), a high-risk window appears
                /*
                 * Compare the caller area_code and country code
                 * Same > HIGH
                 * Different > normal (Global)
                 */
                if (areaCodeHashed == callerAreaCodeHashed) {
                    // SEM is High
                    alertTypeOverlay = "SEM"
                    counterTypeOverlay = "3"
                } else {
                    // SPM is normal (Global)
                    alertTypeOverlay = "SPM"
                    counterTypeOverlay = "1"
                }
            } else if (checkSource == "junkcall") {
                /*
                 * Compare the caller area_code and country code
                 * Same > Potential
                 * Different > ignore
                 */
                if (areaCodeHashed == callerAreaCodeHashed) {
                    // JEM is Potential
                    alertTypeOverlay = "JEM"
                    counterTypeOverlay = "2"
                }
            }
            // If an overlay will be shown
            if (alertTypeOverlay != "") {
                val originPhone = details.phoneNumber
                updateOverlayView(originPhone.replace("\\s".toRegex(), ""), alertTypeOverlay)

                // Add the count into SF
                val currentIdentified = prefs.getIdentifiedCountList()
                currentIdentified.add(
                    CountIdentification(caller.source, counterTypeOverlay, (System.currentTimeMillis() / 1000))
                )
                // Set back to SF
                prefs.setIdentifiedCountList(currentIdentified)
            }
        }

        // The response was chosen before the overlay and count work, so that work cannot change
        // whether the call is rejected.
        respondToCall(details, response)
    }

    // Init for Overlay
    private var xInitCord = 0
    private var yInitCord = 0
    private var xInitMargin = 0
    private var yInitMargin = 0
    private lateinit var overlay: View
    private lateinit var windowManager: WindowManager
    private fun createOverlayView() {
        windowManager =  getSystemService(Context.WINDOW_SERVICE) as WindowManager
        overlay = View.inflate(applicationContext, R.layout.view_float, null)

        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = resources.getDimension(R.dimen.overlay_corner_radius)
        background.setColor(ContextCompat.getColor(this, R.color.orangeRiskColor))
        overlay.background = background

        // Pointer positions are raw screen coordinates, so the drag offset does not shift as the
        // view itself moves. For example, down at (100, 200) and move to (130, 180) gives x =
        // xInitMargin + 30 and y = yInitMargin - 20.
        overlay.setOnTouchListener { v,event ->
            // The params the overlay was added with, so gravity and offset carry over while dragging.
            val layoutParams = overlay.layoutParams as WindowManager.LayoutParams
            val xCord = event.rawX.toInt()
            val yCord = event.rawY.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    xInitCord = xCord
                    yInitCord = yCord
                    xInitMargin = layoutParams.x
                    yInitMargin = layoutParams.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val xDiffMove = xCord - xInitCord
                    val yDiffMove = yCord - yInitCord

                    val x = xInitMargin + xDiffMove
                    val y = yInitMargin + yDiffMove

                    layoutParams.x = x
                    layoutParams.y = y
                    windowManager.updateViewLayout(overlay, layoutParams)
                }
            }
            // Consuming the event is required: if ACTION_DOWN is not consumed, the following
            // ACTION_MOVE events are not delivered.
            true
        }

        val closeButtonImage = overlay.findViewById<Button>(R.id.close_button)
        closeButtonImage.setOnClickListener {
            windowManager.removeView(overlay)
            isShow = false
        }
        val cancelButton = overlay.findViewById<Button>(R.id.cancel_button)
        cancelButton.setOnClickListener {
            windowManager.removeView(overlay)
            isShow = false
        }
    }
    private fun updateOverlayView(originPhone: String, type: String) {
        val appLogoImage = overlay.findViewById<ImageView>(R.id.iv_gif)
        val cancelButton = overlay.findViewById<Button>(R.id.cancel_button)
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = resources.getDimension(R.dimen.overlay_corner_radius)
        // Any language other than "en" uses the Chinese animations. An unknown type falls back to
        // the potential-risk animation.
        val animationRes : Int =  if (prefs.getLanguageConfig() == "en") {
            when (type) {
                "JEM" -> {
                    R.drawable.alrotix_animation_possiblerisk_android_eng
                }
                "SEM" -> {
                    R.drawable.alrotix_animation_highrisk_android_eng
                }
                "SPM" -> {
                    R.drawable.alrotix_animation_potential_risk_android_eng
                }
                else -> {
                    R.drawable.alrotix_animation_potential_risk_android_eng
                }
            }
        } else {
            when (type) {
                "JEM" -> {
                    R.drawable.alrotix_animation_possiblerisk_android_chi
                }
                "SEM" -> {
                    R.drawable.alrotix_animation_highrisk_android_chi
                }
                "SPM" -> {
                    R.drawable.alrotix_animation_potential_risk_android_chi
                }
                else -> {
                    R.drawable.alrotix_animation_potential_risk_android_chi
                }
            }
        }
        // The background color follows the type, and an unknown type gets yellow like SPM.
        when (type) {
            "JEM" -> {
                background.setColor(ContextCompat.getColor(this, R.color.orangeRiskColor))
            }
            "SEM" -> {
                background.setColor(ContextCompat.getColor(this, R.color.redRiskColor))
            }
            "SPM" -> {
                background.setColor(ContextCompat.getColor(this, R.color.yellowRiskColor))
            }
            else -> {
                background.setColor(ContextCompat.getColor(this, R.color.yellowRiskColor))
            }
        }
        val message = findLanguageIdentity(type)

        // overlay button message change
        val languageConfig = prefs.getLanguageConfig()
        // Anything other than "en" and "zh-hans" gets the _zh strings.
        if (languageConfig == "en") {
            cancelButton.setText(R.string.overlay_btn_message_en)
        } else if (languageConfig == "zh-hans") {
            cancelButton.setText(R.string.overlay_btn_message_sc)
        } else {
            cancelButton.setText(R.string.overlay_btn_message_zh)
        }
        overlay.background = background
        // AnimatedImageDrawable exists from API 28. If the resource is not animated, the cast
        // gives null and the image is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val animation = resources.getDrawable(animationRes, null) as? AnimatedImageDrawable
            if (animation != null) {
                appLogoImage.setImageDrawable(animation)
                animation.start()
            }
        }

        val notificationTextView = overlay.findViewById<TextView>(R.id.notification_call_status)
        notificationTextView.text = message
        val paramsOverlay= WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            @Suppress("DEPRECATION")
            (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE),
            PixelFormat.TRANSLUCENT
        )
        paramsOverlay.gravity = Gravity.CENTER
        // With CENTER gravity, a negative y shifts the overlay 50dp above the center.
        paramsOverlay.y = -convertDpToPixel(50)
        // A call that comes while the overlay is still up reuses it in place.
        if (isShow) windowManager.updateViewLayout(overlay, paramsOverlay) else windowManager.addView(overlay, paramsOverlay)
        // Set only after addView succeeds, so the close handlers and call-state listeners know the
        // view is attached.
        isShow = true
    }
    private fun findLanguageIdentity(type: String) : String {
        val languageConfig = prefs.getLanguageConfig()
        if (languageConfig == "en") {
            // An unknown type falls back to the JEM message in every language.
            return when (type) {
                "JEM" -> {
                    resources.getString(R.string.overlay_message_jem_en)
                }
                "SEM" -> {
                    resources.getString(R.string.overlay_message_sem_en)
                }
                "SPM" -> {
                    resources.getString(R.string.overlay_message_spm_en)
                }
                else -> {
                    resources.getString(R.string.overlay_message_jem_en)
                }
            }
        } else if (languageConfig == "zh-hans") {
            return when (type) {
                "JEM" -> {
                    resources.getString(R.string.overlay_message_jem_sc)
                }
                "SEM" -> {
                    resources.getString(R.string.overlay_message_sem_sc)
                }
                "SPM" -> {
                    resources.getString(R.string.overlay_message_spm_sc)
                }
                else -> {
                    resources.getString(R.string.overlay_message_jem_sc)
                }
            }
        } else {
            return when (type) {
                "JEM" -> {
                    resources.getString(R.string.overlay_message_jem_zh)
                }
                "SEM" -> {
                    resources.getString(R.string.overlay_message_sem_zh)
                }
                "SPM" -> {
                    resources.getString(R.string.overlay_message_spm_zh)
                }
                else -> {
                    resources.getString(R.string.overlay_message_jem_zh)
                }
            }
        }
    }
    private fun convertDpToPixel(dp: Int): Int {
        val px = dp * (resources.displayMetrics.density)
        // Adding 0.5 rounds to the nearest pixel. For example, 50dp at density 2.75 is 137.5,
        // which becomes 138.
        return (px + 0.5f).toInt()
    }

    /**
     * Creates a [CallResponse] for accepting a call.
     */
    private fun buildAcceptResponse(): CallResponse {
        // A default builder lets the call through unchanged.
        return CallResponse.Builder().build()
    }

    /**
     * Creates a [CallResponse] for rejecting a call using the fields indicated in the prefs.
     */
    private fun buildRejectionResponse(): CallResponse {
        // Called only when declineScamCall is true, so the first three flags are set. The call log
        // is skipped according to its own preference.
        return CallResponse.Builder()
            .setDisallowCall(prefs.getDeclineScamCall())
            .setRejectCall(prefs.getDeclineScamCall())
            .setSkipNotification(prefs.getDeclineScamCall())
            .setSkipCallLog(prefs.getSkipCallLog())
            .build()
    }

    /**
     * Attempts to fetch a name for a detected phone number from the device contacts list.
     * @param phoneNumber the phone number to search for
     * @return the contact name, or null if no contact is found
     */
    private fun getContactName(phoneNumber: String): String? {
        val uri =
            Uri.withAppendedPath(
                PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)
            )
        val projection = arrayOf(PhoneLookup.DISPLAY_NAME)
        // The query may return null, and use closes the cursor on every path.
        contentResolver.query(uri, projection, null, null, null).use { cursor ->
            if (cursor != null) {
                return if (cursor.moveToFirst()) {
                    // Column 0 is DISPLAY_NAME, the only column in the projection.
                    cursor.getString(0)
                } else null
            }
        }
        return null
    }
}
