/*
 * Keeps HTTP-DNS results in a version-1 SQLite file with three tables: resolved ips per host,
 * carrier and type; unit sets keyed by host and aug; and white-listed hosts. Writes of several
 * rows go through inTransaction, so a batch is stored whole or not at all, while single-row writes
 * and queries open the helper's database directly. Rows are mapped back to IpInfo and
 * DomainUnitEntity by column name.
 */
package app.dns.union

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.dns.common.model.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import okhttp3.httpdns.IpInfo

/** HTTP-DNS data kept in SQLite: the ips of each host, the hosts' unit sets and the white list. */
class DnsDatabase(context: Context) : SQLiteOpenHelper(context, "httpdns.db", null, 1) {

    /**
     * Runs only when the database file does not exist yet; ip_info has no key, so the same ip can
     * be stored more than once.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ip_info (host TEXT, carrier TEXT, dns_type INTEGER, ip TEXT, port INTEGER," +
                " ttl INTEGER, weight INTEGER, dn_unit_set TEXT, expire INTEGER)"
        )
        db.execSQL("CREATE TABLE domain_unit (host TEXT, aug TEXT, dn_unit_set TEXT, network_type TEXT, PRIMARY KEY (host, aug))")
        db.execSQL("CREATE TABLE white_domain (host TEXT PRIMARY KEY)")
    }

    /**
     * With the version fixed at 1 this is not called, and its empty body leaves the tables as they
     * are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Appends without deleting anything, so inserting a list that is already stored duplicates its
     * rows.
     */
    fun insertIpInfoList(list: List<IpInfo>) = inTransaction { db ->
        list.forEach { db.insert("ip_info", null, it.toValues()) }
    }

    /** Replaces the stored ips of the address's host, carrier and type with its list. */
    fun updateAddressInfo(info: AddressInfo) = inTransaction { db ->
        db.delete("ip_info", "host = ? AND carrier = ? AND dns_type = ?", arrayOf(info.host, info.carrier, info.dnsType.toString()))
        // The delete and these inserts share one transaction, so a failure part-way leaves the old
        // ips in place.
        info.ipList.forEach { db.insert("ip_info", null, it.toValues()) }
    }

    fun queryAddressInfo(host: String, carrier: String): AddressInfo? {
        // Only TYPE_HTTP rows are read here; TYPE_HTTP_ALLNET ips come back only through
        // queryIpInfoMap. No matching row gives null, not an empty AddressInfo.
        val list = queryIps("host = ? AND carrier = ? AND dns_type = ?", host, carrier, DnsType.TYPE_HTTP.value.toString())
        return if (list.isEmpty()) null else AddressInfo(host, DnsType.TYPE_HTTP.value, carrier).apply { ipList.addAll(list) }
    }

    /** The stored ips of a type, keyed by host plus carrier. */
    fun queryIpInfoMap(type: DnsType): Map<String, MutableList<IpInfo>> =
        queryIps("dns_type = ?", type.value.toString()).groupByTo(mutableMapOf()) { it.host + it.carrier }

    fun updateDomainUnit(entity: DomainUnitEntity) {
        val values = ContentValues().apply {
            put("host", entity.host)
            put("aug", entity.aug)
            put("dn_unit_set", entity.dnUnitSet)
            put("network_type", entity.networkType)
        }
        // The (host, aug) primary key makes this an upsert: an existing row for the same pair is
        // replaced whole.
        writableDatabase.insertWithOnConflict("domain_unit", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removeDomainUnit(host: String, aug: String) {
        writableDatabase.delete("domain_unit", "host = ? AND aug = ?", arrayOf(host, aug))
    }

    fun queryDomainUnit(host: String, aug: String): DomainUnitEntity? =
        readableDatabase.query("domain_unit", null, "host = ? AND aug = ?", arrayOf(host, aug), null, null, null).use {
            // No expiry column exists, so the entity comes back with 0L; a null dn_unit_set throws
            // NullPointerException, while a null network type becomes empty.
            if (it.moveToFirst()) DomainUnitEntity(it.text("dn_unit_set")!!, 0L, host, aug, it.text("network_type").orEmpty()) else null
        }

    /** Stores white-listed hosts, first dropping the stored ones when replace is set. */
    fun saveWhiteList(hosts: List<String>, replace: Boolean) = inTransaction { db ->
        if (replace) db.delete("white_domain", null, null)
        // CONFLICT_IGNORE skips hosts already stored, so duplicates in the list or in the table
        // leave one row per host.
        hosts.forEach { host ->
            db.insertWithOnConflict("white_domain", null, ContentValues().apply { put("host", host) }, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    fun queryWhiteList(): List<String> =
        readableDatabase.query("white_domain", arrayOf("host"), null, null, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    private fun queryIps(selection: String, vararg args: String): List<IpInfo> =
        readableDatabase.query("ip_info", null, selection, args, null, null, null).use { c ->
            generateSequence {
                // Each pull of the sequence advances the cursor one row, and null at the end stops
                // it; toList consumes it fully before use closes the cursor.
                if (!c.moveToNext()) null else IpInfo(
                    c.text("host")!!, c.number("dns_type").toInt(), c.number("ttl"), c.text("carrier"), c.text("ip")!!,
                    c.number("port").toInt(), c.number("weight").toInt(), c.text("dn_unit_set"), expire = c.number("expire")
                )
            }.toList()
        }

    /**
     * setTransactionSuccessful is reached only if block returns normally, so an exception makes
     * endTransaction roll back everything block wrote.
     */
    private fun inTransaction(block: (SQLiteDatabase) -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun IpInfo.toValues() = ContentValues().apply {
        put("host", host)
        put("carrier", carrier)
        put("dns_type", dnsType)
        put("ip", ip)
        put("port", port)
        put("ttl", ttl)
        put("weight", weight)
        put("dn_unit_set", dnUnitSet)
        put("expire", expire)
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the query's
     * result.
     */
    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun Cursor.number(column: String): Long = getLong(getColumnIndexOrThrow(column))
}
