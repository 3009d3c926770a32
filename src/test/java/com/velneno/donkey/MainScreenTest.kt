/*
 * Checks the search page and each result action inside the launched app. AppRule serves the search
 * and top-list JSON, while Robolectric shadows record started intents, toasts, the clipboard,
 * installed packages and the leanback feature. Most tests sign in, set answers before launch, and
 * wait for a title before acting, since the data arrives from the server after the first
 * composition.
 */
package com.velneno.donkey

import android.content.ClipboardManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Builds one search API record with every number as a string. The hash is ABC plus the seeder
 * count, so 40 gives ABC40, as the magnet assertions expect.
 */
fun row(name: String, seeders: Int, imdb: String = "") = """{"id":"1","name":"$name","info_hash":"ABC$seeders",
    "leechers":"2","seeders":"$seeders","size":"734003200","num_files":"1","username":"u","added":"0",
    "status":"member","category":"207","imdb":"$imdb"}"""

@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    private val app = AppRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * The field is found as the only node with a set-text action, and the button as a Search node
     * without one, because the field's label also reads Search.
     */
    private fun search(term: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(term)
        compose.onNode(hasText("Search") and !hasSetTextAction()).performClick()
    }

    /**
     * Only the first row has an imdb value; waiting for the second title makes sure both cards are
     * drawn.
     */
    private fun startWithResults() {
        app.answer("q.php", "[${row("Copper Lantern 2019", 9, "tt1234567")},${row("The Lantern Keepers", 5)}]")
        app.signedIn()
        app.launch()
        search("lantern")
        compose.waitFor("The Lantern Keepers")
    }

    /**
     * Pops the next started intent, or null when there is none, so each call checks a new launch.
     */
    private fun nextStarted() = shadowOf(app.app).nextStartedActivity

    @Test fun topRowsFill() {
        app.answer("data_top100_207.json", "[${row("Iron Meadow", 40)}]")
        app.answer("data_top100_205.json", "[${row("Harbor Watch S01E01", 30)}]")
        app.signedIn()
        app.launch()
        compose.waitFor("Iron Meadow")
        compose.waitFor("Harbor Watch S01E01")
    }

    @Test fun searchShowsResults() {
        startWithResults()
        compose.onNodeWithText("Copper Lantern 2019").assertExists()
        // Shows 9 seeders and the row's fixed 2 leechers. The size is 734003200 bytes divided by
        // 1024 twice, which is 716800 and then exactly 700.0 MB.
        compose.onNodeWithText("🌱 9 · 🔴 2 · 700.0 MB").assertExists()
        assertTrue(app.requests.any { it.path == "/q.php?q=lantern" })
    }

    @Test fun searchMessages() {
        app.signedIn()
        app.launch()
        search("  ")
        compose.waitFor("Enter a search term.")
        // A single row titled "No results returned" must be shown as no results rather than as a
        // card.
        app.answer("q.php", "[${row("No results returned", 0)}]")
        search("nothing")
        compose.waitFor("No results found")
        app.answer("q.php", "", 500)
        search("broken")
        // An empty 500 body surfaces as an error text containing "HTTP 500", so a substring match
        // is used.
        compose.waitFor("HTTP 500", substring = true)
    }

    @Test fun openMagnetPrefersPlayerhaus() {
        app.answer("data_top100_207.json", "[${row("Iron Meadow", 40)}]")
        app.signedIn()
        app.launch()
        compose.waitFor("Iron Meadow")
        // Only Iron Meadow is listed, so there is exactly one ▶️; with the player package absent,
        // it opens the store page.
        compose.onNodeWithText("▶️").performClick()
        assertEquals("market://details?id=com.playerhaus.player", nextStarted().dataString)
        // Registering the package makes the next tap target that app directly.
        shadowOf(app.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.playerhaus.player" })
        compose.onNodeWithText("▶️").performClick()
        val intent = nextStarted()
        assertEquals("com.playerhaus.player", intent.`package`)
        // The magnet carries the row's hash and the URL-encoded name, with each space becoming
        // %20.
        assertTrue(intent.dataString!!.startsWith("magnet:?xt=urn:btih:ABC40&dn=Iron%20Meadow"))
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves, which reaches the toast branch.
        shadowOf(app.app).checkActivities(true)
        compose.onNodeWithText("▶️").performClick()
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test fun copyLinkCopiesMagnet() {
        startWithResults()
        // The first "Copia link" belongs to Copper Lantern 2019, the first result, as its hash
        // ABC9 confirms.
        compose.onAllNodes(hasText("Copia link"))[0].performClick()
        val clipboard = app.app.getSystemService(ClipboardManager::class.java)
        assertTrue(clipboard!!.primaryClip!!.getItemAt(0).text.startsWith("magnet:?xt=urn:btih:ABC9&dn=Copper%20Lantern%202019"))
        assertEquals("Magnet copied!", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
    }

    @Test fun titleOpensImdb() {
        startWithResults()
        compose.onNodeWithText("Copper Lantern 2019").performClick()
        // The title page link is built from the row's imdb value, tt1234567.
        assertEquals("https://www.imdb.com/title/tt1234567/", nextStarted().dataString)
        shadowOf(app.app).checkActivities(true)
        compose.onNodeWithText("Copper Lantern 2019").performClick()
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test fun tvCardHighlightsWhenFocused() {
        // Set before launch, because MainScreen reads the leanback feature only once, when it
        // first composes.
        shadowOf(app.app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        startWithResults()
        // The focusable ancestor holding the title is the card, and RequestFocus moves focus onto
        // it.
        compose.onAllNodes(isFocusable() and hasAnyDescendant(hasText("Copper Lantern 2019"))).onFirst()
            .performSemanticsAction(SemanticsActions.RequestFocus)
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the title's layout, exposing the font weight
        // actually drawn.
        compose.onNodeWithText("Copper Lantern 2019").fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(FontWeight.Bold, layouts[0].layoutInput.style.fontWeight)
    }

    @Test fun tvShowPosterActions() {
        app.answer("data_top100_205.json", "[${row("Harbor Watch S01E01", 30, "tt7654321")}]")
        app.signedIn()
        app.launch()
        compose.waitFor("Harbor Watch S01E01")
        // On this TV show card the title takes the player path and ▶️ opens the title page, unlike
        // the cards in the other tests.
        compose.onNodeWithText("Harbor Watch S01E01").performClick()
        assertEquals("market://details?id=com.playerhaus.player", nextStarted().dataString)
        compose.onNodeWithText("▶️").performClick()
        assertEquals("https://www.imdb.com/title/tt7654321/", nextStarted().dataString)
        shadowOf(app.app).checkActivities(true)
        compose.onNodeWithText("▶️").performClick()
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test fun playItemKeepsOnlyThatItem() {
        startWithResults()
        val vm = app.activity().vm
        // runOnIdle calls playItem on the main thread once Compose is idle; index 1 is The Lantern
        // Keepers.
        compose.runOnIdle { vm.playItem(vm.state.value.results[1]) }
        compose.onNodeWithText("Copper Lantern 2019").assertDoesNotExist()
        assertEquals(listOf("The Lantern Keepers"), vm.state.value.results.map { it.title })
    }
}
