/*
 * Tests ConfigUpdateChecker and ConfigStorage against a local config server signed with
 * "sign-key", for product p1 under condition region=CN. The listener, exception handler, retry
 * policy and statistics handler are recorders backed by concurrent collections. Each test
 * therefore checks what was reported: finished tasks, failure codes per config, deletions, retry
 * outcomes, stats events and exceptions. The cases cover updating a file config and a database
 * config, the code for each kind of server answer, failed checks reaching the retry policy,
 * cleanup of older local copies and of other conditions' files, and task-stat sampling.
 */
package app.config.update.check

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.cloud.config.core.api.StateListener
import app.common.CloudLoggerImpl
import app.config.update.model.ConfigInfo
import app.nearx.cloudconfig.CloudConfigEnv
import app.nearx.cloudconfig.api.AreaHost
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.nearx.cloudconfig.retry.RetryPolicy
import app.nearx.net.UrlConnectionHttpClient
import app.task.stat.TaskStat
import cloudconfig.server.ConfigServer
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConfigUpdateCheckerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val logger = CloudLoggerImpl(Log.WARN, "test")
    /**
     * These collections are fed from callbacks that may run on other threads. failures keeps only
     * the last code for each config id.
     */
    private val failures = ConcurrentHashMap<String, Int>()
    private val finished = CopyOnWriteArrayList<String>()
    private val deleted = CopyOnWriteArrayList<String>()
    private val retry = CopyOnWriteArrayList<String>()
    private val events = CopyOnWriteArrayList<Map<String, String>>()
    private val errors = CopyOnWriteArrayList<Throwable>()
    private val listener = object : StateListener {
        override fun onConfigFailed(type: Int, configId: String, errorCode: Int, e: Throwable) {
            failures[configId] = errorCode
        }
        override fun onConfigDeleted(type: Int, configId: String, version: Int, path: String) {
            deleted.add(configId)
        }
        override fun onTaskFinished(type: Int, configId: String, version: Int, extra: String) {
            finished.add("$configId@$version")
        }
    }
    private val handler = object : ExceptionHandler {
        override fun onException(message: String, t: Throwable) {
            errors.add(t)
        }
    }
    private lateinit var server: ConfigServer
    private lateinit var storage: ConfigStorage
    private lateinit var checker: ConfigUpdateChecker

    /**
     * The conditions string picks the store. Two storages with different conditions keep separate
     * files and product versions, as the clear-other-conditions test shows.
     */
    private fun storage(conditions: String) =
        ConfigStorage(context, CloudConfigEnv.TEST, "p1", "", conditions, logger, false)

    /**
     * Each item asks about a config id at the version that storage currently records for it.
     */
    private fun items(vararg codes: String) = codes.map { CheckUpdateConfigItem(it, storage.configVersion(it)) }

    private fun file(name: String, text: String) = File(context.cacheDir, name).apply { writeText(text) }

    @Before
    fun setUp() {
        server = ConfigServer.start("sign-key")
        storage = storage("region=CN")
        val http = UrlConnectionHttpClient()
        val policy = object : RetryPolicy {
            override fun onCheckSuccess() { retry.add("success") }
            override fun onCheckFailed(failureTime: String) { retry.add("failed") }
            override fun onDownloadStart() {}
        }
        val stats = object : StatisticHandler {
            override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
                events.add(map)
            }
        }
        // The same region condition as the storage, which shows up in the stats events as region
        // CN.
        val logic = ConfigLogicImpl(context, "p1", 100, mapOf("region" to "CN"), handler, listener, logger, stats)
        val host = object : AreaHost { override fun host() = server.checkUpdateUrl() }
        checker = ConfigUpdateChecker(storage, logger, listener, http, host, policy, CheckUpdateRequest(http), "sign-key", logic)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun updateCheckAppliesFileAndDatabaseConfigs() {
        // A one-row SQLite file serves as the database config. After the update it must open and
        // read back "one" at the path the storage builds for it.
        val db = File(context.cacheDir, "kv.db")
        SQLiteDatabase.openOrCreateDatabase(db, null).use {
            it.execSQL("CREATE TABLE kv(k TEXT, v TEXT)")
            it.execSQL("INSERT INTO kv VALUES('a', 'one')")
        }
        // c_file is put with 2 and 3, and c_db with 1 and 2. The same pairs come back in the
        // stored ConfigInfo values, and buildConfigPath takes them in the reverse order.
        server.put("c_file", 2, 3, false, file("c.txt", "hello"))
        server.put("c_db", 1, 2, false, db)

        // The empty code yields no task, so only two finish. The outcome arrives later, so the
        // loop waits up to about 10 seconds for the retry policy to be told.
        assertTrue(checker.requestUpdate(context, listOf("c_file", "c_db", "")))
        for (i in 0 until 100) if (retry.isEmpty()) Thread.sleep(100)

        assertEquals(listOf("success"), retry)
        assertEquals(listOf("c_file@3", "c_db@2"), finished)
        assertEquals(listOf(ConfigInfo("c_file", 2, 3), ConfigInfo("c_db", 1, 2)), storage.listLocalConfigs())
        assertEquals("hello", File(storage.buildConfigPath("c_file", 3, 2)).readText())
        SQLiteDatabase.openDatabase(storage.buildConfigPath("c_db", 2, 1), null, SQLiteDatabase.OPEN_READONLY).use {
            assertEquals("one", it.compileStatement("SELECT v FROM kv").simpleQueryForString())
        }
        // The product version equals the larger of the two stored versions, 3.
        assertEquals(3, storage.productVersion)
        // One event for each of the two configs; the first reports success and the region.
        assertEquals(2, events.size)
        assertEquals(listOf("true", "CN"), listOf(events[0]["is_success"], events[0]["region"]))
        assertTrue(errors.isEmpty())
    }

    @Test
    fun reportsEachAnswerWithItsCode() {
        // c_same is stored at version 1, and the server also offers version 1, which gives -5.
        File(storage.buildConfigPath("c_same", 1, 2)).writeText("x")
        storage.setConfigVersion("c_same", 1)
        // c_plugin is recorded at version 2 while the server offers version 1 with type 3, which
        // gives -8.
        storage.setConfigVersion("c_plugin", 2)
        // c_gone has a local file at version 4. The server answers version -1 for it, which gets
        // it reported as deleted, removes the file and resets its version to 0.
        val gone = File(storage.buildConfigPath("c_gone", 4, 2)).apply { writeText("old") }
        storage.setConfigVersion("c_gone", 4)
        // c_new is held as a directory at version 1 with type 3. Fetching version 2 removes that
        // old directory.
        val plugin1 = File(storage.buildConfigPath("c_new", 1, 3)).apply { mkdirs(); File(this, "a").writeText("1") }
        storage.setConfigVersion("c_new", 1)
        val content = file("c.txt", "new")
        server.put("c_new", 3, 2, false, content)
        server.put("c_same", 2, 1, false, content)
        server.put("c_plugin", 3, 1, false, content)
        // Server versions -2 and 0 give the codes -2 and -3, and the flag set on c_wifi gives -12.
        server.put("c_gone", 2, -1, false, null)
        server.put("c_bad", 2, -2, false, null)
        server.put("c_off", 2, 0, false, null)
        server.put("c_wifi", 2, 5, true, content)

        // One check covers all seven answers, and each config gets its own outcome even when
        // others in the batch fail.
        checker.checkUpdate(context, items("c_same", "c_plugin", "c_gone", "c_bad", "c_off", "c_wifi", "c_new"))
        assertFalse(plugin1.exists())
        assertEquals(mapOf("c_same" to -5, "c_plugin" to -8, "c_bad" to -2, "c_off" to -3, "c_wifi" to -12), failures)
        assertEquals(listOf("c_gone"), deleted)
        assertFalse(gone.exists())
        assertEquals(0, storage.configVersion("c_gone"))
        assertEquals(listOf("failed"), retry)
        assertEquals(0, storage.productVersion)

        failures.clear()
        // Only c_unknown, which the server does not know, is reported, with -11; c_same is not
        // reported as failed this time.
        checker.checkUpdate(context, items("c_same", "c_unknown"))
        assertEquals(mapOf("c_unknown" to -11), failures)

        failures.clear()
        retry.clear()
        // A server error of 500 fails the requested config with -101, and the retry policy hears
        // "failed" again.
        server.errorCode = 500
        checker.checkUpdate(context, items("c_same"))
        assertEquals(mapOf("c_same" to -101), failures)
        assertEquals(listOf("failed"), retry)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun failedChecksReachTheRetryPolicyAndFreeTheirCodes() {
        // The first check of the unknown code records -11. The -101 from the failed second check
        // then replaces it, since failures keeps only the last code per id.
        checker.checkUpdate(context, items("c_none"))
        server.errorCode = 500
        checker.checkUpdate(context, items("c_none"))
        assertEquals(mapOf("c_none" to -101), failures)
        assertEquals(listOf("failed", "failed"), retry)
        // With the server stopped, each of the two checks reports one exception to the handler.
        server.stop()
        repeat(2) { checker.checkUpdate(context, items("c_none")) }
        assertEquals(2, errors.size)
    }

    @Test
    fun listingKeepsTheNewestCopyAndDeletesTheOthers() {
        // Two copies of "a" (versions 1 and 3, type 2) and two of "b" (versions 1 and 2, type 1)
        // are on disk. Listing keeps the newest copy of each and deletes the rest.
        val a1 = File(storage.buildConfigPath("a", 1, 2)).apply { writeText("1") }
        val a3 = File(storage.buildConfigPath("a", 3, 2)).apply { writeText("3") }
        val (b1, b2) = listOf(1, 2).map { File(storage.buildConfigPath("b", it, 1)).apply { parentFile!!.mkdirs(); writeText("") } }

        assertEquals(setOf(ConfigInfo("a", 2, 3), ConfigInfo("b", 1, 2)), storage.listLocalConfigs().toSet())
        assertEquals(listOf(false, true, false, true), listOf(a1, a3, b1, b2).map { it.exists() })

        storage.setConfigVersion("b", 2)
        // Called with b2, deleteOldConfigs deletes that file as well and resets b's stored version
        // to 0.
        storage.deleteOldConfigs("b", 1, b2)
        assertFalse(b2.exists())
        assertEquals(0, storage.configVersion("b"))
    }

    @Test
    fun clearOtherConditionsKeepsTheCurrentOnes() {
        // A second storage for region=US. Both storages get product version 7 plus one type-1
        // config "d" and one type-2 config "a".
        val other = storage("region=US")
        val paths = listOf(storage, other).map {
            it.productVersion = 7
            File(it.buildConfigPath("d", 1, 1)).apply { parentFile!!.mkdirs(); writeText("") }
            File(it.buildConfigPath("a", 1, 2)).apply { writeText("x") }
        }

        // Only the US storage's "a" file is removed and its product version reset to 0, while the
        // CN copies stay. The database list then holds only the CN "d".
        storage.clearOtherConditions()
        assertEquals(listOf(true, false), paths.map { it.exists() })
        assertEquals(listOf(File(storage.buildConfigPath("d", 1, 1)).name), context.databaseList().toList())
        assertEquals(listOf(7, 0), listOf(storage.productVersion, other.productVersion))
    }

    @Test
    fun taskStatsAreSampledByPercent() {
        // With a sample rate of 0, toMap returns null, so nothing is reported. At 100, the map
        // carries the recorded error message, the last step and is_success false.
        assertNull(TaskStat.create(0, "p1", "c", 2, 1, "pkg", emptyMap(), handler, listener, null).toMap(context))
        val stat = TaskStat.create(100, "p1", "c", 2, 1, "pkg", emptyMap(), handler, listener, null)
        stat.recordError(IllegalStateException("boom"))
        stat.updateStep(2)
        assertEquals(listOf("boom", "2", "false"), stat.toMap(context)!!.let { listOf(it["error_message"], it["step"], it["is_success"]) })
    }
}
