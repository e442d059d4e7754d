/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.tools.database;

import android.content.Context;

import com.fh.library.config.FhLibInit;

import org.litepal.LitePal;

public class DataBaseMgr {
    /** Opens the SQLite database of that name and version for LitePal. options: unused here. */
    public static void initAdvDatabase(Context context, String name, int version, Object options) {
        FhLibInit.context = context.getApplicationContext();
        LitePal.use(context, name, version);
    }
}
