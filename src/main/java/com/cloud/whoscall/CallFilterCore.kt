/*
 * Bridges a React Native app to the device's call-screening setup: it reports readiness, keeps
 * block, identification and white lists, and returns counters and call-log pages. initCallFilter
 * must run first, because it builds the CallFilterHelper that almost every other method writes
 * through; before that, methods fail with UninitializedPropertyAccessException, either from
 * requireHelper or from touching the lateinit field. List methods parse caller JSON, then merge
 * with, remove from or replace the helper's stored lists. callFilterStatus holds the last status
 * seen, and a status event is sent only when a recheck finds a different value.
 */
package com.cloud.whoscall

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.cloud.whoscall.models.CountIdentification
import com.cloud.whoscall.models.Identification
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson

import org.json.JSONObject

class CallFilterCore(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  private val mContext: ReactApplicationContext = reactContext
  private lateinit var helper: CallFilterHelper
  /**
   * Last status seen, either "enabled" or "disabled"; each recheck compares against it so that
   * repeated checks with no change send no event.
   */
  private var callFilterStatus: String = "disabled"

  override fun getName(): String {
    return "CallFilterCore"
  }

  /**
   * Registered by updateCallFilterStatus(true). It reacts to every activity result regardless of
   * requestCode and rechecks the status the same way that method does.
   */
  private val activityEventListener = object : BaseActivityEventListener() {
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {
      val nextStatus = if (helper.getCallFilterStatus()) "enabled" else "disabled"
      if (callFilterStatus != nextStatus) {
        helper.sendStatusEvent(nextStatus)
      }
      callFilterStatus = nextStatus
    }
  }

  // Fails like a lateinit access when initCallFilter has not been called yet
  private fun requireHelper() {
    if (!::helper.isInitialized) {
      throw UninitializedPropertyAccessException("lateinit property helper has not been initialized")
    }
  }

  /**
   * Both "Block" and "Identification" arrays must be present, and each element needs "phone" and
   * "source"; otherwise JSONException is thrown and callers turn it into a rejection. An empty
   * string returns two empty lists without parsing.
   */
  fun parseJson(jsonString: String): Pair<ArrayList<Identification>, ArrayList<Identification>> {
    val blackList = ArrayList<Identification>()
    val identification = ArrayList<Identification>()

    if (jsonString.isNotEmpty()) {
      val jsonObject = JSONObject(jsonString)
      val blockArray = jsonObject.getJSONArray("Block")
      val identificationArray = jsonObject.getJSONArray("Identification")


      for (index in 0 until blockArray.length()) {
        val element = blockArray.getJSONObject(index)
        val phone = element.getString("phone")
        val source = element.getString("source")
        // org.json's optString returns the text "null" for a JSON null, so {"area_code": null}, a
        // missing key and an empty value all become "", and they group together in later
        // deduplication.
        val areaCode = element.optString("area_code", "").takeIf { it != "null" } ?: ""
        val blackListItem = Identification(
          phone = phone,
          source = source,
          area_code = areaCode
        )
        blackList.add(blackListItem)
      }

      for (index in 0 until identificationArray.length()) {
        val element = identificationArray.getJSONObject(index)
        val phone = element.getString("phone")
        val source = element.getString("source")
        val areaCode = element.optString("area_code", "").takeIf { it != "null" } ?: ""
        val identificationItem = Identification(
          phone = phone,
          source = source,
          area_code = areaCode
        )
        identification.add(identificationItem)
      }

    }

    return Pair(blackList, identification)
  }

  /**
   * Same element rules as parseJson, but it reads only the "White" array.
   */
  fun parseWhiteListJson(jsonString: String): ArrayList<Identification> {
    val whiteList = ArrayList<Identification>()

    if (jsonString.isNotEmpty()) {
      val jsonObject = JSONObject(jsonString)
      val whiteArray = jsonObject.getJSONArray("White")

      for (index in 0 until whiteArray.length()) {
        val element = whiteArray.getJSONObject(index)
        val phone = element.getString("phone")
        val source = element.getString("source")
        val areaCode = element.optString("area_code", "").takeIf { it != "null" } ?: ""
        val whiteListItem = Identification(
          phone = phone,
          source = source,
          area_code = areaCode
        )
        whiteList.add(whiteListItem)
      }

    }

    return whiteList
  }

  @ReactMethod
  fun initCallFilter(configJson: String, promise: Promise) {
    // The helper is built before the config is parsed, so it exists even when the promise is
    // rejected for bad JSON. The helper it replaces stops watching the call log.
    if (::helper.isInitialized) helper.removeObserver()
    helper = CallFilterHelper(currentActivity, mContext)
    // Takes the starting status from this helper, so the first status event goes out only when a
    // later check differs from it.
    callFilterStatus = if (helper.getCallFilterStatus()) "enabled" else "disabled"
    try {
      val jsonObject = JSONObject(configJson)
      // A missing "language" key rejects the promise, but the helper built above stays in place.
      val language = jsonObject.getString("language")
      helper.updateLanguageConfig(language)
      promise.resolve("Init call filter successfully.")
    } catch (e: Exception) {
      promise.reject("INIT_CALL_FILTER_ERROR", "Failed to parse configJson: " + e.message)
    }
  }

  @ReactMethod
  fun updateCallFilterStatus(enable: Boolean, promise: Promise) {
    // The listener is registered before init so that a later activity result can recheck the
    // status.
    if (enable) {
      mContext.addActivityEventListener(activityEventListener)
      helper.init()
    } else {
      helper.updateCallFilterStatus(false)
    }
    // The promise gets the status as rechecked after the change, so it can still be "disabled"
    // after enable is true.
    val nextStatus = if (helper.getCallFilterStatus()) "enabled" else "disabled"
    if (callFilterStatus != nextStatus) {
      helper.sendStatusEvent(nextStatus)
    }
    callFilterStatus = nextStatus
    promise.resolve(nextStatus)
  }

  @ReactMethod
  fun getCallFilterStatus(promise: Promise) {
    // Uses this module's own checks rather than the helper, so it works before initCallFilter.
    if (checkCallFilterStatus()) {
      promise.resolve("enabled")
    } else {
      promise.resolve("disabled")
    }
  }

  private val prefs by lazy { ScreeningPreferences(mContext) }
  private val roleManager by lazy { mContext.getSystemService(RoleManager::class.java) }

  private fun hasCallScreeningRole(): Boolean {
    return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
  }

  private fun readCalLogPermissionGranted(): Boolean {
    return ContextCompat.checkSelfPermission(
      mContext,
      Manifest.permission.READ_CALL_LOG
    ) == PackageManager.PERMISSION_GRANTED
  }

  private fun readPhoneStatePermissionGranted(): Boolean {
    return ContextCompat.checkSelfPermission(
      mContext,
      Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED
  }

  private fun readDrawOverlaysPermissionGranted(): Boolean {
    // Below API 23 there is no overlay permission to check, so it counts as granted.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext)
  }

  val serviceEnabled: Boolean
    get() = prefs.isServiceEnabled

  fun checkCallFilterStatus(): Boolean {
    // Needs the role, all three permissions and the stored service flag together, evaluated left
    // to right with short-circuiting.
    return hasCallScreeningRole() && readCalLogPermissionGranted() && readPhoneStatePermissionGranted() && readDrawOverlaysPermissionGranted() && serviceEnabled
  }

  @ReactMethod
  fun getCountIdentifiedList(promise: Promise) {
    // Counters come straight from ScreeningPreferences as a Gson JSON string and do not need the
    // helper.
    promise.resolve(Gson().toJson(prefs.identifiedCountList))
  }

  @ReactMethod
  fun getCountBlockedList(promise: Promise) {
    promise.resolve(Gson().toJson(prefs.blockCountList))
  }


  /**
   * Clears both counter lists through the helper, so the helper must be initialized.
   */
  @ReactMethod
  fun clearCountList(promise: Promise) {
    val emptyBlockList = ArrayList<CountIdentification>()
    val emptyIdentifiedList = ArrayList<CountIdentification>()
    helper.updateBlockCountList(emptyBlockList)
    helper.updateIdentifiedCountList(emptyIdentifiedList)
    promise.resolve("success")
  }

  @ReactMethod
  fun setDeclineScamCall(enableDeclineScamCall: Boolean, promise: Promise) {
    helper.setDeclineScamCall(enableDeclineScamCall)
    promise.resolve("success")
  }

  @ReactMethod
  fun insertCallFilterList(filterJson: String, promise: Promise) {
    requireHelper()
    // On a parse error the method rejects and returns at once, so the stored lists are left as
    // they were.
    val (blockList, identifiedList) = try {
      parseJson(filterJson)
    } catch (e: Exception) {
      return promise.reject("FILTER_JSON_ERROR", "Failed to parse filterJson: " + e.message)
    }
    if (blockList.isNotEmpty()) {
      // Existing entries come before new ones, which decides which entry wins among duplicates
      // that are not "scam".
      val existedBlockList = helper.getBlackList()
      existedBlockList.addAll(blockList)
      // For duplicates of the same phone and area code, keep the "scam" entry if there is one
      val flattenedList = existedBlockList
        .groupBy { it.phone to it.area_code }
        .map { (_, items) ->
          items.sortedByDescending { it.source == "scam" }.first()
        }
      val uniqueBlockList = ArrayList(flattenedList)
      helper.updateBlackList(uniqueBlockList)
    }
    if (identifiedList.isNotEmpty()) {
      val existedIdentifiedList = helper.getIdentificationLst()
      existedIdentifiedList.addAll(identifiedList)

      // Same rule as the block list: a scam entry wins, otherwise the first existing entry stays.
      val flattenedList = existedIdentifiedList
        .groupBy { it.phone to it.area_code }
        .map { (_, items) ->
          items.sortedByDescending { it.source == "scam" }.first()
        }
      val uniqueIndentifiedList = ArrayList(flattenedList)

      helper.updateIdentificationLst(uniqueIndentifiedList)
    }
    promise.resolve("success")
  }

  @ReactMethod
  fun deleteCallFilterList(filterJson: String, promise: Promise) {
    requireHelper()
    val (blockList, identifiedList) = try {
      parseJson(filterJson)
    } catch (e: Exception) {
      return promise.reject("FILTER_JSON_ERROR", "Failed to parse filterJson: " + e.message)
    }

    if (blockList.isNotEmpty()) {
      val existedBlockList = helper.getBlackList()
      // An entry is removed only when phone, area code and source all match, so deleting {"123",
      // "", "spam"} leaves {"123", "", "scam"} in place.
      existedBlockList.removeAll { existingItem ->
        blockList.any { removeItem ->
          existingItem.phone == removeItem.phone &&
            existingItem.area_code == removeItem.area_code &&
            existingItem.source == removeItem.source
        }
      }
      helper.updateBlackList(existedBlockList)
    }
    if (identifiedList.isNotEmpty()) {
      val existedIdentifiedList = helper.getIdentificationLst()
      // Matching uses the same three-field rule as the block list.
      existedIdentifiedList.removeAll { existingItem ->
        identifiedList.any { removeItem ->
          existingItem.phone == removeItem.phone &&
            existingItem.area_code == removeItem.area_code &&
            existingItem.source == removeItem.source
        }
      }
      helper.updateIdentificationLst(existedIdentifiedList)
    }
    promise.resolve("success")
  }

  @ReactMethod
  fun updateCallFilterList(filterJson: String, promise: Promise) {
    requireHelper()
    val (blockList, identifiedList) = try {
      parseJson(filterJson)
    } catch (e: Exception) {
      return promise.reject("FILTER_JSON_ERROR", "Failed to parse filterJson: " + e.message)
    }
    // Replaces both lists outright, so an empty filterJson clears them both.
    helper.updateBlackList(blockList)
    helper.updateIdentificationLst(identifiedList)
    promise.resolve("success")
  }

  @ReactMethod
  fun deleteAllCallFilterList(promise: Promise) {
    val emptyBlockList = ArrayList<Identification>()
    val emptyIdentifiedList = ArrayList<Identification>()
    helper.updateBlackList(emptyBlockList)
    helper.updateIdentificationLst(emptyIdentifiedList)
    promise.resolve("success")
  }


  @ReactMethod
  fun getCallLogList(page: Int, size: Int, promise: Promise) {
    // When filtering is off, it resolves an empty string instead of a JSON array.
    if (helper.getCallFilterStatus()) {
      val callLog = helper.readCallLog(page, size)
      promise.resolve(Gson().toJson(callLog))
    } else {
      promise.resolve("")
    }
  }

  @ReactMethod
  fun getAndroidPermission(promise: Promise) {
    val permissionObject = JSONObject()
    // These flags come from the helper's getters, not from the private checks used by
    // checkCallFilterStatus.
    permissionObject.put("CallScreeningRole", helper.getCallScreeningRoleGranted())
    permissionObject.put("CalLogPermission", helper.getCalLogPermissionGranted())
    permissionObject.put("PhoneStatePermission", helper.getPhoneStatePermissionGranted())
    permissionObject.put("DrawOverlaysPermission", helper.getDrawOverlaysPermissionGranted())
    promise.resolve(permissionObject.toString())
  }

  @ReactMethod
  fun updateWhiteList(filterJson: String, promise: Promise) {
    requireHelper()
    val whiteList = try {
      parseWhiteListJson(filterJson)
    } catch (e: Exception) {
      return promise.reject("FILTER_JSON_ERROR", "Failed to parse filterJson: " + e.message)
    }
    // Replaces the whole white list; empty input clears it.
    helper.updateWhiteList(whiteList)
    promise.resolve("success")
  }

  @ReactMethod
  fun insertWhiteList(filterJson: String, promise: Promise) {
    requireHelper()
    val whiteList = try {
      parseWhiteListJson(filterJson)
    } catch (e: Exception) {
      return promise.reject("FILTER_JSON_ERROR", "Failed to parse filterJson: " + e.message)
    }
    if (whiteList.isNotEmpty()) {
      val existedWhiteList = helper.getWhiteList()
      existedWhiteList.addAll(whiteList)
      // No source takes priority here: the first item in each phone and area-code group wins, so
      // an existing entry is kept over a new duplicate.
      val flattenedList = existedWhiteList
        .groupBy { it.phone to it.area_code }
        .map { (_, items) ->
          items.first()
        }
      helper.updateWhiteList(ArrayList(flattenedList))
    }
    promise.resolve("success")
  }

  @ReactMethod
  fun deleteWhiteList(filterJson: String, promise: Promise) {
    requireHelper()
    val whiteList = try {
      parseWhiteListJson(filterJson)
    } catch (e: Exception) {
      return promise.reject("FILTER_JSON_ERROR", "Failed to parse filterJson: " + e.message)
    }
    if (whiteList.isNotEmpty()) {
      val existedWhiteList = helper.getWhiteList()
      // Uses the same three-field match as list deletion.
      existedWhiteList.removeAll { existingItem ->
        whiteList.any { removeItem ->
          existingItem.phone == removeItem.phone &&
            existingItem.area_code == removeItem.area_code &&
            existingItem.source == removeItem.source
        }
      }
      helper.updateWhiteList(existedWhiteList)
    }
    promise.resolve("success")
  }

  @ReactMethod
  fun deleteAllWhiteList(promise: Promise) {
    val emptyWhiteList = ArrayList<Identification>()
    helper.updateWhiteList(emptyWhiteList)
    promise.resolve("success")
  }

  @ReactMethod
  fun getWhiteList(promise: Promise) {
    requireHelper()
    // Reads the white list from preferences after the helper check, so this still fails before
    // initCallFilter even though the helper is not used.
    val whiteList = prefs.callerWhiteList
    promise.resolve(Gson().toJson(whiteList))
  }

}
