/*
 * Checks the generated view-binding classes under Robolectric. Each class inflates its layout, and
 * its fields must be the same objects found by ID in the root. Calling bind on a layout that lacks
 * a required view throws with that view's resource name.
 */
package com.cloud.whoscall

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.cloud.whoscall.databinding.ActivityCallLogBinding
import com.cloud.whoscall.databinding.ActivityMainBinding
import com.cloud.whoscall.databinding.CallLogLayoutBinding
import com.cloud.whoscall.databinding.CallNotificationBinding
import com.cloud.whoscall.databinding.ViewFloatBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun eachBindingInflatesItsLayoutAndBindsItsViews() {
        // Wraps the application in its manifest theme so that theme attributes used by the layouts
        // can resolve during inflation.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, app.applicationInfo.theme))
        val main = ActivityMainBinding.inflate(inflater)
        assertSame(main.statusLabel, main.root.findViewById(R.id.statusLabel))
        assertSame(main.declineScamCall, main.root.findViewById(R.id.declineScamCall))
        val callLog = ActivityCallLogBinding.inflate(inflater)
        assertSame(callLog.bottomNavigator, callLog.root.findViewById(R.id.bottom_navigator))
        val log = CallLogLayoutBinding.inflate(inflater)
        assertSame(log.type, log.root.findViewById(R.id.type))
        val notification = CallNotificationBinding.inflate(inflater)
        // For the notification and float layouts, the root itself is the notificationHolder view.
        assertSame(notification.root, notification.notificationHolder)
        assertSame(notification.notificationDeclineCall, notification.root.findViewById(R.id.notification_decline_call))
        val float = ViewFloatBinding.inflate(inflater)
        assertSame(float.root, float.notificationHolder)
        assertSame(float.ivGif, float.root.findViewById(R.id.iv_gif))
    }

    @Test
    fun aMissingViewIsNamed() {
        // An empty RelativeLayout has none of the required views, and the message names
        // cancel_button, the first one bind finds missing.
        val thrown = assertThrows(NullPointerException::class.java) { ViewFloatBinding.bind(RelativeLayout(app)) }
        assertEquals("Missing required view with ID: com.cloud.whoscall:id/cancel_button", thrown.message)
    }
}
