/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds or migrates its tables from
 * SQL statement lists held in Config.Database. onCreate runs every table-creation statement on a
 * fresh database. onUpgrade picks a migration path from the old and new version numbers and runs
 * the matching statement lists in order.
 */
package cn.com.brilabex.wewatt.data;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.utils.Debugger;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = null;
	
	/*----------------数据库基本操作相关----------------*/
	
	public DatabaseHelper(Context context) {
		// The database name and version come from Config.Database, so raising that version number
		// is what makes SQLiteOpenHelper call onUpgrade on an existing database.
		this(context, Config.Database.DATABASE_NAME, null, Config.Database.DATABASE_VERSION);
	}

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		// Passes a null error handler, so only the five-argument constructor can supply one.
		this(context, name, factory, version, null);
		
	}

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Debugger.i(TAG, "[onCreate] create tables in WeWattDatabase.db of version 5");
		
		// Statements run in list order, and execSQL throws on a failing statement, which stops the
		// loop before the remaining tables are created.
		for ( String initCommand : Config.Database.INTIALIZE_TABLE_LIST ) {
			Debugger.i(TAG, "[onCreate] create table：" + initCommand);
			db.execSQL(initCommand);
		}
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Debugger.i(TAG, "[onUpgrade] upgrade WeWattDatabase.db from old version " + oldVersion + " to new version " + newVersion);
		
		/*----------------4->5----------------*/
		if ( oldVersion == 4 && newVersion == 5 ) {
			
			// Only the exact pair 4 to 5 reaches this branch; the return keeps the later branches
			// from also running.
			for ( String upgradeCommand : Config.Database.UPGRADE_TABLE_LIST_4_TO_5 ) {
				Debugger.i(TAG, "[onUpgrade] upgrade table：" + upgradeCommand);
				db.execSQL(upgradeCommand);
			}
			
			return ;
		}

		/*----------------3->5----------------*/
		if ( oldVersion == 3 && newVersion == 5 ) {
			/*----------------upgrade 3 to 4----------------*/
			for ( String upgradeCommand : Config.Database.UPGRADE_TABLE_LIST_3_TO_4 ) {
				// A version-3 database goes through the 3-to-4 statements first, then through the
				// same 4-to-5 list that the branch above applies to a version-4 database.
				Debugger.i(TAG, "[onUpgrade] upgrade table：" + upgradeCommand);
				db.execSQL(upgradeCommand);
			}

			/*----------------upgrade 4 to 5----------------*/
			for ( String upgradeCommand : Config.Database.UPGRADE_TABLE_LIST_4_TO_5 ) {
				Debugger.i(TAG, "[onUpgrade] upgrade table：" + upgradeCommand);
				db.execSQL(upgradeCommand);
			}
			return ;
		}
		
		/*----------------1,2->5----------------*/
		/*
		 * 旧版本直接按初始建表语句重新创建各表
		 */
		if ( oldVersion < 3 && newVersion == 5 ) {
			
			// For versions below 3, the creation statements are rerun in place of a migration.
			// When newVersion is not 5, or oldVersion is above 4, none of the three branches
			// matches and no statement runs.
			for ( String upgradeCommand : Config.Database.INTIALIZE_TABLE_LIST ) {
				Debugger.i(TAG, "[onUpgrade] upgrade table：" + upgradeCommand);
				db.execSQL(upgradeCommand);
			}
			
			return ;
		}
	}
	
}
