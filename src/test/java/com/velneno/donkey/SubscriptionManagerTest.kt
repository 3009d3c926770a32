/*
 * Walks one SubscriptionManager through the trial rule as a single ordered sequence, so each
 * assertion depends on the state left by the calls before it.
 */
package com.velneno.donkey

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velneno.donkey.subscription.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SubscriptionManagerTest {
    @Test fun trialRule() {
        val m = SubscriptionManager(ApplicationProvider.getApplicationContext())
        assertEquals(0, m.getDaysUsed())
        m.markFirstUse()
        assertFalse(m.isTrialExpired())
        m.simulateExpiredTrial()
        // A second markFirstUse after simulateExpiredTrial must not restart the count: days stay
        // at 7 and the trial counts as expired.
        m.markFirstUse()
        assertEquals(7, m.getDaysUsed())
        assertTrue(m.isTrialExpired())
        m.saveCustomerId("cus_1")
        m.saveGoogleId("g1")
        // A saved customer id lifts the expiry; clearSubscription brings it back but keeps the
        // Google id, which only resetAll removes.
        assertFalse(m.isTrialExpired())
        m.clearSubscription()
        assertTrue(m.isTrialExpired())
        assertEquals("g1", m.getGoogleId())
        m.resetAll()
        assertNull(m.getGoogleId())
        m.markFirstUse()
        assertFalse(m.isTrialExpired())
        // Even after a fresh local start, the server's trial flag alone makes the trial expired.
        m.setTrialUsedOnServer(true)
        assertTrue(m.isTrialExpired())
    }
}
