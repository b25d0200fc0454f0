/*
 * Stores the app's settings, counters, achievements, a saved friend and a log of days in one
 * SQLite database, and builds that database's schema. One row in userinfo holds every setting and
 * counter. Each setter runs an UPDATE with no WHERE clause over that row, and each userinfo getter
 * reads the first row or returns a fallback value when there is none. Booleans are stored as 1 or
 * 0. The private OpenHelper creates the first table with one seed row and then replays numbered
 * upgrade steps up to CURRENT_VERSION, so new and old installs end with the same tables. The
 * constructor opens the shared handle every other method uses, and close releases it.
 */
package com.ixvovel.ronald.cessationnation.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;

import com.ixvovel.ronald.cessationnation.facebook.FacebookFriend;
import com.ixvovel.ronald.cessationnation.games.CessationNationAchievement;

import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHelper {
	/**
	 * Highest schema version the upgrade chain reaches. onCreate passes it as the target, so a
	 * brand-new database goes through every step from 1 to 14.
	 */
	public static final int CURRENT_VERSION = 14;
	
    /**
     * Opened once in the constructor and used by every query and statement in the class. It is
     * never reopened after close.
     */
    SQLiteDatabase db = null;
    /**
     * Owns the database file and the version check. Closing it also closes db.
     */
    OpenHelper openHelper = null;

    /**
     * SQLiteOpenHelper compares versionNumber with the version stored in the file to choose
     * between onCreate and onUpgrade. getWritableDatabase makes that choice here, so the schema is
     * already migrated before the constructor returns.
     */
    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int versionNumber) {
        openHelper = new OpenHelper(context, databaseName, factory, versionNumber);
        db = openHelper.getWritableDatabase();
    }

    /**
     * After this call the shared db handle is closed and every other method here stops working, so
     * a new DatabaseHelper is needed.
     */
    public void close() {
        openHelper.close();
    }
    
    /**
     * With no WHERE clause every userinfo row receives the value, which in practice is the single
     * row seeded by onCreate.
     */
    public void setQuitDate(long dateSinceEpoch) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET quitdate = ?");
    	stmt.bindLong(1, dateSinceEpoch);
    	stmt.execute();
    }
    
    /**
     * Returns -999 only when userinfo has no row. A fresh database returns the seeded -1 until a
     * quit date is written.
     */
    public long getQuitDate() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT quitdate FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Stored in a REAL column, using the same single-row update as the other setters.
     */
    public void setPricePerPack(double ppp) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET priceperpack = ?");
    	stmt.bindDouble(1, ppp);
    	stmt.execute();
    }
    
    /**
     * Returns -999 when there is no row, and the seeded -1 on a fresh install until a price is
     * written.
     */
    public double getPricePerPack() {
    	double rval = -999;
    	Cursor cursor = db.rawQuery("SELECT priceperpack FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getDouble(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * The conversionrate column is added at version 13, which writes 1.0 into existing rows.
     */
    public void setConversionRate(double rate) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET conversionrate = ?");
    	stmt.bindDouble(1, rate);
    	stmt.execute();
    }
    
    /**
     * Falls back to 1 rather than -999 when there is no row, which matches the value the version
     * 13 step seeds.
     */
    public double getConversionRate() {
    	double rval = 1;
    	Cursor cursor = db.rawQuery("SELECT conversionrate FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getDouble(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Replaces the stored count in the single userinfo row.
     */
    public void setCigarettesPerPack(long cpp) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET cigarettesperpack = ?");
    	stmt.bindLong(1, cpp);
    	stmt.execute();
    }
    
    /**
     * Returns -999 when there is no row, and the seeded -1 until a value is written.
     */
    public long getCigarettesPerPack() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT cigarettesperpack FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Replaces the stored daily count in the single userinfo row.
     */
    public void setCigarettesPerDay(long cpd) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET cigarettesperday = ?");
    	stmt.bindLong(1, cpd);
    	stmt.execute();
    }
    
    /**
     * Returns -999 when there is no row, and the seeded -1 until a value is written.
     */
    public long getCigarettesPerDay() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT cigarettesperday FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * true is stored as 1 and false as 0. The matching getter treats only an exact 1 as true.
     */
    public void setShowWelcomeDialog(boolean showDialog) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showwelcomedialog = ?");
    	stmt.bindLong(1, showDialog ? 1 : 0);
    	stmt.execute();
    }
    
    /**
     * Returns false when there is no row, and for any stored value other than 1.
     */
    public boolean getShowWelcomeDialog() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showwelcomedialog FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Writes the showwhichgame flag column, which is separate from the whichgame text column
     * written by setWhichGame.
     */
    public void setShowGameChooserDialog(boolean showDialog) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showwhichgame = ?");
    	stmt.bindLong(1, showDialog ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowGameChooserDialog() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showwhichgame FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Stored as TEXT. Version 8 seeds it with '1'.
     */
    public void setWhichGame(String whichGame) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET whichgame = ?");
    	stmt.bindString(1, whichGame);
    	stmt.execute();
    }
    
    /**
     * Falls back to "1" when there is no row, the same value version 8 seeds.
     */
    public String getWhichGame() {
    	String rval = "1";
    	Cursor cursor = db.rawQuery("SELECT whichgame FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getString(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Works in two statements: it reads the count through getCravingCount, then writes that count
     * plus one, so 9 becomes 10.
     */
    public void incrementCravingCount() {
    	long cc = getCravingCount()+1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET cravingcount = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Version 2 seeds this counter with 0. -999 means userinfo has no row.
     */
    public long getCravingCount() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT cravingcount FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Reads the stored count and writes it back plus one, as two separate statements.
     */
    public void incrementFacebookLikes() {
    	long cc = getFacebookLikes()+1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET facebooklikes = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Reads the stored count and writes it back minus one, so 3 becomes 2.
     */
    public void decrementFacebookLikes() {
    	long cc = getFacebookLikes()-1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET facebooklikes = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Version 10 seeds this counter with 0. -999 means userinfo has no row.
     */
    public long getFacebookLikes() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT facebooklikes FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Reads the stored count and writes it back plus one.
     */
    public void incrementFacebookPosts() {
    	long cc = getFacebookPosts()+1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET facebookposts = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Reads the stored count and writes it back minus one.
     */
    public void decrementFacebookPosts() {
    	long cc = getFacebookPosts()-1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET facebookposts = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Version 10 seeds this counter with 0. -999 means no row.
     */
    public long getFacebookPosts() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT facebookposts FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Reads the stored count and writes it back plus one.
     */
    public void incrementFacebookComments() {
    	long cc = getFacebookComments()+1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET facebookcomments = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Reads the stored count and writes it back minus one.
     */
    public void decrementFacebookComments() {
    	long cc = getFacebookComments()-1;
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET facebookcomments = ?");
    	stmt.bindLong(1, cc);
    	stmt.execute();
    }
    
    /**
     * Version 10 seeds this counter with 0. -999 means no row.
     */
    public long getFacebookComments() {
    	long rval = -999;
    	Cursor cursor = db.rawQuery("SELECT facebookcomments FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0);
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * The column is added at version 3 with 0 as its starting value.
     */
    public void setColorBlindAccessible(boolean cba) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET colorblind = ?");
    	stmt.bindLong(1, cba ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getColorBlindAccessible() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT colorblind FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Added at version 4 along with four sibling display flags, all seeded with 1.
     */
    public void setShowQuitDate(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showquitdate = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowQuitDate() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showquitdate FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    public void setShowTimeSinceLastCigarette(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showtimesincelastcigarette = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowTimeSinceLastCigarette() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showtimesincelastcigarette FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    public void setShowMoneySaved(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showmoneysaved = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowMoneySaved() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showmoneysaved FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    public void setShowCigarettesNotSmoked(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showcigarettesnotsmoked = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowCigarettesNotSmoked() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showcigarettesnotsmoked FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    public void setShowTimeSaved(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showtimesaved = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowTimeSaved() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showtimesaved FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * The column is added at version 14 and seeded with 1.
     */
    public void setShowSmokeFreeButton(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showsmokefreebutton = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowSmokeFreeButton() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showsmokefreebutton FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Writes the showachievemint column, which is added and seeded with 1 at version 10.
     */
    public void setShowMelraTia(boolean b) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE userinfo SET showachievemint = ?");
    	stmt.bindLong(1, b ? 1 : 0);
    	stmt.execute();
    }
    
    public boolean getShowMelraTia() {
    	boolean rval = false;
    	Cursor cursor = db.rawQuery("SELECT showachievemint FROM userinfo", null);
    	if(cursor.moveToFirst()) {
    		rval = cursor.getLong(0) == 1;
    	}
    	cursor.close();
    	return rval;
    }
    
    /**
     * Works as an upsert keyed on date. If a quitlog row already has exactly this value, its state
     * is overwritten; otherwise a new row is added. For example, two calls for the same date with
     * state 1 and then state 2 leave one row with state 2. Matching is exact to the millisecond,
     * so a day is found again only if callers pass the same value each time.
     */
    public void addSmokeFreeDay(long smokeFreeDaySinceEpoch, int state) {
    	Cursor cursor = db.rawQuery("SELECT * FROM quitlog where date = " + smokeFreeDaySinceEpoch, null);
    	if(cursor.moveToFirst()) {
    		// Sets date to the value it already holds, so only state changes. Every row carrying
    		// that date is updated.
    		SQLiteStatement stmt = db.compileStatement("UPDATE quitlog SET date = ?, state = ? WHERE date = ?");
	    	stmt.bindLong(1, smokeFreeDaySinceEpoch);
	    	stmt.bindLong(2,  state);
	    	stmt.bindLong(3, smokeFreeDaySinceEpoch);
	    	stmt.execute();
    	} else {
    		// quitlog has no unique constraint on date, so the existence check above is the only
    		// thing keeping one row per date.
    		SQLiteStatement stmt = db.compileStatement("INSERT INTO quitlog (date, state) VALUES (?, ?)");
	    	stmt.bindLong(1, smokeFreeDaySinceEpoch);
	    	stmt.bindLong(2,  state);
	    	stmt.execute();
    	}
    	cursor.close();
    }
    
    /**
     * Converts each stored date, in milliseconds since the epoch, to a day-month-year string with
     * dashes in the default time zone. The query has no ORDER BY, so the list follows whatever row
     * order SQLite returns.
     */
    public ArrayList<String> getSmokeFreeDays() {
    	ArrayList<String> rval = new ArrayList<String>();
    	
    	Cursor cursor = db.rawQuery("SELECT date, state FROM quitlog", null);
    	while(cursor.moveToNext()) {
    		Calendar date = Calendar.getInstance();
    		date.setTimeInMillis(cursor.getLong(0));
    		rval.add(DateFormat.format("dd-MM-yyyy", date).toString());
    	}
    	
    	cursor.close();
    	
    	return rval;    	
    };
    
    /**
     * When false, returns every achievement. When true, returns only rows with achieved = 1 and
     * shared = 0. Both queries sort by cn_id, and each 0/1 column becomes a boolean by comparing
     * it with 1.
     */
    public ArrayList<CessationNationAchievement> getAchievements(boolean onlyUnshared) {
    	ArrayList<CessationNationAchievement> rval = new ArrayList<CessationNationAchievement>();
    	
    	String sql = "SELECT cn_id, name, description, achieved, type, condition, shared FROM achievements ORDER BY cn_id";
    	if(onlyUnshared) {
    		sql = "SELECT cn_id, name, description, achieved, type, condition, shared FROM achievements WHERE shared = 0 and achieved = 1 ORDER BY cn_id";
    	}
    	
    	Cursor cursor = db.rawQuery(sql, null);
    	while(cursor.moveToNext()) {
    		CessationNationAchievement a = new CessationNationAchievement();
    		a.setId(cursor.getInt(0));
    		a.setName(cursor.getString(1));
    		a.setDescription(cursor.getString(2));
    		a.setAchieved(cursor.getInt(3) == 1);
    		a.setType(cursor.getInt(4));
    		a.setCondition(cursor.getInt(5));
    		a.setShared(cursor.getInt(6) == 1);
    		rval.add(a);
    	}
    	
    	cursor.close();
    	
    	return rval;    	
    }
    
    /**
     * Runs a distinct query with the id bound as a string against cn_id, not _id. Returns null
     * when nothing matches; if several rows match, the loop keeps the last one.
     */
    public CessationNationAchievement getAchievement(int id) {
    	CessationNationAchievement rval = null;
    	
    	Cursor cursor = db.query(true, "achievements", new String[] {"cn_id", "name", "description", "achieved", "type", "condition", "shared"}, "cn_id = ?", new String[] {"" + id}, null, null, null, null);
    	while(cursor.moveToNext()) {
    		rval = new CessationNationAchievement();
    		rval.setId(cursor.getInt(0));
    		rval.setName(cursor.getString(1));
    		rval.setDescription(cursor.getString(2));
    		rval.setAchieved(cursor.getInt(3) == 1);
    		rval.setType(cursor.getInt(4));
    		rval.setCondition(cursor.getInt(5));
    		rval.setShared(cursor.getInt(6) == 1);
    	}    	
    	
    	cursor.close();
    	
    	return rval;    	
    }
    
    /**
     * Persists only the achieved and shared flags, matched on cn_id. Name, description, type and
     * condition stay as seeded. An unknown id updates no rows.
     */
    public void setAchievement(CessationNationAchievement a) {
	  	 SQLiteStatement stmt = db.compileStatement("UPDATE achievements SET achieved = ?, shared = ? WHERE cn_id = ?");
	  	 stmt.bindLong(1, a.isAchieved() ? 1 : 0);
	  	 stmt.bindLong(2, a.isShared() ? 1 : 0);
	  	 stmt.bindLong(3, a.getId());
	  	 stmt.execute();    	
    }
    
    /**
     * With no WHERE clause every row in the facebook table is overwritten, and version 6 seeds
     * exactly one. bindString throws IllegalArgumentException if the name or id is null.
     */
    public void setFacebookFriend(FacebookFriend friend) {
    	SQLiteStatement stmt = db.compileStatement("UPDATE facebook set name = ?, id = ?");
    	stmt.bindString(1, friend.getName());
    	stmt.bindString(2, friend.getId());
    	stmt.execute();
    }
    
    /**
     * Returns a FacebookFriend with nothing set when the table is empty. Otherwise it fills in the
     * first row, which on a migrated database starts as "My Wall" / "me".
     */
    public FacebookFriend getFacebookFriend() {
    	FacebookFriend rval = new FacebookFriend();
    	
    	Cursor cursor = db.rawQuery("SELECT name, id FROM facebook", null);
    	if(cursor.moveToFirst()) {
    		rval.setName(cursor.getString(0));
    		rval.setId(cursor.getString(1));
    	}
    	
    	cursor.close();
    	
    	return rval;    	
    }

    /**
     * SQLiteOpenHelper calls into this class from getWritableDatabase when the file is missing or
     * its stored version is lower than the one requested.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int versionNumber) {
            super(context, databaseName, factory, versionNumber);
        }
        
        /**
         * Builds only the version 1 userinfo table and its seed row, then relies on onUpgrade for
         * everything added later. It must use the db parameter, because the outer db field is not
         * yet assigned while the constructor is still inside getWritableDatabase.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String createTableSQL = "CREATE TABLE userinfo ( quitdate INTEGER, priceperpack REAL, cigarettesperday INTEGER, cigarettesperpack INTEGER)";
            db.execSQL(createTableSQL);
            // This single row is what every userinfo setter updates and every getter reads. All
            // four columns hold -1 until real values are written.
            db.execSQL("INSERT INTO userinfo (quitdate, priceperpack, cigarettesperday, cigarettesperpack) values (-1, -1, -1, -1)");
            
            // A fresh database starts from the version 1 schema and is migrated step by step
            onUpgrade(db, 1, CURRENT_VERSION);
        }
        
        /**
         * Each step runs only when oldVersion equals its starting version and newVersion reaches
         * its target, then sets oldVersion to the next number, so one call climbs from any stored
         * version. For example, old 9 and new 14 run the steps to 10, 11, 12, 13 and 14 in order.
         * Steps must stay in ascending order, because one placed before its predecessor would be
         * skipped. Each step catches and prints its own exceptions, and oldVersion still advances,
         * so a failed statement skips only the rest of that step.
         */
        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion == 1 && newVersion >= 2) {
				try {
					// New columns start as null in the existing row, so the UPDATE that follows
					// gives cravingcount a starting value of 0.
					String sql = "ALTER TABLE userinfo ADD cravingcount INTEGER";
					db.execSQL(sql);
				
					sql = "UPDATE userinfo SET cravingcount = 0";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V2");
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
				
				// Kept outside the try so the chain moves on even when this step threw.
				oldVersion = 2;
			} 
			
			if(oldVersion == 2 && newVersion >= 3) {
				try {
					String sql = "ALTER TABLE userinfo ADD colorblind INTEGER";
					db.execSQL(sql);
				
					sql = "UPDATE userinfo SET colorblind = 0";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V3");
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
				
				oldVersion = 3;
			}
			
			if(oldVersion == 3 && newVersion >= 4) {
				try {
					// Adds five display flags, and the UPDATE below turns all of them on for the
					// existing row.
					String sql = "ALTER TABLE userinfo ADD showquitdate INTEGER";
					db.execSQL(sql);
					
					sql = "ALTER TABLE userinfo ADD showtimesincelastcigarette INTEGER";
					db.execSQL(sql);

					sql = "ALTER TABLE userinfo ADD showmoneysaved INTEGER";
					db.execSQL(sql);

					sql = "ALTER TABLE userinfo ADD showcigarettesnotsmoked INTEGER";
					db.execSQL(sql);

					sql = "ALTER TABLE userinfo ADD showtimesaved INTEGER";
					db.execSQL(sql);
				
					sql = "UPDATE userinfo SET showquitdate = 1, showtimesincelastcigarette = 1, showmoneysaved = 1, showcigarettesnotsmoked = 1, showtimesaved = 1";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V4");
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
				
				oldVersion = 4;
			}
			
			if(oldVersion == 4 && newVersion >= 5) {
				try {
					// _id is the autoincrement row key, while cn_id is the code the getters and
					// setAchievement look up. Each thousands block of cn_id shares one type value,
					// such as 1001 to 1008 with type 1.
					String sql = "CREATE TABLE achievements (_id INTEGER PRIMARY KEY AUTOINCREMENT, cn_id INTEGER, name TEXT, description TEXT, achieved INTEGER, type INTEGER, condition INTEGER, shared INTEGER)";
					db.execSQL(sql);
					
					// After the description come achieved 0, then type, then condition, then
					// shared 0. Condition repeats the number in the description, such as 5 for
					// 1001 and 20 for 2001. This step seeds 16 rows.
					insertNewAchievement(db, 1001, "I Can Get A Footlong?", "You've saved $5, that's the cost of a Subway Footlong Sandwich", 0, 1, 5, 0);
					insertNewAchievement(db, 1002, "Let's Go To The Movies", "You've saved $10, that's the cost of a regular movie ticket.", 0, 1, 10, 0);
					insertNewAchievement(db, 1003, "Dinner's On Me", "You've saved $20, that's enough for a decent meal out", 0, 1, 20, 0);
					insertNewAchievement(db, 1004, "One Month Free", "You've saved $50, that's the cost for a month's membership at the gym", 0, 1, 50, 0);
					insertNewAchievement(db, 1005, "Meet My Friend Benjamin", "You've saved $100, that's the cost of a great pair of cross trainers", 0, 1, 100, 0);
					insertNewAchievement(db, 1006, "Tell The World", "You've saved $200, that's the cost of a brand new Android phone", 0, 1, 200, 0);
					insertNewAchievement(db, 1007, "Looking Like A Star", "You've saved $500, that's enough for a head to toe make over", 0, 1, 500, 0);
					insertNewAchievement(db, 1008, "Get Sand Between Your Toes", "You've saved $1000, that's the cost of a fantastic beach getaway", 0, 1, 1000, 0);

					insertNewAchievement(db, 2001, "Room In My Pockets", "You haven't smoked a pack of cigarettes", 0, 2, 20, 0);
					insertNewAchievement(db, 2002, "My Only Cartons Are Milk Cartons", "You haven't smoked a carton of cigarettes", 0, 2, 200, 0);
					insertNewAchievement(db, 2003, "Ashtrays Are Now Coin Trays", "You haven't smoked two cartons of cigarettes", 0, 2, 400, 0);
					insertNewAchievement(db, 2004, "A Thousand No Thank Yous", "You haven't smoked 50 packs cigarettes", 0, 2, 1000, 0);
					insertNewAchievement(db, 2005, "No If, And, Or Butts", "You haven't smoked 2000 cigarettes", 0, 2, 2000, 0);

					insertNewAchievement(db, 3001, "Gone 10 Rounds", "You've crushed your craving 10 times saving you 30 minutes of your life!", 0, 3, 10, 0);
					insertNewAchievement(db, 3002, "Pulling No Punches", "You've crushed your craving 100 times saving you 5 hours of your life!", 0, 3, 100, 0);
					insertNewAchievement(db, 3003, "Taken Off The Gloves", "You've crushed your craving 480 times saving you 24 hours of your life!", 0, 3, 480, 0);
					
					// No UPDATE follows, so the existing row holds null in this new column.
					sql = "ALTER TABLE userinfo ADD friendOrFoeHighScore INTEGER";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V5");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 5;
			}
			
			if(oldVersion == 5 && newVersion >= 6) {
				try {
					// The facebook table gets one seed row here, and setFacebookFriend later
					// overwrites it.
					String sql = "CREATE TABLE facebook (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, id TEXT)";
					db.execSQL(sql);

					sql = "INSERT INTO facebook (name, id) values (\"My Wall\", \"me\");";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V6");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 6;
			}
			
			if(oldVersion == 6 && newVersion >= 7) {
				try {
					// Turns the welcome dialog on for the existing row.
					String sql = "ALTER TABLE userinfo ADD showwelcomedialog INTEGER";
					db.execSQL(sql);
					
					sql = "UPDATE userinfo set showwelcomedialog = 1";
					db.execSQL(sql);
					
			  	 	// Prefixes the names of the three type 3 achievements, cn_id 3001 to 3003,
			  	 	// with "Game: ". Each rename compiles its own statement.
			  	 	SQLiteStatement stmt = db.compileStatement("UPDATE achievements set name = ? where cn_id = ?");
			  	 	stmt.bindString(1, "Game: Gone 10 Rounds");
			  	 	stmt.bindLong(2, 3001);
			  	 	stmt.execute();   
			  	 	
			  	 	stmt = db.compileStatement("UPDATE achievements set name = ? where cn_id = ?");
			  	 	stmt.bindString(1, "Game: Pulling No Punches");
			  	 	stmt.bindLong(2, 3002);
			  	 	stmt.execute();   
			  	 	
			  	 	stmt = db.compileStatement("UPDATE achievements set name = ? where cn_id = ?");
			  	 	stmt.bindString(1, "Game: Taken Off The Gloves");
			  	 	stmt.bindLong(2, 3003);
			  	 	stmt.execute();   			  	 	
					
					System.out.println("Upraded the Database to V7");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 7;
			}
			
			if(oldVersion == 7 && newVersion >= 8) {
				try {
					// Stored as text, and the seed '1' is the same fallback getWhichGame uses.
					String sql = "ALTER TABLE userinfo ADD whichgame TEXT";
					db.execSQL(sql);
					
					sql = "UPDATE userinfo set whichgame = '1'";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V8");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 8;
			}
			
			if(oldVersion == 8 && newVersion >= 9) {
				try {
					// Turns the showwhichgame flag on for the existing row.
					String sql = "ALTER TABLE userinfo ADD showwhichgame INTEGER";
					db.execSQL(sql);
					
					sql = "UPDATE userinfo set showwhichgame = 1";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V9");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}				
				
				oldVersion = 9;
			}
			
			if(oldVersion == 9 && newVersion >= 10) {
				try {
					// Rewrites the cn_id 2004 description in place, since rows seeded at version 5
					// are never reinserted.
					String sql = "UPDATE achievements SET description=\"You haven't smoked 50 packs of cigarettes\" where cn_id=2004";
					db.execSQL(sql);

					// Seeds 12 more achievements, four each of types 4, 5 and 6, with their
					// thresholds in the condition column.
					insertNewAchievement(db, 4001, "That Was Sweet", "You've liked 10 posts from fellow non smokers!", 0, 4, 10, 0);
					insertNewAchievement(db, 4002, "Whole Lotta Thumbs", "You've liked 100 posts from fellow non smokers!", 0, 4, 100, 0);
					insertNewAchievement(db, 4003, "Spread The Love", "You've liked 250 posts from fellow non smokers!", 0, 4, 250, 0);
					insertNewAchievement(db, 4004, "Nation Builder", "You've liked 500 posts from fellow non smokers!", 0, 4, 500, 0);
					
					insertNewAchievement(db, 5001, "Introduce Yourself", "You've made your first post to Cessation Nation's wall!", 0, 5, 1, 0);
					insertNewAchievement(db, 5002, "Keep Us Posted", "You've made 7 posts to Cessation Nations wall!", 0, 5, 7, 0);
					insertNewAchievement(db, 5003, "Tell Your Story", "You've made 30 posts to Cessation Nation's wall!", 0, 5, 30, 0);
					insertNewAchievement(db, 5004, "An Exciting Journey", "You've made 100 posts to Cessation Nation's wall!", 0, 5, 100, 0);
					
					insertNewAchievement(db, 6001, "Support A Friend", "You've supported your first fellow non smoker!", 0, 6, 1, 0);
					insertNewAchievement(db, 6002, "Number 1 Chearleader", "You've supported 25 fellow non smokers!", 0, 6, 25, 0);
					insertNewAchievement(db, 6003, "Walking Arm In Arm", "You've supported 100 fellow non smokers!", 0, 6, 100, 0);
					insertNewAchievement(db, 6004, "The Rock", "You've supported 250 fellow non smokers!", 0, 6, 250, 0);
					
					// The counters are written as the text '0', but INTEGER column affinity stores
					// them as the integer 0, so getLong reads 0.
					sql = "ALTER TABLE userinfo ADD facebooklikes INTEGER";
					db.execSQL(sql);
					sql = "UPDATE userinfo set facebooklikes = '0'";
					db.execSQL(sql);
					
					sql = "ALTER TABLE userinfo ADD facebookcomments INTEGER";
					db.execSQL(sql);
					sql = "UPDATE userinfo set facebookcomments = '0'";
					db.execSQL(sql);
					
					sql = "ALTER TABLE userinfo ADD facebookposts INTEGER";
					db.execSQL(sql);
					sql = "UPDATE userinfo set facebookposts = '0'";
					db.execSQL(sql);
					
					// This is the column that getShowMelraTia and setShowMelraTia use.
					sql = "ALTER TABLE userinfo ADD showachievemint INTEGER";
					db.execSQL(sql);
					sql = "UPDATE userinfo set showachievemint = '1'";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V10");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 10;
			}
			
			if(oldVersion == 10 && newVersion >= 11) {
				try {
					// date holds milliseconds since the epoch as passed to addSmokeFreeDay, and
					// state holds the int it receives.
					String sql = "CREATE TABLE quitlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, state INTEGER)";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V11");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 11;
			}
			
			if(oldVersion == 11 && newVersion >= 12) {
				try {
			  	 	// Renames cn_id 6002 to the spelling bound here, replacing the name inserted
			  	 	// at version 10.
			  	 	SQLiteStatement stmt = db.compileStatement("UPDATE achievements set name = ? where cn_id = ?");
			  	 	stmt.bindString(1, "Number 1 Cheerleader");
			  	 	stmt.bindLong(2, 6002);
			  	 	stmt.execute();					
					
					System.out.println("Upraded the Database to V12");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 12;
			}
			
			if(oldVersion == 12 && newVersion >= 13) {
				try {
					// The text '1.0' is stored as the real number 1.0 because of the column's REAL
					// affinity.
					String sql = "ALTER TABLE userinfo ADD conversionrate REAL";
					db.execSQL(sql);
					
					sql = "UPDATE userinfo set conversionrate = '1.0'";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V13");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
				
				oldVersion = 13;
			}
			
			// The last step does not advance oldVersion, since no step follows. A version 15 step
			// would need oldVersion = 14 set here and a higher CURRENT_VERSION.
			if(oldVersion == 13 && newVersion >= 14) {
				try {
					String sql = "ALTER TABLE userinfo ADD showsmokefreebutton INTEGER";
					db.execSQL(sql);
					
					sql = "UPDATE userinfo set showsmokefreebutton = 1";
					db.execSQL(sql);
					
					System.out.println("Upraded the Database to V14");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.getMessage());
				}				
			}
		}
        
        /**
         * Inserts one achievement row, binding every integer argument as a long. executeInsert
         * returns the new _id, which is not kept, so callers identify the row by cn_id.
         */
        private void insertNewAchievement(SQLiteDatabase db, int id, String name, String description, int achieved, int type, int condition, int shared) {
    	 	SQLiteStatement stmt = db.compileStatement(
    	 	  "INSERT INTO achievements (cn_id, name, description, achieved, type, condition, shared) VALUES (?,?,?,?,?,?,?)");
    	 	stmt.bindLong(1, id);
    	 	stmt.bindString(2, name);
    	 	stmt.bindString(3, description);
    	 	stmt.bindLong(4, achieved);
    	 	stmt.bindLong(5, type);
    	 	stmt.bindLong(6, condition);
    	 	stmt.bindLong(7, shared);
    	 	stmt.executeInsert();
        }
    }
}
