/*
 * Stores monitoring data in one SQLite database and offers load, save, count and prune methods per
 * table: speed tests, connectivity checks, CDR counters, QOS days, traffic totals, battery,
 * signal, RAT durations, app data buckets, scheduled tasks, the upload queue and per-app traces.
 * The constructor opens the database through the nested OpenHelper, which builds the newest schema
 * or upgrades an older one step by step. It then compiles reusable statements held in fields,
 * which the write methods bind and execute. Batch saves mostly run in a transaction that first
 * deletes old or expired rows and then inserts the new set, so a throw before
 * setTransactionSuccessful rolls the batch back. Most methods catch exceptions, log them through
 * RoMonitor and return a fallback such as -1, 0, false, null or an empty collection.
 */
package com.tm.util;

import battery.BatteryInfo;
import battery.BatteryOptimization;
import battery.DozeState;
import battery.PowerSaveState;
import com.tm.monitoring.CDRData;
import com.tm.monitoring.RoMonitor;
import app.config.CoreConfig;
import app.network2.ConnectionRecord;
import app.connectivity.IadQueryResult;
import app.monitor.TrafficCounters;
import app.monitor.UsageRecord;
import netinfo.StorageInfo;
import network.NetworkTypes;
import app.network.CellLevelHistogram;
import app.network.SignalRecord;
import app.qos.QosStats;
import remotetask.RemoteTask;
import diag.report.TxFlags;
import diag.report.UploadRequest;
import app.servicestate.ServiceStateTrace;
import speedtest.TestType;
import app.results.TestResult;
import app.store.PrefsEditor;
import app.notification.TaskConfig;
import app.task.TaskParser;
import speedtest.AverageMode;
import app.time.TimeFormatter;
import time.TimeRange;
import traffic.DataUsageReader;
import traffic.UidTraffic;
import usage.tracking.UsageSession;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single SQLiteDatabase and the statements compiled against it. The table-specific methods
 * share that handle, so they all work on the connection that prepareStatements opened.
 */
public class MonitoringDatabase {
	/**
	 * Each compiled statement below is created once in prepareStatements and reused. Android keeps
	 * parameter bindings on a statement between executions, so a method must bind every parameter
	 * it needs before executing.
	 */
	private SQLiteStatement insertQosStatement;
	private SQLiteStatement insertConnectTestStatement;
	private SQLiteStatement insertNetworkServiceStateStatement;
	private final CoreConfig settings;
	private final Context context;
	private SQLiteStatement insertTotalTrafficStatement;
	private SQLiteStatement insertSignalStrengthStatement;
	private SQLiteStatement insertFtStatement;
	private SQLiteStatement insertBatteryStatement;
	private SQLiteStatement insertRatDurationStatement;
	
	private SQLiteStatement insertTraceStatement;
	/**
	 * Single-column selects by Trace id, run one after another by loadTaskState.
	 */
	private SQLiteStatement selectTracePackageNameStatement, selectTraceApplicationNameStatement, selectTraceFlagsStatement;
	private SQLiteStatement countTraceStatement;
	private SQLiteStatement selectTraceUidStatement;
	/**
	 * These three rename a uid across Trace, TraceEntries and TraceAggregations; updateTraceUid
	 * runs them inside one transaction.
	 */
	private SQLiteStatement updateTraceUidStatement;
	private SQLiteStatement updateTraceEntriesUidStatement;
	private SQLiteStatement updateTraceAggregationsUidStatement;
	/**
	 * These two are public, unlike the other statements, so code outside this class can bind and
	 * execute them directly.
	 */
	public SQLiteStatement insertTraceAggregationStatement;
	public SQLiteStatement insertTraceEntryStatement;
	
	private SQLiteStatement insertSpeedtestStatement;
	private SQLiteStatement countSpeedtestStatement;
	private SQLiteStatement insertIadQueryResultStatement;
	
	private SQLiteStatement countTxMessagesStatement;
	private SQLiteStatement insertTxMessageStatement;
	
	private SQLiteStatement insertAppDataBucketStatement;
	private SQLiteStatement insertRemoteTaskIdStatement;
	/**
	 * Stays null until openDatabase obtains a writable database; a failed open leaves it null, and
	 * most methods then throw inside their own try blocks.
	 */
	private SQLiteDatabase database;

	/**
	 * Construction opens the database at once: prepareStatements finds no open handle, calls
	 * openDatabase and compiles every statement.
	 */
	public MonitoringDatabase( final Context context, final CoreConfig c)
	{
		super();
		this.context = context;
		this.settings = c;

		
		prepareStatements();
	}

	/**
	 * Gets the number of existing Speedtests
	 *
	 * @return number of speedtests
	 */
	private int getSpeedtestCount()
	{
		// -1 marks a failed count; trimSpeedtests only deletes when the count is above the
		// maximum, so a failure never triggers a trim.
		int count = -1;

		try
		{
			count = (int) countSpeedtestStatement.simpleQueryForLong();
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}

		return count;
	}
	
	/**
	 * Reads every Speedtest row of one type, newest date first, into TestResult objects, and
	 * attaches the IAD query result stored for each test's date. Columns are read by index, so the
	 * indexes must follow the column order of the Speedtest CREATE statement.
	 */
	private List loadSpeedtestsByType(TestType type) {
        List speedTestList = new ArrayList();
        // The type code is an int, so it is concatenated straight into the WHERE clause without a
        // bind argument.
        String where =  " type = " + type.getCode();
        Cursor speedTests = null;

        try {
            // query() passes null columns, which selects all columns. Index 0 is id, 3 is network
            // and 19 is networkdetail, and none of these three is read back.
            speedTests = this.query("Speedtest", null, where, null, null, null,"date DESC",null);
            if (speedTests.getCount() > 0) {
                speedTests.moveToFirst();

                do {
                    // Column 4 (date) becomes the TestResult's date, and that date also serves as
                    // the key for IADQueryResults.
                    TestResult res = new TestResult(speedTests.getLong(4));
                    res.setFilesize(speedTests.getInt(1));
                    res.setSpeed(speedTests.getInt(2));

                    // min, avg, max and stddev are each stored as one packed REAL holding value
                    // and aux; splitValue separates them again.
                    double[] val = this.splitValue(speedTests
                            .getDouble(5));
                    res.setMinValue(val[0]);
                    res.setMinAux(val[1]);
                    val = this.splitValue(speedTests.getDouble(6));
                    res.setAvgValue(val[0]);
                    res.setAvgAux(val[1]);

                    val = this.splitValue(speedTests.getDouble(7));
                    res.setMaxValue(val[0]);
                    res.setMaxAux(val[1]);

                    val = this.splitValue(speedTests.getDouble(8));
                    res.setStddevValue(val[0]);
                    res.setStddevAux(val[1]);

                    res.setLongitude(speedTests.getDouble(9));
                    res.setLatitude(speedTests.getDouble(10));

                    res.setFilesizeUpload(speedTests.getInt(11));
                    res.setSpeedUpload(speedTests.getInt(12));
                    res.setWebsite(speedTests.getString(13));
                    res.setWebsiteSize(speedTests.getInt(14));
                    res.setWebsiteTime(speedTests.getInt(15));
                    res.setFeedbackDl(speedTests.getInt(16));
                    res.setFeedbackUl(speedTests.getInt(17));
                    res.setFeedbackPing(speedTests.getInt(18));
                    res.setConnectionType(speedTests.getInt(20));
                    res.setNetworkSubtype(speedTests.getInt(21));
                    res.setNetworkProvider(speedTests.getString(22));
                    res.setVideoTitle(speedTests.getString(23));
                    res.setVideoQuality(speedTests.getString(24));
                    res.setVideoResolution(speedTests.getString(25));
                    res.setVideoLength(speedTests.getLong(26));
                    res.setVideoLoadTime(speedTests.getLong(27));
                    res.setVideoThroughput(speedTests.getLong(28));
                    res.setVideoData(speedTests.getLong(29));
                    res.setVideoStallCount(speedTests.getInt(30));
                    res.setVideoStallTime(speedTests.getLong(31));
                    res.setVideoFbStallTime(speedTests.getInt(32));
                    res.setVideoFbLoadTime(speedTests.getInt(33));
                    res.setConfig(speedTests.getInt(34));
                    res.setVideoFbThroughput(speedTests.getInt(35));
                    res.setThroughputCalc(AverageMode.fromCode(speedTests.getInt(36)));
                    res.setType(TestType.fromCode(speedTests.getInt(37)));

                    // loadIadQueryResult returns null when no IADQueryResults row exists for this
                    // date, so tests saved without one keep a null result.
                    res.setIadQueryResult(loadIadQueryResult(res.getDate()));
                    speedTestList.add(res);
                }
                while (speedTests.moveToNext());
            }

        } catch (Exception e) {
            RoMonitor.logException(e);
        } finally {
            if (speedTests != null) {
                speedTests.close();
            }
        }
        // Returns an empty list when there are no rows. If a row throws, the exception is logged
        // and the rows read before it are still returned.
        return speedTestList;
    }

	/**
	 * Splits a value stored as value * 100000 + aux into value and aux.
	 */
	private double[] splitValue(final Double dval) {
		final double[] ret = new double[] {0d, 0d};
		if(dval != null) {
			// The int cast truncates toward zero, so the split only matches packValues when aux
			// lies in [0, 100000).
			final int i = (int) (dval / 100000);
			final double d = dval - 100000 * i;

			ret[0] = i;
			ret[1] = d;
		}

		return ret;
	}

	private TaskConfig readTaskConfig(Cursor taskData) throws JSONException {
		// Column 6 (sData) holds Base64 text. The decoded bytes are passed through DataCodec with
		// the same long constant that saveSchedTaskWithState uses when writing, and the result is
		// then parsed as JSON.
		final byte[] taskBlob = Base64.decode(taskData.getString(6).getBytes(), Base64.NO_WRAP);
		DataCodec.applyCipherStream(taskBlob, 0, taskBlob.length, -8526607216885045059L );
		final JSONObject json = new JSONObject(new String(taskBlob));
		final TaskParser parser = new TaskParser();
		final TaskConfig task = parser.parse(json);
		// Column 7 (iState) is applied after parsing, so the stored state always overrides
		// whatever state the JSON produced.
		task.setState(taskData.getInt(7));

		return task;
	}

	/**
	 * Only binds the IADQueryResults insert; insertIadQueryResult executes it. The speedtestId
	 * passed in is the test's date, which is what loadIadQueryResult later matches on.
	 */
	private void bindIadQueryResult(long speedtestId, IadQueryResult iadQueryResult) {
        this.insertIadQueryResultStatement.bindLong(1, speedtestId);
        this.insertIadQueryResultStatement.bindString(2, iadQueryResult.getDeviceModel());
        this.insertIadQueryResultStatement.bindLong(3, iadQueryResult.getDownlinkBitrate());
        this.insertIadQueryResultStatement.bindLong(4, iadQueryResult.getUplinkBitrate());
		this.insertIadQueryResultStatement.bindLong(5, iadQueryResult.getQueryType().getCode());
    }

	/**
	 * Binds a TestResult to the 37-parameter Speedtest insert. Indexes 3 (network) and 19
	 * (networkdetail) are not bound here. Null strings become empty strings because bindString
	 * does not accept null.
	 */
	private void bindSpeedtest(TestResult res) {
		this.insertSpeedtestStatement.bindString(1, String.valueOf(res.getFilesize()));
		this.insertSpeedtestStatement.bindString(2, String.valueOf(res.getSpeed()));
		this.insertSpeedtestStatement.bindLong(4, res.getDate());
		// Packing keeps the four value/aux pairs in the four REAL columns min, avg, max and
		// stddev.
		this.insertSpeedtestStatement.bindDouble(5, this.packValues(res.getMinValue(), res.getMinAux()));
		this.insertSpeedtestStatement.bindDouble(6, this.packValues(res.getAvgValue(), res.getAvgAux()));
		this.insertSpeedtestStatement.bindDouble(7, this.packValues(res.getMaxValue(), res.getMaxAux()));
		this.insertSpeedtestStatement.bindDouble(8,	this.packValues(res.getStddevValue(), res.getStddevAux()));
		this.insertSpeedtestStatement.bindDouble(9, res.getLongitude());
		this.insertSpeedtestStatement.bindDouble(10, res.getLatitude());
		this.insertSpeedtestStatement.bindString(11, String.valueOf(res.getFilesizeUpload()));
		this.insertSpeedtestStatement.bindString(12, String.valueOf(res.getSpeedUpload()));
		this.insertSpeedtestStatement.bindString(13, res.getWebsite() != null ? res.getWebsite() : "");
		this.insertSpeedtestStatement.bindString(14, String.valueOf(res.getWebsiteSize()));
		this.insertSpeedtestStatement.bindString(15, String.valueOf(res.getWebsiteTime()));
		this.insertSpeedtestStatement.bindString(16, String.valueOf(res.getFeedbackDl()));
		this.insertSpeedtestStatement.bindString(17, String.valueOf(res.getFeedbackUl()));
		this.insertSpeedtestStatement.bindString(18, String.valueOf(res.getFeedbackPing()));
		this.insertSpeedtestStatement.bindLong(20, res.getConnectionType());
		this.insertSpeedtestStatement.bindLong(21, res.getNetworkSubtype());
		this.insertSpeedtestStatement.bindString(22, res.getNetworkProvider() != null ? res.getNetworkProvider() : "");
		this.insertSpeedtestStatement.bindString(23, res.getVideoTitle() != null ? res.getVideoTitle() : "");
		this.insertSpeedtestStatement.bindString(24, res.getVideoQuality() != null ? res.getVideoQuality() : "");
		this.insertSpeedtestStatement.bindString(25, res.getVideoResolution() != null ? res.getVideoResolution() : "");
		this.insertSpeedtestStatement.bindLong(26, res.getVideoLength());
		this.insertSpeedtestStatement.bindLong(27, res.getVideoLoadTime());
		this.insertSpeedtestStatement.bindDouble(28, res.getVideoThroughput());
		this.insertSpeedtestStatement.bindLong(29, res.getVideoData());
		this.insertSpeedtestStatement.bindLong(30, res.getVideoStallCount());
		this.insertSpeedtestStatement.bindLong(31, res.getVideoStallTime());
		this.insertSpeedtestStatement.bindLong(32, res.getVideoFbStallTime());
		this.insertSpeedtestStatement.bindLong(33, res.getVideoFbLoadTime());
		this.insertSpeedtestStatement.bindLong(34, res.getConfig());
		this.insertSpeedtestStatement.bindLong(35, res.getVideoFbThroughput());
		this.insertSpeedtestStatement.bindLong(36, res.getThroughputCalc().getCode());
		// getType() is bound straight as a long, while loadSpeedtestsByType converts column 37
		// back with TestType.fromCode.
		this.insertSpeedtestStatement.bindLong(37, res.getType());
	}

	/**
	 * Packs value and aux into one number as value * 100000 + aux.
	 */
	private Double packValues(final double value, final double aux) {
		return value * 100000d + aux;
	}

	/**
	 * Deletes all Speedtests except the newest ones up to the configured maximum
	 *
	 * @return count of deleted records
	 */
	private int trimSpeedtests()
	{
		int count = 0;

		try
		{
			final int maxSpeedtests = this.settings.getSpeedtestHistoryMax();

			if(getSpeedtestCount() > maxSpeedtests)
			{
				// Keeps the rows with the highest ids. Example: with a maximum of 50 and 52 rows,
				// the subquery selects the 50 newest ids and the 2 lowest-id rows are deleted.
				final String deleteQuery = "id not in ( select id from Speedtest order by id desc limit ? )";
				final String[] selectionArgs = new String[] { String.valueOf(maxSpeedtests) };
				count = database.delete("Speedtest", deleteQuery, selectionArgs);
			}
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}

		return count;
	}
	
	/**
	 * Deletes all records in provided table.
	 *
	 * @param table
	 *
	 * @return false if deleting failed, else true
	 */
	private boolean clearTable(String table)
	{
		// A null or read-only database, or a null table name, skips the delete but still returns
		// true.
		final boolean readOnly = this.database == null || this.database.isReadOnly();
		boolean result = true;

		if(!readOnly && table != null)
		{
			try
			{
				database.delete(table, null, null);
			} catch(Exception e)
			{
				result = false;
				RoMonitor.logException(e);
			}
		}

		return result;
	}

	/**
	 * Tries to update existing row 
	 * @param cdrData
	 * @return count of updated rows
	 */
	private int updateCdrStatistic(CDRData cdrData) 
	{
		int ret = 0;
		try {
			final StringBuilder sb = new StringBuilder();

			// The value is concatenated into the SQL as a number, so the addition iValue + value
			// happens inside SQLite. For example, a stored 7 plus a new 3 becomes 10.
			sb.append("UPDATE OR ABORT CdrStatistics SET ");
			sb.append("iValue = ");
			sb.append("iValue + ");
			sb.append(cdrData.getValue());

			sb.append(" WHERE ");
			sb.append("dtTs = ? ");
			sb.append("AND iType = ? ");
			sb.append("AND iDir = ?");
			
			final String bindSql = sb.toString();

			// The statement is compiled per call because the value is part of the SQL text, so it
			// cannot be one of the prepared fields.
			final SQLiteStatement updateStatement = this.database.compileStatement(bindSql);
			try {
			// Uses the same TimeFormatter.toStorageTime conversion as insertCdrStatistic; without
			// it the WHERE clause would never match the inserted dtTs.
			updateStatement.bindLong(1, TimeFormatter.toStorageTime(cdrData.getTimestamp()));
			updateStatement.bindLong(2, cdrData.getType());
			updateStatement.bindLong(3, cdrData.getDirection());
			ret = updateStatement.executeUpdateDelete();		
			} finally {
				// Closed in finally so the per-call statement is released even when the update
				// throws.
				updateStatement.close();
			}
		}
		catch(final SQLException e)
		{
			// Only SQLException is caught here; any other runtime exception reaches the caller.
			ret = 0;
			RoMonitor.logException(e);
		}
		return ret;
	}
	
	/**
	 * Loads the content of the FT table
	 */
	public HashMap loadFtRecords() 
	{
		final HashMap<String, UsageSession> records = new HashMap<String, UsageSession>();
		Cursor ftCursor = null;
		try 
		{
			ftCursor = query("FT",null,null,null,null,null,null,null);
			if(ftCursor.moveToFirst())
			{
				do {
					// Columns follow the FT schema: 0 date, 1 starts, 2 duration, 3 name, 4 uid.
					// The uid is read but not passed on.
					int timestamp = (int) ftCursor.getLong(0);
					int duration = (int) ftCursor.getLong(2);
					int count = (int)ftCursor.getLong(1);
					String packageName = ftCursor.getString(3);
					long uid = ftCursor.getLong(4);
					// Rows with the same package name are merged into one session, each row adding
					// a counter under its timestamp.
					UsageSession session = records.get(packageName);
					if(session == null)
					{
						session = new UsageSession(packageName);
						records.put(packageName, session);
					}
					
					session.putCounter(timestamp, count, duration);			
				}
				while (ftCursor.moveToNext());
			}			
		}
		catch (Exception e) 
		{
			RoMonitor.logException(e);
		} finally {
			if (ftCursor != null) {
				ftCursor.close();
			}
		}
		return records;
	}

	/**
	 * Public entry point for a single CDR item; it goes through the update-or-insert logic of
	 * insertCdrStatistic.
	 */
	public void saveCdrStatistic(CDRData cdrData) {
		this.insertCdrStatistic(cdrData);
	}

	/**
	 * Package-private lookup of the IAD result stored for a speed test, keyed by the test's date.
	 * It returns null when no row exists or on error.
	 */
	IadQueryResult loadIadQueryResult(long speedtestId) {
		Cursor iadQueryResults = null;

        try {
            String[] whereArgs = new String[]{Long.toString(speedtestId)};
            iadQueryResults = database.query("IADQueryResults", null, "speedtest_id =?", whereArgs, null, null, null);
            if (iadQueryResults.getCount() > 0) {
                // A fresh cursor sits before the first row, so one moveToNext lands on the first
                // match. The primary key allows at most one row per speedtest_id.
                iadQueryResults.moveToNext();
                // Columns are read by schema position: 1 device_model, 2 downlink, 3 uplink and 4
                // query_type.
                return IadQueryResult.create(
						IadQueryResult.QueryType.fromCode(iadQueryResults.getInt(4)),
						iadQueryResults.getString(1),
                        iadQueryResults.getLong(2),
                        iadQueryResults.getLong(3));
            }
        } catch (Exception e) {
            RoMonitor.logException(e);

        } finally {
            if (iadQueryResults != null) {
                iadQueryResults.close();
            }
        }

        return null;
    }

    /**
     * Has no try block, so SQL errors reach the caller; saveSchedTaskWithState catches them. It
     * returns the number of rows updated, which is 0 when the identifier is unknown.
     */
    public int updateSchedTask(String identifier, ContentValues cv) {
        return this.database.update("SchedTasks", cv, "sIdentifier = ?", new String[] { identifier });
    }

    /**
	 * Loads next message from list of txMessages
	 * @param txMessage
	 */
	public boolean loadTxMessage(UploadRequest txMessage)
	{
		final Cursor messages = query("TxMessages", null, null, null, null, null, null, "1");
		boolean txMessageFound = false;

		if(messages.moveToFirst())
		{
			// Columns follow the TxMessages schema: id becomes count, dtCreated the timestamp,
			// iTxFlags the config, iIdService the priority, sMessageGzipped the label, iZone the
			// category code and iType the upload type. insertTxMessage writes them in the same
			// mapping.
			txMessage.setCount(messages.getInt(0))
					.setTimestamp(messages.getLong(1))
					.setConfig(TxFlags.fromRaw(messages.getInt(2)))
					.setPriority(messages.getInt(3))
					.setLabel(messages.getString(4))
					.setCategoryCode(messages.getInt(5))
					.setType(UploadRequest.UploadType.fromCode(messages.getInt(6)));

			txMessageFound = true;
		}

		// The cursor is closed on the normal path only.
		messages.close();
		return txMessageFound;
	}

	/**
	 * Gets the number of Tx messages in table
	 *
	 * @return number of Tx messages
	 */
	public int getTxMessageCount()
	{
		// -1 means the count query failed.
		int count = -1;

		try
		{
                count = (int) countTxMessagesStatement.simpleQueryForLong();
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}

		return count;
	}
	
	/**
	 * Counts ConnectTest rows newer than timeStamp that count as failed, optionally limited to
	 * mobile or Wi-Fi. Any other networkKind adds no network filter.
	 */
	public int countFailedConnectTests(long timeStamp, final  NetworkTypes.Network networkKind) {

		int count = 0;

		try {
			// A row fails when its response code is not 200, 304 or -1 while its error code is not
			// -1, or when its error code is positive. Example: code 500 with error 0 counts, code
			// 200 with error 0 does not, and code -1 with error 3 counts through the second
			// branch.
			String sqlStatement = "select count(*) from ConnectTest where dtTs > ? AND ((iResponseCode != 200 AND iResponseCode != 304 AND iResponseCode != -1 AND iErrorCode != -1) OR iErrorCode > 0)";
			// iNwTypePre is -1 for Wi-Fi rows, so values above -1 mark mobile rows.
			if(networkKind == NetworkTypes.Network.MOBILE){
				sqlStatement += " AND iNwTypePre > -1 ";
			}else if(networkKind == NetworkTypes.Network.WIFI){
				sqlStatement += " AND iNwTypePre == -1" ;
			}
			// Compiled per call because the SQL text depends on networkKind.
			final SQLiteStatement stmCount = this.database.compileStatement(sqlStatement);
			stmCount.bindLong(1, timeStamp);
			count = (int) stmCount.simpleQueryForLong();
			stmCount.close();
		} catch(SQLiteDoneException e){
			return count;
		} catch(Exception e) {
			RoMonitor.logException(e);
		}

		return count;

	}

	/**
	 * Same window and network filter as countFailedConnectTests, but counts every test, so the two
	 * results can be compared as a failure ratio.
	 */
	public int countConnectTests(long timeStamp, final NetworkTypes.Network networkKind) {

		int count = 0;

		try {
			String sqlStatement = "select count(*) from ConnectTest where dtTs > ?";
			if(networkKind == NetworkTypes.Network.MOBILE){
				sqlStatement += " AND iNwTypePre > -1 ";
			}else if(networkKind == NetworkTypes.Network.WIFI){
				sqlStatement += " AND iNwTypePre == -1" ;
			}

			final SQLiteStatement stmCount = this.database.compileStatement(sqlStatement);
			stmCount.bindLong(1, timeStamp);
			count = (int) stmCount.simpleQueryForLong();
			stmCount.close();
		} catch(SQLiteDoneException e){
			return count;
		} catch(Exception e) {
			RoMonitor.logException(e);
		}

		return count;

	}

	/**
	 * Loads statistics from QOS
	 */
	public TreeMap loadQosRecords() 
	{
		final TreeMap records = new TreeMap();

		Cursor qosCursor = null;
		try 
		{
			qosCursor = query("QOS",null,null,null,null,null,null,null);

			if (qosCursor.getCount() > 0) {

				qosCursor.moveToFirst();

				do {
					// Column 1 is dtDay. Columns 2 to 5 are in-service, out-of-service,
					// emergency-only and power-off, passed to QosStats in the order inService,
					// emOnly, outService, powerOff.
					int timestamp = qosCursor.getInt(1);
					int inService = qosCursor.getInt(2);
					int outService = qosCursor.getInt(3);
					int emOnly = qosCursor.getInt(4);
					int powerOff = qosCursor.getInt(5);
					final QosStats qosElem = new QosStats(inService, emOnly, outService, powerOff);
					records.put(timestamp, qosElem);
				}
				while (qosCursor.moveToNext());
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		} finally {
			if (qosCursor != null) {
				qosCursor.close();
			}
		}

		return records;
	}
	
	/**
	 * Loads the RATDuration rows from the last valid days, measured from the current storage time.
	 */
	public List loadRatDurations(int valid)
	{
		final List records = new ArrayList();
		final long timeStamp = StorageInfo.getCurrentTimeMillis();
		final long storageTime = TimeFormatter.toStorageTime(timeStamp);
		// Uses valid − 1 days, so valid = 7 keeps ts ≥ now − 6 × 86400000 and valid = 1 keeps only
		// rows at or after the current storage time.
		final long deleteTime = storageTime - ((long)valid - 1) * 86400000L;
		final String whereClause = "(ts >= " + deleteTime + ")";
		Cursor cursor = null;
		try 	
		{
			cursor = query("RATDuration",null,whereClause,null,null,null,null,null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				do {
					final UsageRecord durationElement = new UsageRecord();
					// Columns map as ts → timestamp, rat → networkType, display (nonzero) →
					// roaming and duration → bytes, mirroring saveRatDurations.
					durationElement.timestamp = cursor.getLong(0);
					durationElement.networkType = cursor.getInt(1);
					durationElement.roaming = cursor.getInt(2) > 0;
					durationElement.bytes = cursor.getLong(3);
					records.add(durationElement);
				}
				while (cursor.moveToNext());
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return records;	}
	
	/**
	 * Loads Signal Strengths for the UI
	 * @param SignalStrengthMap
	 */
	public void loadSignalStrengths( HashMap SignalStrengthMap, long start)
	{		
		Cursor signalCursor = null;
		try
		{
			signalCursor = query("SignalStrength", null, "date >= ?", new String[]{String.valueOf(start)},null, null, null, null);

			if(signalCursor.moveToFirst()) {
				do {
					long date = Long.parseLong(signalCursor.getString(0));
					int id = Integer.parseInt(signalCursor.getString(1));
					int dBm = Integer.parseInt(signalCursor.getString(2));
					int count = Integer.parseInt(signalCursor.getString(3));
					final SignalRecord signalRecord = new SignalRecord(date, id, dBm, count);
					
					// Record ids 1 to 4 map to the four names below; any other id lands in the
					// "off" histogram.
					String name = "off";
					if(signalRecord.getId() == 1) {
						name = "mobile GSM";
					}
					else if(signalRecord.getId() == 2) {
						name = "mobile LTE";
					}
					else if(signalRecord.getId() == 3) {
						name = "wifi GSM";
					}
					else if(signalRecord.getId() == 4) {
						name = "wifi LTE";
					}
					
					// The first row for a name creates its histogram; later rows add their dBm
					// samples to that same histogram.
					CellLevelHistogram signalStrength = (CellLevelHistogram)SignalStrengthMap.get(name);	
					if (signalStrength == null) {
						signalStrength	= new CellLevelHistogram();
						signalStrength.addSamples(signalRecord.getDbmValue(), signalRecord.getCount(), 0);
						SignalStrengthMap.put(name, signalStrength);
					}
					else {
						signalStrength.addSamples(signalRecord.getDbmValue(), signalRecord.getCount(), 0);
					}
					
				}while (signalCursor.moveToNext());
			}				
		}
		catch (Exception e)
		{			
			RoMonitor.logException(e);
		} finally {
			if (signalCursor != null) {
				signalCursor.close();
			}
		}		
	}

    /**
     * Speed tests of type USER_INITIATED, newest first.
     */
    public List loadUserInitiatedSpeedtests() {
        return loadSpeedtestsByType(TestType.USER_INITIATED);
    }

	/**
	 * Sums the transferred data of all test results of the given type within the given range.
	 *
	 * @return a long of the sum over the results, 0 if no results.
	 */
	public long sumFileSizes(TimeRange range, TestType type) {
		long sumFileSize = 0;
		Cursor cursor = null;

		try {
			final String query = "SELECT SUM(filesize + filesize_upload + website_size + videodata) FROM Speedtest WHERE type=? AND date BETWEEN ? and ?";
			cursor = database.rawQuery(query, new String[]{Integer.toString(type.getCode()), Long.toString(range.getStart()), Long.toString(range.getEnd())});
			// An aggregate query always returns one row, so moveToNext reaches it even when
			// nothing matches.
			cursor.moveToNext();
			sumFileSize = cursor.getLong(0);
		} catch(Exception e) {
			RoMonitor.logException(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return sumFileSize;
	}

	/**
	 * Reads every RemoteTaskIds row as a RemoteTask, passing id, max age in seconds and last run
	 * time in that order.
	 */
	public List loadRemoteTaskIds() {
		final List remoteTaskIds = new ArrayList();
		Cursor cursor = null;

		try {
			cursor = query("RemoteTaskIds", null, null, null, null, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					final RemoteTask t = new RemoteTask(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2));
					remoteTaskIds.add(t);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return remoteTaskIds;
	}

	/**
	 * Returns null when no task has this identifier or when reading or decoding fails.
	 */
	public TaskConfig loadSchedTask(String identifier) {
		Cursor taskData;
		TaskConfig task = null;

		taskData = null;
		try
		{
			taskData = this.database.query("SchedTasks", null, "sIdentifier = ?", new String[] { identifier }, null, null, null, null);

			if(taskData.moveToFirst()) {
				task = readTaskConfig(taskData);
			}
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		} finally {
			if (taskData != null) {
				taskData.close();
			}
		}

        return task;
	}

	/**
	 * Selects tasks whose interval overlaps [startTs, endTs). Example: a task from 100 to 200
	 * matches a range of 150–300 and also 200–300, because dtEnd ≥ 200, but it does not match a
	 * range of 201–300.
	 */
	public List loadSchedTasksInRange(long startTs, long endTs) {
		final List tasks = new ArrayList();
		Cursor taskCursor = null;
		try 
		{
			final StringBuilder sb = new StringBuilder();
			// Both bounds are longs, so they are concatenated as numbers rather than bound.
			sb.append("SELECT * FROM SchedTasks WHERE dtEnd >= ");
			sb.append(startTs);
			sb.append(" AND dtStart < ");
			sb.append(endTs);
				
			taskCursor = this.database.rawQuery(sb.toString(), null);
			
			if (taskCursor.getCount() > 0) {
				if(taskCursor.moveToFirst()) {
					do {
						final TaskConfig task = readTaskConfig(taskCursor);
						tasks.add(task);
					} while (taskCursor.moveToNext());
				}
			}
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		} finally {
			if (taskCursor != null) {
				taskCursor.close();
			}
		}
	    return tasks;
	}
		
	/**
	 * Loads statistics from Totaltraffic
	 * @param totalTraffic
	 */
	public void loadTotalTraffic(final Map totalTraffic)
	{
		Cursor cursor = null;
		try 
		{
			cursor = query("TotalTraffic",null,"iType = 1",null,null,null,null,null);

			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do {
					int timestamp = cursor.getInt(0);
														
					final TrafficCounters trafficDetails = new TrafficCounters();
					trafficDetails.mobileRx = cursor.getLong(1);
					trafficDetails.mobileTx = cursor.getLong(2);
					trafficDetails.wifiRx = cursor.getLong(3);
					trafficDetails.wifiTx = cursor.getLong(4);
					totalTraffic.put(Integer.valueOf(timestamp), trafficDetails);
					
				} while (cursor.moveToNext());
			}	
		} 
		catch (Exception e) 
		{
			RoMonitor.logException( e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
	}
	
	/**
	 * Loads package name, application name and flags of a trace from the database
	 * @param application
	 * @param key id of the trace
	 * @return uid of the trace, -1 on error
	 */
	public int loadTaskState(final UidTraffic application, final int key)
	{
		int ret = -1;
		
		try
		{
			final String id = Integer.toString(key);
			this.selectTracePackageNameStatement.bindString(1, id);
			final String packageName = this.selectTracePackageNameStatement.simpleQueryForString();
			this.selectTraceApplicationNameStatement.bindString(1, id);
			final String applicationName = this.selectTraceApplicationNameStatement.simpleQueryForString();
			application.setNames(packageName, applicationName);											
			
			this.selectTraceFlagsStatement.bindString(1, id);
			// iFlags holds a decimal string; bit 0 is flagOne, bit 1 is flagTwo, bit 2 is flagFour
			// and bit 3 is flagFive.
			final int preference = Integer.parseInt(this.selectTraceFlagsStatement.simpleQueryForString());
			
			// Example: a stored "5" is binary 0101, which sets flagOne and flagFour and clears
			// flagTwo and flagFive.
			application.flagOne = (preference & (1 << 0)) != 0;
			application.flagTwo = (preference & (1 << 1)) != 0;
			application.flagFour = (preference & (1 << 2)) != 0;
			application.flagFive = (preference & (1 << 3)) != 0;
			
			this.selectTraceUidStatement.bindString(1, id);
			// The uid is fetched last, so ret stays -1 unless every earlier query succeeded.
			ret = (int) this.selectTraceUidStatement.simpleQueryForLong();
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}
		
		return ret;
	}
	
	/**
	 * Gets the number of existing traces
	 * @return
	 */
	public int getTraceCount()
	{
		int count = -1;
		
		try
		{
			count = (int) this.countTraceStatement.simpleQueryForLong();
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);	
		}
		
		return count;
	}
	
	/**
	 * Loads CDR statistics from database
	 * @return
	 */
	public CDRData[] loadCdrStatistics() 
	{
		CDRData[] cdrList = new CDRData[0];				
		Cursor cursor = null;	
		
		try 
		{
			cursor = query("CdrStatistics",null,"iType = 0 or iType = 1 or iType = 2",null,null,null,null,null);			
			final int count = cursor.getCount(); 
			if (count > 0) {
				
				cdrList = new CDRData[count];
								
				cursor.moveToFirst();
				
				// The first cursor row goes to the last slot. Example: with 3 rows, rows 1, 2 and
				// 3 land at indexes 2, 1 and 0.
				int idx = count - 1;
				
				do 
				{
					final CDRData cdr = new CDRData();
					cdr.setTimestamp(cursor.getLong(0));
					cdr.setType(cursor.getInt(1));
					cdr.setDirection(cursor.getInt(2));
					cdr.setValue(cursor.getInt(3));
					
					cdrList[idx] = cdr;
					
					idx--;
				}
				while (cursor.moveToNext());
			}
		} 
		catch (Exception e) 
		{
			RoMonitor.logException(e);
		} 
		finally 
		{
			if (cursor != null) {
				cursor.close();
			}
		}	
		
		return cdrList;
	}
		
	/**
	 * Adds CDR data to an existing statistics row, or inserts a new row if none was updated
	 * @param cdrData
	 */
	public void insertCdrStatistic(final CDRData cdrData) {
		if(this.updateCdrStatistic(cdrData) <= 0) {
			final ContentValues cv = new ContentValues(4);
			// The primary key (dtTs, iType, iDir) matches the three columns updateCdrStatistic
			// searches, so a key gets at most one row.
			cv.put("dtTs",Long.valueOf(TimeFormatter.toStorageTime(cdrData.getTimestamp())));
			cv.put("iType",Integer.valueOf(cdrData.getType()));
			cv.put("iDir",Integer.valueOf(cdrData.getDirection()));
			cv.put("iValue",Integer.valueOf(cdrData.getValue()));
			
			try {
				database.insert("CdrStatistics", null, cv);
			}
			catch (Exception e) {			
				RoMonitor.logException(e);
			}
		}
	}

	/**
	 * Saves all CDR items with a positive value
	 * @param cdrData
	 */
	public void saveCdrStatistics(final CDRData[] cdrData) {
		
		if(cdrData != null && cdrData.length > 0) {			
			for(final CDRData cdrItem : cdrData) {
				
				if(cdrItem.getValue() > 0) {
					this.saveCdrStatistic(cdrItem);
				}
			}
		}
	}
				
	/**
	 * Saves scheduled task in db storage
	 *
	 * @param type
	 * @param name
	 * @param identifier
	 * @param dateStart
	 * @param dateEnd
	 * @param data
	 */
	public void saveSchedTask(String type, String name, String identifier, long dateStart, long dateEnd, String data) {
		saveSchedTaskWithState(type, name, identifier, dateStart, dateEnd, data, 0);
	}

	/**
	 * Saves scheduled task in db storage with state information.
	 * @param type
	 * @param name
	 * @param identifier
	 * @param dateStart
	 * @param dateEnd
	 * @param data
	 * @param state
	 */
	public void saveSchedTaskWithState(String type, String name, String identifier, long dateStart, long dateEnd, String data, int state) {
		final ContentValues cv = new ContentValues(7);
		cv.put("sType", type);
		cv.put("sName", name);
		cv.put("sIdentifier", identifier);
		cv.put("dtStart", Long.valueOf(dateStart));
		cv.put("dtEnd", Long.valueOf(dateEnd));

		// data is encoded as bytes, passed through DataCodec with the same constant readTaskConfig
		// uses, and stored as unwrapped Base64. A null data throws here, before any try block.
		final byte[] dataBytes = data.getBytes();
		DataCodec.xorWithKeystream(dataBytes, 0, dataBytes.length, -8526607216885045059L);
		final byte[] encodedBytes = Base64.encode(dataBytes, Base64.NO_WRAP);
		cv.put("sData", new String(encodedBytes));
		cv.put("iState", state);

		// Upsert: the update changes the row with this sIdentifier, and count tells whether one
		// existed.
		int count = 0;
		try {
			// Try update first
			count = this.updateSchedTask(identifier, cv);
		}
		catch (Exception e) {
			RoMonitor.logException(e);
		}
		// Inserts when no row was updated or the update threw.
		if(count <= 0) {
			try {
				// Insert new task if update did not work
				database.insert("SchedTasks", null, cv);
			}
			catch (Exception e) {
				RoMonitor.logException(e);
			}
		}
	}

	/**
	 * Inserts a trace record with its flags.
	 */
	public long insertConnectTest(int idx, String pkgName, String appName, boolean flagOne, boolean flagTwo, boolean flagFour, boolean flagFive)
	{
		long id = -1L;
		int preference = 0;

		try 
		{
			this.insertTraceStatement.bindString(1, Integer.toString(idx));					
			this.insertTraceStatement.bindString(2, pkgName);					
			this.insertTraceStatement.bindString(3, appName);
			
			// Bit layout matches loadTaskState. Example: flagOne and flagFour give 1 | 4 = 5,
			// stored as the string "5".
			if(flagOne) {preference |= (1 << 0);}
			if(flagTwo) {preference |= (1 << 1);}
			if(flagFour) {preference |= (1 << 2);}
			if(flagFive) {preference |= (1 << 3);}
			
			this.insertTraceStatement.bindString(4, Integer.toString(preference));
			id = this.insertTraceStatement.executeInsert();	
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}				
		
		return id;
	}
	
	/**
	 * True only when a database is held and it is not read-only.
	 */
	public boolean isWritable() {
		return this.database != null && !this.database.isReadOnly();
	}
	
	/**
	 * Opens the configured database only when none is held or the held one is closed. A failure is
	 * logged and leaves the field as it was.
	 */
	public void openDatabase()
	{
		try
		{
			if(database == null || !database.isOpen()) {
				// getWritableDatabase runs OpenHelper.onCreate or onUpgrade as needed before
				// returning.
				final OpenHelper openHelper = new OpenHelper(this.context, this.settings.getDbName());
				database = openHelper.getWritableDatabase();
			}
		}
		catch(Exception e)
		{
			RoMonitor.logException( e);			
		}
	}
				
	/**
	 * Thin pass-through to SQLiteDatabase.query on the held database; callers must close the
	 * returned cursor.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) 
	{
		return database.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);	
	}
	
	/**
	 * Clears all traces from internal persistence
	 */
	public void clearTraces()
	{
		if(this.database != null && !this.database.isReadOnly())
		{
			this.database.delete("Trace", null, null);
			this.database.delete("TraceEntries", null, null);
			this.database.delete("TraceAggregations", null, null);
		}
	}
	
	/**
	 * Deletes CDR rows older than valid whole local days and returns the number removed, or -1 on
	 * error.
	 */
	public int deleteOldCdrStatistics(int valid) {
		int retVal = -1;
		try {
			
			final long timeStamp = StorageInfo.getCurrentTimeMillis();
			// Adds the time zone offset so that day boundaries fall on local midnight rather than
			// UTC midnight.
			final long offset = TimeZone.getDefault().getOffset(timeStamp);
			final long storageTime = timeStamp + offset;
        	// Cuts back to the start of the current day and then moves back valid days. Example:
        	// storageTime = 3 × 86400000 + 5000 with valid = 2 gives 3 × 86400000 − 2 × 86400000 =
        	// 86400000.
        	final long stamp = storageTime - (storageTime % 86400000L) - ((long)valid * 86400000L);
        	
        	final String selection = "dtTs < ? ";
        	final String[] selectArgs = new String[] {String.valueOf(stamp)};
        	retVal = database.delete("CdrStatistics", selection, selectArgs);        					
		}
		catch(Exception e ) {
			RoMonitor.logException(e);
		}
		return retVal;
	}

	public void clearBattery() {
		this.clearTable("Battery");
	}
	
	/**
	 * Same local-midnight cutoff as deleteOldCdrStatistics, applied to ConnectTest.dtTs.
	 */
	public int deleteOldConnectTests(int valid)
	{
		int retVal = -1;
		
		try 
		{
        	final long currentTime = StorageInfo.getCurrentTimeMillis();
        	final long offset = TimeZone.getDefault().getOffset(currentTime);
        	final long startTimestamp = currentTime + offset;
			final long stamp = startTimestamp - (startTimestamp % 86400000L) - ((long)valid * 86400000L);

			final String deleteQuery = "dtTs < ? ";
			final String[] selectionArgs = new String[] { String.valueOf(stamp) };
			retVal = database.delete("ConnectTest", deleteQuery, selectionArgs);
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);	
		}
		
		return retVal;
	}
	
	public void clearConnectTests() {
		this.clearTable("ConnectTest");
	}

	/**
	 * Removes tasks whose end lies strictly before date; a task ending exactly at date is kept.
	 */
	public int deleteSchedTasksEndedBefore(long date)
	{
		int count = 0;

		try
		{
			final String deleteQuery = "dtEnd < ? ";
			final String[] selectionArgs = new String[] { String.valueOf(date) };
			count = database.delete("SchedTasks", deleteQuery, selectionArgs);
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}

		return count;
	}
	
	public void clearFt() {
		this.clearTable("FT");
	}

	/**
	 * Deletes scheduled tasks matching all of the given criteria joined with AND. An empty string,
	 * a date of 0 or less, or a state of -1 leaves that criterion out.
	 */
	public int deleteSchedTasksMatching( String paramType, String paramName, String paramIdentifier, long paramDateStart,
			long paramDateEnd, int paramState) {
		int count = 0;

		final List selectArgs = new ArrayList();
		String[] singleSelectArgs = new String[2];
		String deleteQuery = "";
		int i;

		// paramType, paramName and paramIdentifier must be non-null because length() is called
		// outside the try block.
		if(paramType.length() > 0) {
			singleSelectArgs[0] = "sType = ?";
			singleSelectArgs[1] = paramType;
			// The array is reused for every criterion, so each one is cloned; without the clone
			// every list entry would point at the last criterion.
			selectArgs.add(singleSelectArgs.clone());
		}
		if(paramName.length() > 0) {
			singleSelectArgs[0] = "sName = ?";
			singleSelectArgs[1] = paramName;
			selectArgs.add(singleSelectArgs.clone());
		}
		if(paramIdentifier.length() > 0) {
			singleSelectArgs[0] = "sIdentifier = ?";
			singleSelectArgs[1] = paramIdentifier;
			selectArgs.add(singleSelectArgs.clone());
		}
		if(paramDateStart > 0) {
			singleSelectArgs[0] = "dtStart > ?";
			singleSelectArgs[1] = String.valueOf(paramDateStart);
			selectArgs.add(singleSelectArgs.clone());
		}
		if(paramDateEnd > 0) {
			singleSelectArgs[0] = "dtEnd < ?";
			singleSelectArgs[1] = String.valueOf(paramDateEnd);
			selectArgs.add(singleSelectArgs.clone());
		}
		if(paramState != -1) {
			singleSelectArgs[0] = "iState = ?";
			singleSelectArgs[1] = String.valueOf(paramState);
			selectArgs.add(singleSelectArgs.clone());
		}

		// Example: type "a" and state 2 give the query "sType = ? AND iState = ?" with the
		// arguments {"a", "2"}.
		final String []selectionArgs = new String[selectArgs.size()];

		for(i = 0; i < selectArgs.size(); ++i) {
			singleSelectArgs = (String[])selectArgs.get(i);

			if(i == 0) {
				deleteQuery = singleSelectArgs[0];
			} else {
				deleteQuery += " AND " + singleSelectArgs[0];
			}
			selectionArgs[i] = singleSelectArgs[1];
		}

		// When no criterion is set, deleteQuery stays empty, and SQLiteDatabase.delete with an
		// empty WHERE clause removes every row.
		try {
			count = database.delete("SchedTasks", deleteQuery, selectionArgs);
		} catch(Exception e) {
			RoMonitor.logException(e);
		}

		return count;
	}

	/**
	 * Returns true whenever the delete did not throw, even if no row had that id.
	 */
	public boolean deleteTxMessage(int id)
	{
		try
		{
			database.delete("TxMessages", "id=" + id, null);
			return true;
		} catch(Exception e) {
			RoMonitor.logException(e);
		}
		
		return false;
	}					
	
	/**
	 * Prepares some statements within the database
	 */
	public void prepareStatements()
	{
		// Runs only when no open database is held, so calling it again on an open database does
		// not recompile.
		if(this.database == null || !this.database.isOpen())
		{
			this.openDatabase();

			this.insertTraceEntryStatement = database.compileStatement("insert into TraceEntries(uid,start,stop,startrxbytes,stoprxbytes,starttxbytes,stoptxbytes,type,usagetime,transfercounter,lasttransfer) values (?,?,?,?,?,?,?,?,?,?,?)");
			this.insertTraceAggregationStatement = database.compileStatement("insert into TraceAggregations(uid,timeperiodtype,timeperiodkey,rxbytesmobile,txbytesmobile,rxbyteswifi,txbyteswifi) values (?,?,?,?,?,?,?)");
			this.countTraceStatement = database.compileStatement("SELECT COUNT(id) FROM Trace");
			this.insertTraceStatement = database.compileStatement("insert into Trace(uid, PackageName, ApplicationName, iFlags) values (?,?,?,?)");
			this.selectTracePackageNameStatement = database.compileStatement("SELECT PackageName FROM Trace where id = ?");
			this.selectTraceApplicationNameStatement = database.compileStatement("SELECT ApplicationName FROM Trace where id = ?");
			this.selectTraceFlagsStatement = database.compileStatement("SELECT iFlags FROM Trace where id = ?");
			this.selectTraceUidStatement = database.compileStatement("SELECT uid FROM Trace where id = ?");
			this.updateTraceAggregationsUidStatement = database.compileStatement("UPDATE TraceAggregations SET uid = ? where uid = ?");
			this.updateTraceEntriesUidStatement = database.compileStatement("UPDATE TraceEntries SET uid = ? where uid = ?");
			// iFLags = 5 sets bits 0 and 2, which loadTaskState reads as flagOne and flagFour.
			this.updateTraceUidStatement = database.compileStatement("UPDATE Trace SET uid = ?,iFLags = 5 where uid = ?");
			// The 37 placeholders follow the listed column order and match the indexes
			// bindSpeedtest uses.
			this.insertSpeedtestStatement = database.compileStatement("INSERT INTO Speedtest(filesize,speed,network, date, min, avg, max, stddev, longitude, latitude,filesize_upload,speed_upload,website,website_size,website_time,feedback_dl, feedback_ul, feedback_ping, networkdetail,networktype,networksubtype,networkprovider,videotitle,videoqual,videores,videolength,videoloadtime,videothroughput,videodata,videostallcnt,videostalltime,videofbstalltime,videofbloadtime,config,videofbthroughput,throughputcalc,type) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			this.countSpeedtestStatement = database.compileStatement("select count(*) from Speedtest");
			this.insertIadQueryResultStatement = database.compileStatement("INSERT INTO IADQueryResults(speedtest_id, device_model, downlink_bitrate, uplink_bitrate, query_type) values (?,?,?,?,?)");
			this.countTxMessagesStatement = database.compileStatement("SELECT COUNT(id) FROM TxMessages");
			this.insertTxMessageStatement = database.compileStatement("insert into TxMessages(dtCreated, iTxFlags, iIdService, sMessageGzipped, iZone, iType) values (?,?,?,?,?,?)");
			this.insertConnectTestStatement = database.compileStatement("insert into ConnectTest(dtTs, sNwOp, iNwType, sCell, iLoc, iSignal, iDelay,iResponseCode, iErrorCode, iNwTypePre) values (?,?,?,?,?,?,?,?,?,?)");
			this.insertQosStatement = database.compileStatement ("insert into QOS(dtday, iInService, iOutofService, iEmergencyOnly, iPowerOff) values (?,?,?,?,?)");
			this.insertTotalTrafficStatement = database.compileStatement("insert into TotalTraffic(iDay, rxmobile, txmobile, rxwifi, txwifi, iType) values (?,?,?,?,?,?)");
			this.insertSignalStrengthStatement = database.compileStatement("INSERT INTO SignalStrength(date, id, dBm_value, count) values (?,?,?,?)");		
			this.insertFtStatement = database.compileStatement("INSERT INTO FT(date, starts, duration, name, uid ) values (?,?,?,?,? )");
			this.insertBatteryStatement = database.compileStatement("INSERT INTO Battery(ts, level, status, voltage, temperature, display, dozemode, powersavemode, batteryoptimization ) values (?,?,?,?,?,?,?,?,? )");							
			// OR REPLACE overwrites a row with the same (ts, rat, display) key instead of failing
			// on it.
			this.insertRatDurationStatement = database.compileStatement("INSERT OR REPLACE INTO RATDuration(ts, rat, display, duration) values (?,?,?,?)");
			this.insertAppDataBucketStatement = database.compileStatement(
					"INSERT INTO AppDataBuckets(uid, startTs, endTs, rxBytes, txBytes, roaming, state, technology, synthetic ) values (?,?,?,?,?,?,?,?,?)");
			this.insertRemoteTaskIdStatement = database.compileStatement("INSERT INTO RemoteTaskIds(id, maxAgeInSec, lastRunTsMs) values (?,?,?)");
			this.insertNetworkServiceStateStatement = database.compileStatement("INSERT INTO NetworkServiceStates(ts, state, subscriptionId, mcc, mnc, nwtype) values (?,?,?,?,?,?)");
		}
	}

	/**
	 * Deletes all Tx messages that are outside of the provided intervall around the current timestamp.
	 *
	 * @param intervall in milliseconds
	 *
	 * @return count of deleted records
	 */
	public int deleteTxMessagesOutsideRange(long intervall)
	{
		int count = -1;

		try
		{
			final long timeStamp = StorageInfo.getCurrentDate().getTime();
			// The second delete also clears rows dated in the future beyond the window, such as
			// those written under a later clock.
			count = database.delete("TxMessages", "dtCreated < " + (timeStamp - intervall), null)
					+ database.delete("TxMessages", "dtCreated > " + (timeStamp + intervall), null);
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}

		return count;
	}

	/**
	 * Updates uids in database tables related to trace entries if they exists.
	 * @param oldUid
	 * @param newUid
	 */
	public void updateTraceUid(final int oldUid, final int newUid)
	{
		try
		{
			this.database.beginTransaction();
			this.updateTraceAggregationsUidStatement.bindLong(1, newUid);
			this.updateTraceAggregationsUidStatement.bindLong(2, oldUid);
			this.updateTraceAggregationsUidStatement.execute();
			
			this.updateTraceEntriesUidStatement.bindLong(1, newUid);
			this.updateTraceEntriesUidStatement.bindLong(2, oldUid);										
			this.updateTraceEntriesUidStatement.execute();
			
			this.updateTraceUidStatement.bindLong(1, newUid);
			this.updateTraceUidStatement.bindLong(2, oldUid);										
			this.updateTraceUidStatement.execute();
						
			// Reached only when all three updates succeeded; otherwise endTransaction rolls them
			// back.
			this.database.setTransactionSuccessful();			
		}			
		catch(Exception e)
		{
			RoMonitor.logException(e);			
		}
		finally
		{
			this.database.endTransaction();
		}
	}
	
	public void clearQos() {
		this.clearTable("QOS");
	}	

	/**
	 * Replaces all AppDataBuckets rows of one network type with the given buckets in one
	 * transaction. It returns false for a null list or when anything throws, and in that case the
	 * old rows stay.
	 */
	public boolean saveAppDataBuckets(final List trafficBuckets, final NetworkType networkType) {
		boolean ret = false;
		
		if (trafficBuckets == null) {
			return ret;
		}

		try {
			this.database.beginTransaction();

			// Only rows with this technology code are deleted, so the other network type's buckets
			// survive.
			database.delete("AppDataBuckets", "technology = " + networkType.code, null);
			
			final Iterator iter = trafficBuckets.iterator();
			while(iter.hasNext()){
				final DataUsageReader.TrafficBucket bucket = (DataUsageReader.TrafficBucket) iter.next();
				// The uid column receives bucket.getType(); loadAppDataBuckets reads column 0 back
				// as the uid.
				this.insertAppDataBucketStatement.bindLong(1, bucket.getType());
				this.insertAppDataBucketStatement.bindLong(2, bucket.getStartTs());
				this.insertAppDataBucketStatement.bindLong(3, bucket.getEndTs());
				this.insertAppDataBucketStatement.bindLong(4, bucket.getRxBytes());
				this.insertAppDataBucketStatement.bindLong(5, bucket.getTxBytes());
				this.insertAppDataBucketStatement.bindLong(6, bucket.getRoaming());
				this.insertAppDataBucketStatement.bindLong(7, bucket.getState());
				this.insertAppDataBucketStatement.bindLong(8, networkType.code);
				// synthetic is stored as 1 or 0, and loadAppDataBuckets treats only 1 as true.
				this.insertAppDataBucketStatement.bindLong(9, (bucket.getSynthetic() ? 1 : 0L));
				this.insertAppDataBucketStatement.execute();
			}
			
			this.database.setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {
			RoMonitor.logException(e);
		} finally {
			this.database.endTransaction();
		}

		return ret;
	}
	
	public void clearRatDurations() {
		this.clearTable("RATDuration");		
	}

	/**
	 * Saves internal persistence objects to persistence storage, initially clears persistence objects
	 * 
	 * @return true if successful
	 */
	public boolean saveTraces(final Hashtable traces)
	{
		boolean ret = false;
		
		try
		{
			this.database.beginTransaction();			
			try 
			{
				// Clearing inside the transaction means a failed save rolls back to the previous
				// traces instead of leaving the tables empty.
				this.clearTraces();				
				
				if (traces != null) {
					for(final Enumeration uids = traces.keys(); uids.hasMoreElements();)
					{
						final UidTraffic uidTraffic = (UidTraffic)traces.get(uids.nextElement());
						if (uidTraffic != null) {
							uidTraffic.save(this);						
						}					
					}
				}
				this.database.setTransactionSuccessful();
			} 
			catch (Exception e) 
			{
				RoMonitor.logException(e);
				// Returning from the catch still runs the finally block; the transaction ends
				// without success, so it rolls back and false is returned.
				return ret;
			} 
			finally 
			{
				this.database.endTransaction();
			}
			
			ret = true;
		} 
		catch (Exception e) 
		{
			RoMonitor.logException(e);
		} 
		
		return ret;
	}	
	
	/**
	 * Deletes signal strength Record from SignalStrength table before provided timestamp
	 *
	 * @param timestamp
	 */
	public void deleteSignalStrengthsBefore(long timestamp)
	{
		database.delete("SignalStrength", "date < ?", new String[] { String.valueOf(timestamp) });
	}

	/**
	 * Saves new battery stat record to the battery table. Older records than the amount of days
	 * are deleted.
	 */
	public boolean saveBatteryStats(final TreeMap batteryInfo, final int valid ) {
		boolean ret = false;
		
		if (batteryInfo == null) {
			return ret;
		}
		final long currentTime = StorageInfo.getCurrentTimeMillis();
		// Uses raw current milliseconds without the storage-time conversion. Example: valid = 3
		// removes rows with ts ≤ now − 259200000.
		final long deleteTime = currentTime - ((long)valid * 86400000L);
		
		try
		{
			this.database.beginTransaction();
			
			try 
			{
				
				String where = "(ts <= " + deleteTime + ")";
				
				this.database.delete("Battery", where, null);
				
				final Iterator iter = batteryInfo.values().iterator();
				while(iter.hasNext()){
					final BatteryInfo elem = (BatteryInfo) iter.next();
			        // ts is the primary key, so an entry whose timestamp already exists makes
			        // execute throw, and the whole batch, including the delete, is rolled back.
			        this.insertBatteryStatement.bindLong(1, elem.getTimestamp());
			        this.insertBatteryStatement.bindLong(2, elem.getLevel());
			        this.insertBatteryStatement.bindLong(3, elem.getStatus());
			        this.insertBatteryStatement.bindLong(4, elem.getVoltage());
			        this.insertBatteryStatement.bindLong(5, elem.getTemperature());
			        this.insertBatteryStatement.bindLong(6, elem.getDisplay());
			        this.insertBatteryStatement.bindLong(7, elem.getDozeState().getCode());
					this.insertBatteryStatement.bindLong(8, elem.getPowerSaveState().getCode());
					this.insertBatteryStatement.bindLong(9, elem.getBatteryOptimization().getCode());
					this.insertBatteryStatement.execute();
				}
				this.database.setTransactionSuccessful();
			} 
			catch (Exception e) 
			{
				RoMonitor.logException(e);
				return ret;
			} 
			finally 
			{
				this.database.endTransaction();
			}
			
			ret = true;
		} 
		catch (Exception e) 
		{
			RoMonitor.logException(e);			
		} 
		
		return ret;
	}

	/**
	 * Scheduled tasks and remote task ids are cleared together.
	 */
	public void clearSchedTasks() {
		clearTable("SchedTasks");
		clearTable("RemoteTaskIds");
	}

	/**
	 * Writes one ConnectTest row through insertConnectTestStatement, binding the ConnectionRecord
	 * getters to dtTs, sNwOp, iNwType, sCell, iLoc, iSignal, iDelay, iResponseCode, iErrorCode and
	 * iNwTypePre in that order. The last column is the one countConnectTests filters by network
	 * kind.
	 */
	public void insertNetworkServiceState(final ConnectionRecord connTestItem)
	{
		try
		{
			this.insertConnectTestStatement.bindLong(1, connTestItem.getTimestamp());
			this.insertConnectTestStatement.bindString(2, connTestItem.getCellName());
			this.insertConnectTestStatement.bindLong(3, connTestItem.getCellId());
			this.insertConnectTestStatement.bindString(4, connTestItem.getCellLocation().toString());
			this.insertConnectTestStatement.bindLong(5, connTestItem.getLocationKey());
			this.insertConnectTestStatement.bindLong(6, connTestItem.getSignalStrength());
			this.insertConnectTestStatement.bindLong(7, connTestItem.getLatency());
			this.insertConnectTestStatement.bindLong(8, connTestItem.getPacketLoss());
			this.insertConnectTestStatement.bindLong(9, connTestItem.getJitter());
			this.insertConnectTestStatement.bindLong(10, connTestItem.getNetworkType());
			this.insertConnectTestStatement.executeInsert();
		} catch(Exception e)
		{
			RoMonitor.logException(e);
		}
	}

	public void clearNetworkServiceStates() {
		this.clearTable("NetworkServiceStates");
	}

	/**
	 * Insert FT record from a map in persistence storage
	 *
	 * @param ftMap
	 */
	public void saveFt(final HashMap ftMap) {

		try
		{
			database.beginTransaction();
			try 
			{
				database.delete("FT", null, null);
				
				for(Iterator it = ftMap.values().iterator(); it.hasNext();){
					final UsageSession session = (UsageSession) it.next();
					final SparseArray counters = session.getHourlyCounters();
					for(int i = 0; i < counters.size(); i++) {
						final UsageSession.SessionCounters sessionCounter = (UsageSession.SessionCounters) counters.valueAt(i);
						final int timestamp = counters.keyAt(i);
						// Each row has its own try block, so one failed insert is logged and
						// skipped while the remaining rows and the commit go ahead.
						try
						{
							this.insertFtStatement.bindLong(1, timestamp);
							this.insertFtStatement.bindLong(2, sessionCounter.count);
							this.insertFtStatement.bindLong(3, sessionCounter.durationSeconds);
							this.insertFtStatement.bindString(4, session.getPackageName());
							// uid is always stored as 0.
							this.insertFtStatement.bindLong(5, 0);
							this.insertFtStatement.executeInsert();
						} catch(Exception e)
						{
							RoMonitor.logException(e);
						}
					}
				}
				database.setTransactionSuccessful();
			} 
			catch (Exception e) 
			{
				RoMonitor.logException(e);
			} 
			finally 
			{
				database.endTransaction();
			}
		}
		catch (Exception e) 
		{
			RoMonitor.logException(e);
		}		
	}

	/**
	 * Deletes NetworkServiceStates rows with ts at or before the storage time valid days ago.
	 */
	public void deleteNetworkServiceStatesBefore(int valid) {
		try
		{
			this.database.beginTransaction();
			final long timeStamp = TimeFormatter.toStorageTime(StorageInfo.getCurrentTimeMillis());
			final long deleteTime = timeStamp - ((long) valid * 86400000L);
			this.database.delete("NetworkServiceStates", "ts <= ?", new String[] { String.valueOf(deleteTime) });
			this.database.setTransactionSuccessful();
		} catch(Exception e) {
			RoMonitor.logException(e);
		} finally {
			this.database.endTransaction();
		}
	}


	/**
	 * Saves new QOS record to the QOS table. Records older than the given amount of days
	 * are deleted.
	 *
	 * @param qosData
	 * @param insertId
	 * @param valid
	 * @return true if operation was successful
	 */
	public boolean saveQos(final QosStats qosData, final int insertId, final int valid)
	{
		boolean ret = false;

		if(qosData == null)
		{
			return ret;
		}

		final long deleteIdLong = insertId - valid;
		try
		{
			this.database.beginTransaction();

			try
			{

				String where = null;

				// Wrap-around case. Example: insertId = 10 and valid = 30 give −20, so days 11 to
				// 345 are deleted, keeping days 346–365 and 1–9 from the previous cycle.
				if(deleteIdLong < 1)
				{
					where = "(dtDay <= " + (deleteIdLong + 365) + " and dtDay > " + insertId + ")";
				}
				else
				{
					where = "(dtDay <= " + (deleteIdLong) + ")";
				}

				// where is never null at this point, so the same-day row is always deleted first,
				// making the insert a replacement.
				if(where != null)
				{
					where += " or ( dtDay = " + insertId + ")";
				}

				this.database.delete("QOS", where, null);

				this.insertQosStatement.bindLong(1, insertId);
				this.insertQosStatement.bindLong(2, qosData.getInService());
				this.insertQosStatement.bindLong(3, qosData.getOutOfService());
				this.insertQosStatement.bindLong(4, qosData.getEmergencyOnly());
				this.insertQosStatement.bindLong(5, qosData.getPowerOff());
				this.insertQosStatement.execute();

				this.database.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				RoMonitor.logException(e);
				return ret;
			}
			finally
			{
				this.database.endTransaction();
			}
				
			ret = true;				
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}
			
		return ret;	
	}

	public void clearSignalStrength() {
		this.clearTable("SignalStrength");
	}	

	/**
	 * Deletes RATDuration rows older than valid days by storage time, then inserts or replaces
	 * every UsageRecord, in one transaction. It returns false for a null list or on failure.
	 */
	public boolean saveRatDurations(final List ratDurations, final int valid) {
		boolean ret = false;
		
		if (ratDurations == null) {
			return ret;
		}
		final long currentTime = TimeFormatter.toStorageTime(StorageInfo.getCurrentTimeMillis());
		final long deleteTime = currentTime - ((long)valid * 86400000L);
		
		try
		{
			this.database.beginTransaction();
			
			try 
			{				
				final String where = "(ts <= " + deleteTime + ")";
				
				this.database.delete("RATDuration", where, null);
				final Iterator iter = ratDurations.iterator();
				while(iter.hasNext()){
					final UsageRecord elem = (UsageRecord) iter.next();
					this.insertRatDurationStatement.bindLong(1, elem.timestamp);
					this.insertRatDurationStatement.bindLong(2, elem.networkType);
					// Columns mirror loadRatDurations: roaming is stored as 0/1 in display and
					// bytes in duration.
					this.insertRatDurationStatement.bindLong(3, elem.roaming ? 1 : 0);
					this.insertRatDurationStatement.bindLong(4, elem.bytes);
					this.insertRatDurationStatement.execute();
				}					
				this.database.setTransactionSuccessful();
			} 
			catch (Exception e) 
			{
				RoMonitor.logException(e);
				return ret;
			} 
			finally 
			{
				this.database.endTransaction();
			}
			
			ret = true;			
		} 
		catch (Exception e) 
		{
			RoMonitor.logException(e);
		} 
		
		return ret;	
	}	

		
	/**
	 * Clears the Speedtest table in database
	 * @return true if the db operation was successful and there are no Speedtest entries anymore, else false
	 */
	public boolean clearSpeedtests()
	{
		return clearTable("Speedtest") && clearTable("IADQueryResults");
	}

	/**
	 * Inserts every SignalRecord in one transaction. A row that fails, for example on the (date,
	 * id, dBm_value) primary key, is logged and skipped without rolling back the others.
	 */
	public void saveSignalStrengths( final List signalStrengths) {
		try
		{
			this.database.beginTransaction();
			
			try 
			{				
				final Iterator it = signalStrengths.iterator();
				while(it.hasNext()){
					final SignalRecord signalRecord =(SignalRecord)it.next();
						try	 
						{
							this.insertSignalStrengthStatement.bindLong(1, (long)signalRecord.getTimestamp());
							this.insertSignalStrengthStatement.bindLong(2, (long)signalRecord.getId());
							this.insertSignalStrengthStatement.bindLong(3, (long)signalRecord.getDbmValue());
							this.insertSignalStrengthStatement.bindLong(4, (long)signalRecord.getCount());
							this.insertSignalStrengthStatement.executeInsert();
						}
						catch (Exception e)
						{	
							RoMonitor.logException(e);
						}
				}
				this.database.setTransactionSuccessful();				
			} 
			catch (Exception e) 
			{
				RoMonitor.logException(e);
			} 
			finally 
			{
				this.database.endTransaction();
			}
				
		} catch (Exception e) {
			RoMonitor.logException(e);	
		}
	}	

	/**
	 * Deletes the Speedtest rows whose date equals any given test's date. Example: three tests
	 * give "date IN (?,?,?)" with their three dates as arguments. An empty list returns true
	 * without touching the database.
	 */
	public boolean deleteSpeedtests(final List speedTestItems) {
        try {
            if (!speedTestItems.isEmpty()) {
                String[] whereArgs = new String[speedTestItems.size()];
                for (int i = 0; i < speedTestItems.size(); i++) {
                    TestResult r = (TestResult) speedTestItems.get(i);
                    whereArgs[i] = String.valueOf(r.getDate());
                }

                // A null or read-only database skips the delete but still returns true.
                if (this.database != null && !this.database.isReadOnly()) {
                    String where = String.format("date IN (%s)", TextUtils.join(",", Collections.nCopies(whereArgs.length, "?")));
                    this.database.delete("Speedtest", where, whereArgs);
                }
            }
            return true;

        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return false;
	}

	/**
	 * Saves Speedtests to a speedtesttable
	 * @param res
	 */
	public void saveSpeedtest(TestResult res) {

        try {
            this.bindSpeedtest(res);
            this.insertSpeedtestStatement.executeInsert();
            if (res.getIadQueryResult() != null) {
                this.insertIadQueryResult(res.getDate(), res.getIadQueryResult());
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        // Outside the try block, so the trim runs even when the insert failed.
        this.trimSpeedtests();
	}

	/**
	 * Saves statistics from totalTraffic
	 * @param totalTraffic
	 */
	public void saveTotalTraffic(final TreeMap totalTraffic )
	{
		if (totalTraffic == null){
			return;
		}

		try
		{
			this.database.beginTransaction();

			try
			{
				this.database.delete("TotalTraffic", "iType = 1", null);

				for(final Iterator it = totalTraffic.entrySet().iterator(); it.hasNext();)
				{
					final Map.Entry e = (Map.Entry)it.next();
					TrafficCounters trafficDetails = (TrafficCounters) e.getValue();
					// Keys must be Integer day numbers; the key is bound as a string into the iDay
					// column.
					this.insertTotalTrafficStatement.bindString(1, ((Integer) e.getKey()).toString());
					this.insertTotalTrafficStatement.bindLong(2, trafficDetails.mobileRx);
					this.insertTotalTrafficStatement.bindLong(3, trafficDetails.mobileTx);
					this.insertTotalTrafficStatement.bindLong(4, trafficDetails.wifiRx);
					this.insertTotalTrafficStatement.bindLong(5, trafficDetails.wifiTx);
					this.insertTotalTrafficStatement.bindLong(6, 1);
					this.insertTotalTrafficStatement.execute();
				}
				
				this.database.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				RoMonitor.logException(e);
			}
			finally
			{
				this.database.endTransaction();
			}
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}
	} 	
	
	public void clearTotalTraffic() {
		this.clearTable("TotalTraffic");
	}	

	/**
	 * Package-private; executes the insert bound by bindIadQueryResult and returns the new row id.
	 * A second result for the same speedtestId violates the primary key and throws to the caller.
	 */
	long insertIadQueryResult(long speedtestId, IadQueryResult iadQueryResult) {
        this.bindIadQueryResult(speedtestId, iadQueryResult);
        return this.insertIadQueryResultStatement.executeInsert();

    }

    /**
     * Removes only CDR rows of types 0, 1 and 2, the same set loadCdrStatistics reads.
     */
    public void clearCdrStatistics() {
		try {
            if(this.database != null && !this.database.isReadOnly()) {

                this.database.delete("CdrStatistics", "iType = 0 or iType = 1 or iType = 2", null);
            }
        } catch(Exception e) {
            RoMonitor.logException(e);
        }
	}
		
	/**
	 * Adds the message to task list
	 *
	 * @param uploadRequest
	 * @return
	 */
	public long insertTxMessage(UploadRequest uploadRequest)
	{
		long id = -1L;
		
		try 
		{
			this.insertTxMessageStatement.bindString(1, Long.toString(uploadRequest.getTimestamp()));
			this.insertTxMessageStatement.bindString(2, String.valueOf(uploadRequest.getConfig().pack()));
			this.insertTxMessageStatement.bindString(3, Integer.toString(uploadRequest.getPriority()));
			this.insertTxMessageStatement.bindString(4, uploadRequest.getLabel());
			this.insertTxMessageStatement.bindString(5, Integer.toString(uploadRequest.getCategoryCode()));
			this.insertTxMessageStatement.bindString(6, Integer.toString(uploadRequest.getType().getCode()));
			id = this.insertTxMessageStatement.executeInsert();	
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}				
		
		return id;
	}

	/**
	 * Reads back the buckets saveAppDataBuckets stored for one network type. Column 7 (technology)
	 * is skipped because the WHERE clause already fixes it.
	 */
	public List loadAppDataBuckets(final NetworkType networkType)
	{
        final List trafficData = new ArrayList();
        Cursor cursor = null;

		try 
		{
            cursor = this.query("AppDataBuckets", null, "technology = ?", new String[] { String.valueOf(networkType.code)}, null, null, null, null);

			if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {
                    final int uid = cursor.getInt(0);
                    final long startTs = cursor.getLong(1);
                    final long endTs = cursor.getLong(2);
                    final long rxBytes = cursor.getLong(3);
                    final long txBytes = cursor.getLong(4);
                    final int roaming = cursor.getInt(5);
                    final int state = cursor.getInt(6);
                    final boolean synthetic = cursor.getInt(8) == 1;


					DataUsageReader.TrafficBucket trafficBucket = new DataUsageReader.TrafficBucket(uid, startTs, endTs, rxBytes, txBytes, roaming, state, synthetic);
                    trafficData.add(trafficBucket);
                }
                while (cursor.moveToNext());
            }
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
		return trafficData;		
	}	

	/**
	 * Replaces all RemoteTaskIds rows with the given list in one transaction. A null or empty list
	 * returns before the delete, so the stored ids are kept.
	 */
	public void saveRemoteTaskIds(List remoteTaskIds) {
		if(remoteTaskIds == null || remoteTaskIds.isEmpty()) {
			return;
		}

		try
		{
			this.database.beginTransaction();

			try
			{
				this.database.delete("RemoteTaskIds", null, null);

				for (Object remoteTaskId : remoteTaskIds) {
					RemoteTask rti = (RemoteTask) remoteTaskId;
					insertRemoteTaskIdStatement.bindLong(1, rti.getTaskId());
					insertRemoteTaskIdStatement.bindLong(2, rti.getMaxAgeSec());
					insertRemoteTaskIdStatement.bindLong(3, rti.getLastTimeProcessed());
					this.insertRemoteTaskIdStatement.execute();
				}

				this.database.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				RoMonitor.logException(e);
			}
			finally
			{
				this.database.endTransaction();
			}
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}
	}

    /**
     * Speed tests of type AUTOMATIC, newest first.
     */
    public List loadAutomaticSpeedtests() {
        return loadSpeedtestsByType(TestType.AUTOMATIC);
    }

    /**
     * Inserts service state records in one transaction without deleting older rows. A duplicate
     * (ts, subscriptionId) key throws and rolls back the whole batch.
     */
    public void saveNetworkServiceStates(final List networkServiceStates)
	{
		if (networkServiceStates == null || networkServiceStates.isEmpty())
			return;

		try
		{
			this.database.beginTransaction();

			try
			{
				for (Object serviceState : networkServiceStates) {
					ServiceStateTrace.BaseRecord state = (ServiceStateTrace.BaseRecord) serviceState;
					// Getters map in order to ts, state, subscriptionId, mcc (cell id), mnc
					// (location area code) and nwtype.
					insertNetworkServiceStateStatement.bindLong(1, state.getTimestamp());
					insertNetworkServiceStateStatement.bindLong(2, state.getServiceStateValue());
					insertNetworkServiceStateStatement.bindLong(3, state.getSubscriptionId());
					insertNetworkServiceStateStatement.bindLong(4, state.getCellId());
					insertNetworkServiceStateStatement.bindLong(5, state.getLocationAreaCode());
					insertNetworkServiceStateStatement.bindLong(6, state.getNetworkType());
					insertNetworkServiceStateStatement.execute();
				}

				this.database.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				RoMonitor.logException(e);
			}
			finally
			{
				this.database.endTransaction();
			}
		}
		catch(Exception e)
		{
			RoMonitor.logException(e);
		}
	}

	/**
	 * Returns battery stats.
	 */
	public TreeMap loadBatteryStats() {
		final TreeMap records = new TreeMap();
		
		Cursor cursor = null;
		try {
			cursor = query("Battery",null,null,null,null,null,null,null);		
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
			        long ts = cursor.getLong(0);
			        int level = cursor.getInt(1);
			        int status = cursor.getInt(2);
			        int voltage = cursor.getInt(3);
			        int temperature = cursor.getInt(4);
			        int display = cursor.getInt(5);
					int doze = cursor.getInt(6);
					int powerSave = cursor.getInt(7);
					int batteryOptimization = cursor.getInt(8);
					final DozeState dozeState = DozeState.fromCode(doze);
					final PowerSaveState powerSaveState = PowerSaveState.fromCode(powerSave);
					final BatteryOptimization batteryOptimizationState = BatteryOptimization.fromCode(batteryOptimization);
					BatteryInfo batteryInfo = new BatteryInfo(ts, level, status, voltage, temperature, display, dozeState, powerSaveState, batteryOptimizationState);
					records.put(ts, batteryInfo);
				}
				while (cursor.moveToNext());
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return records;
	}

	/**
	 * Sums the CdrStatistics values of the given direction and types within [startTime, endTime).
	 *
	 * @return the sum over the matching rows, 0 if no results or on error.
	 */
	public int sumCdrStatistics(long startTime, long endTime, final int [] options, final int direction) {
		int sumCdrStatistics = 0;
        SQLiteStatement dtDurSum = null;

		try
		{
            String sqlStatement = "select sum(iValue) from CdrStatistics where dtTs >= ? AND dtTs < ? AND iDir = ? AND ( iType = ?";

			for (int i = 1; i < options.length; i++) {

				sqlStatement = sqlStatement + " OR iType = ?";
			}
			sqlStatement = sqlStatement + ")";
			dtDurSum = this.database.compileStatement(sqlStatement);
			dtDurSum.bindLong(1, startTime);
			dtDurSum.bindLong(2, endTime);
			dtDurSum.bindLong(3, direction);
			dtDurSum.bindLong(4, options[0]);

			if (options.length>1){
				for (int idx = 1; idx < options.length; idx++) {
					dtDurSum.bindLong(idx + 4, options[idx]);
				}
			}

			sumCdrStatistics = (int) dtDurSum.simpleQueryForLong();
		} 
		catch (Exception e)
		{
			RoMonitor.logException(e);
		} finally {
			if (dtDurSum != null) {
                dtDurSum.close();
            }
		}

		return sumCdrStatistics;
	}

	/**
	 * Updates the Tx flags of a Tx message
	 */
	public boolean updateTxFlags(int id, int flag)
	{
		try
		{
			final ContentValues cv  = new ContentValues();
			cv.put("iTxFlags", Integer.valueOf(flag));
			database.update("TxMessages", cv,"id=" + id, null);
			return true;
		} catch(Exception e) {
			RoMonitor.logException(e);
		}
	    return false;
	}

	/**
	 * The code is what the AppDataBuckets technology column stores.
	 */
	public enum NetworkType {
		MOBILE(0),
		WIFI(1);

		public final int code;

		NetworkType(final int code) { this.code = code; }
	}
							
	/**
	 * Creates the schema and migrates older databases up to the version passed to
	 * SQLiteOpenHelper.
	 */
	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(final Context context, final String name)
		{
			// Schema version 39; raising it makes SQLiteOpenHelper call onUpgrade for existing
			// databases.
			super(context, name, null, 39);
		}

        /**
         * Checks sqlite_master for a table with this name; the name is concatenated into the SQL.
         */
        private  boolean tableExists(SQLiteDatabase db, String table_name) {

            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + table_name + "'", null);
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
            return false;
        }

        
		@Override
		public void onCreate(final SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS Trace(id INTEGER PRIMARY KEY, uid INTEGER, packagename TEXT, applicationname TEXT, iFlags INTEGER)");			
			db.execSQL("CREATE TABLE IF NOT EXISTS TraceEntries(id INTEGER PRIMARY KEY, uid INTEGER, start LONG, stop LONG, startrxbytes LONG, stoprxbytes LONG, starttxbytes LONG, stoptxbytes LONG, ismobile BOOLEAN, type INTEGER, usagetime LONG, transfercounter INTEGER, lasttransfer BOOLEAN)");
			db.execSQL("CREATE TABLE IF NOT EXISTS TraceAggregations(id INTEGER PRIMARY KEY, uid INTEGER, timeperiodtype INTEGER, timeperiodkey INTEGER, rxbytesmobile LONG, txbytesmobile LONG, rxbyteswifi LONG, txbyteswifi LONG)");			
			db.execSQL("CREATE TABLE IF NOT EXISTS Speedtest(id INTEGER PRIMARY KEY, filesize INTEGER, speed INTEGER, network STRING, date LONG, min REAL, avg REAL, max REAL, stddev REAL, longitude REAL, latitude REAL, filesize_upload INTEGER, speed_upload INTEGER, website STRING, website_size INTEGER, website_time INTEGER, feedback_dl INTEGER, feedback_ul INTEGER, feedback_ping INTEGER, networkdetail STRING, networktype INTEGER, networksubtype INTEGER, networkprovider STRING,videotitle TEXT,videoqual TEXT,videores TEXT,videolength INTEGER,videoloadtime INTEGER,videothroughput REAL,videodata INTEGER,videostallcnt INTEGER,videostalltime INTEGER,videofbstalltime INTEGER,videofbloadtime INTEGER, config INTEGER,videofbthroughput INTEGER,throughputcalc INTEGER, type INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING, iZone INTEGER, iType INTEGER)");			
			db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest(id INTEGER PRIMARY KEY, dtTs LONG, sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, iDelay INTEGER, iResponseCode INTEGER, iErrorCode INTEGER, iNwTypePre INTEGER)");						
			db.execSQL("CREATE TABLE IF NOT EXISTS QOS(id INTEGER PRIMARY KEY, dtDay INTEGER, iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER, iPowerOff Integer)");						
			db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic(iDay INTEGER ,rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType))");
			db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics(dtTs LONG, iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");
			db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks(id INTEGER PRIMARY KEY, sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING, iState INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength(date INTEGER, id INTEGER, dBm_value INTEGER, count INTEGER, PRIMARY KEY ( date, id, dBm_value) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS FT(date INTEGER, starts INTEGER, duration INTEGER, name String, uid INTEGER, PRIMARY KEY (date,name) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS Battery(ts INTEGER, level INTEGER, status INTEGER, voltage INTEGER, temperature INTEGER, display INTEGER, dozemode INTEGER, powersavemode INTEGER, batteryoptimization INTEGER, PRIMARY KEY (ts) )");		
			db.execSQL("CREATE TABLE IF NOT EXISTS RATDuration(ts INTEGER, rat INTEGER, display INTEGER, duration INTEGER, PRIMARY KEY (ts,rat,display) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS AppDataBuckets(uid INTEGER, startTs INTEGER, endTs INTEGER, rxBytes INTEGER, txBytes INTEGER, roaming INTEGER, state INTEGER, technology INTEGER, synthetic INTEGER, PRIMARY KEY (uid,startTs,roaming,state,technology,synthetic) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS IADQueryResults(speedtest_id INTEGER, device_model STRING, downlink_bitrate INTEGER, uplink_bitrate INTEGER, query_type INTEGER, PRIMARY KEY (speedtest_id) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS RemoteTaskIds(id LONG, maxAgeInSec LONG, lastRunTsMs LONG, PRIMARY KEY (id) )");
			db.execSQL("CREATE TABLE IF NOT EXISTS NetworkServiceStates(ts LONG, state INTEGER, subscriptionId INTEGER, mcc INTEGER, mnc INTEGER, nwtype INTEGER, PRIMARY KEY (ts, subscriptionId) )");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) 
		{
			Cursor cursor = null;
			
			switch(oldVersion)
			{
				case 1:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN filesize_upload INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN speed_upload INTEGER DEFAULT 0");
					break;
				case 2:
					db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING)");
					break;	
				case 3:
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN type INTEGER DEFAULT 0");
					db.execSQL("UPDATE TraceEntries SET type = 1 WHERE ismobile = 'false'");
					db.execSQL("UPDATE TraceEntries SET type = 3 WHERE ismobile = 'true'");						
					break;
				case 4:
					{
						// Reads three values from the Configuration table, discards them and
						// swallows read errors; the table is then dropped.
						final PrefsEditor editor = new PrefsEditor();
						
						// the old configuration values are read but not kept; read errors are ignored
						try 
						{
							cursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'Traffic_Limit'", null);								
							if (cursor.moveToFirst()) {
								Long.parseLong(cursor.getString(0));
							}
						} 
						catch (Exception e) 
						{
						} 
						finally 
						{
							if (cursor != null) {
								cursor.close();
							}
						}
						
						try 
						{								
							cursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'Start_Day'", null);
							if (cursor.moveToFirst()) {
								Integer.parseInt(cursor.getString(0));
							}
						} 
						catch (Exception e) 
						{
						} 
						finally 
						{
							if (cursor != null) {
								cursor.close();
							}
						}
						
						try 
						{								
							cursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'WarnSpeedtestCellular'", null);
							if (cursor.moveToFirst()) {
								Boolean.parseBoolean(cursor.getString(0));
							}
						} 
						catch (Exception e) 
						{
						} 
						finally 
						{
							if (cursor != null) {
								cursor.close();
							}
						}
													
						editor.apply();	
						
						db.execSQL("DROP TABLE IF EXISTS Configuration");	
					}
					break;
				case 5:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN website STRING");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN website_size INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN website_time INTEGER DEFAULT 0");								
					break;	
				case 6:
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN usagetime LONG DEFAULT -1");
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN transfercounter INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN lasttransfer BOOLEAN DEFAULT false");					
					break;
				case 7:
					db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest(id INTEGER PRIMARY KEY, dtTs LONG, sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, iDelay INTEGER)");
					break;
				case 8:
					db.execSQL("CREATE TABLE IF NOT EXISTS QOS(id INTEGER PRIMARY KEY, dtDay INTEGER, iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER)");
					break;				
				case 9:
					db.execSQL("ALTER TABLE QOS ADD COLUMN iPowerOff INTEGER DEFAULT 0");
					break;
				case 10:
					db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic(iDay INTEGER PRIMARY KEY, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG)");
					break;
				case 11:
					// SQLite cannot change a primary key with ALTER TABLE, so the table is copied
					// to a temp table, recreated with the composite (iDay, iType) key and copied
					// back.
					db.execSQL("ALTER TABLE TotalTraffic ADD COLUMN iType INTEGER DEFAULT 1; ");
					db.execSQL("CREATE TABLE TotalTraffic_temp (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType)); ");
					db.execSQL("INSERT INTO TotalTraffic_temp SELECT * FROM TotalTraffic;");
					db.execSQL("DROP TABLE TotalTraffic;");
					db.execSQL("CREATE TABLE TotalTraffic (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER, PRIMARY KEY(iDay,iType));");
					db.execSQL("INSERT INTO TotalTraffic SELECT * FROM TotalTraffic_temp;");
					db.execSQL("DROP TABLE TotalTraffic_temp;");
					break;
				case 12:
					db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics(dtTs LONG, iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");
					break;	
				case 13:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_dl INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_ul INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_ping INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN networkdetail STRING");
					break;						
				case 14:
					db.execSQL("ALTER TABLE TxMessages ADD COLUMN iZone INTEGER");
					db.execSQL("ALTER TABLE TxMessages ADD COLUMN iType INTEGER");																			
					break;
				case 16:
					db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks(id INTEGER PRIMARY KEY, sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING)");
					break;
				case 18:
					db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength(date INTEGER, id INTEGER, dBm_value INTEGER, count INTEGER, PRIMARY KEY ( date, id, dBm_value) )");
					break;
				case 19:
					db.execSQL("CREATE TABLE IF NOT EXISTS FT(date INTEGER, starts INTEGER, duration INTEGER, name STRING, uid INTEGER, PRIMARY KEY (date, name) )");
					break;
				case 20:
					db.execSQL("ALTER TABLE SchedTasks ADD COLUMN iState INTEGER");
					break;
				case 22:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN networktype INTEGER DEFAULT 0");							
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN networksubtype INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN networkprovider STRING");																		
					break;
				case 23:						
					db.execSQL("ALTER TABLE ConnectTest ADD COLUMN iResponseCode INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE ConnectTest ADD COLUMN iErrorCode INTEGER DEFAULT 0");						
					break;
				case 24:
					db.execSQL("CREATE TABLE IF NOT EXISTS Battery(ts INTEGER, level INTEGER, status INTEGER, voltage INTEGER, temperature INTEGER, display INTEGER, dozemode INTEGER, powersavemode INTEGER, PRIMARY KEY (ts) )");		
					break;
				case 25:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videotitle TEXT");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videoqual TEXT");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videores TEXT");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videolength INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videoloadtime INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videothroughput REAL DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videodata INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videostallcnt INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videostalltime INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videofbstalltime INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videofbloadtime INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN config INTEGER DEFAULT 31");	
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN videofbthroughput INTEGER DEFAULT -1");	
					break;
				case 26:
					db.execSQL("CREATE TABLE IF NOT EXISTS RATDuration(ts INTEGER, rat INTEGER, display INTEGER, duration INTEGER, PRIMARY KEY (ts,rat,display) )");
					break;
				case 27:						
					db.execSQL("ALTER TABLE ConnectTest ADD COLUMN iNwTypePre INTEGER DEFAULT 0");
					break;
				case 28:
					db.execSQL("DROP TABLE IF EXISTS TraceApps");
					break;
				case 29:						
					db.execSQL("ALTER TABLE Battery ADD COLUMN batteryoptimization INTEGER DEFAULT 0");							
					break;
				case 30:						
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN throughputcalc INTEGER DEFAULT 0");							
					break;
				case 31:
					db.execSQL(
							"CREATE TABLE IF NOT EXISTS AppDataBuckets(uid INTEGER, startTs INTEGER, endTs INTEGER, rxBytes INTEGER, txBytes INTEGER, roaming INTEGER, state INTEGER, technology INTEGER, PRIMARY KEY (uid,startTs,roaming,state,technology) )");
					break;
				case 32:
					db.execSQL(
							"ALTER TABLE AppDataBuckets ADD COLUMN synthetic INTEGER DEFAULT 1");
					break;
				case 33:
					db.execSQL("CREATE TABLE IF NOT EXISTS IADQueryResults(speedtest_id INTEGER, device_model STRING, downlink_bitrate INTEGER, uplink_bitrate INTEGER, query_type INTEGER, PRIMARY KEY (speedtest_id) )");
					break;
				case 34:
					db.delete("FeedbackTickets", null, null);
					break;
				case 35:
					db.execSQL("CREATE TABLE IF NOT EXISTS RemoteTaskIds(id LONG, maxAgeInSec LONG, lastRunTsMs LONG, PRIMARY KEY (id) )");
					break;
				case 36:
					// Existing rows get the USER_INITIATED code, so older tests show up in
					// loadUserInitiatedSpeedtests.
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN type INTEGER DEFAULT " + TestType.USER_INITIATED.getCode());
					break;
				// These version steps make no schema change and only advance the recursion.
				case 15:
				case 17:
				case 21:
				case 37:
					break;
				case 38:
					// Existing rows are deleted before the CREATE IF NOT EXISTS, which would
					// otherwise keep the old table and its data. The existence check avoids
					// deleting from a missing table.
					if(this.tableExists(db, "NetworkServiceStates")) {
						db.delete("NetworkServiceStates", null, null);
					}
					db.execSQL("CREATE TABLE IF NOT EXISTS NetworkServiceStates(ts LONG, state INTEGER, subscriptionId INTEGER, mcc INTEGER, mnc INTEGER, nwtype INTEGER, PRIMARY KEY (ts, subscriptionId) )");
					break;
				default:
					// Any version without a case, including the current 39, ends the recursion.
					return;
			}
			// continue with the next version step
			onUpgrade(db, oldVersion + 1, newVersion);
		}
		
	}

}
