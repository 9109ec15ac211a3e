/*
 * Opens the local SQLite database "myAds" at schema version 1 and creates its two ad tables: one
 * for banners and one for interstitials with extra dialog text columns.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AdDatabaseHelper extends SQLiteOpenHelper {

  public AdDatabaseHelper(Context context) {
    super(context, "myAds", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS myBanner (id NUMERIC, pn TEXT, imgUrl TEXT, pn_ TEXT,pn_check TEXT);");
    db.execSQL("CREATE TABLE IF NOT EXISTS myInterstitial (id NUMERIC, pn TEXT, imgUrl TEXT, pn_ TEXT,pn_check TEXT, title TEXT,content TEXT, btnOK TEXT, btnCancel TEXT);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops both tables and rebuilds them empty, so stored ads are lost. Errors
    // are swallowed, leaving the database as the failed step left it.
    try {
      db.execSQL("DROP TABLE IF EXISTS myBanner");
      db.execSQL("DROP TABLE IF EXISTS myInterstitial");
      onCreate(db);
    } catch (Exception e) {
    }
  }
}
