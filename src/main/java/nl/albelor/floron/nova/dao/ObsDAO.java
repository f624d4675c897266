/*
 * Package-private base holding one static ObsDB that each openDB call replaces with a new
 * instance.
 */
package nl.albelor.floron.nova.dao;

import android.content.Context;

import nl.albelor.floron.nova.database.ObsDB;

class ObsDAO {
	static ObsDB obsDB;

	static void openDB(Context context) {
		obsDB = new ObsDB(context);
	}

	static void closeDB() {
		obsDB.closeDB();
	}

}
