/*
 * Registers the app's obs.db database file with Android's key/value backup, and runs backup and
 * restore under one shared lock.
 */
package nl.albelor.floron.nova.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {

  /**
   * An empty array used only as the monitor that backup and restore synchronise on.
   */
  private static final Object[] DATA_LOCK = new Object[0];

  @Override
  public void onCreate() {
    // FileBackupHelper paths are relative to the app's files directory, so this path reaches the
    // databases folder beside it.
    FileBackupHelper dbs = new FileBackupHelper(this, "../databases/obs.db");
    addHelper("obs.db", dbs);
  }

  @Override
  public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
    // Hold the lock while the FileBackupHelper performs backup
    synchronized (DATA_LOCK) {
      super.onBackup(oldState, data, newState);
    }
  }

  @Override
  public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
    // Hold the lock while the FileBackupHelper restores the file
    synchronized (DATA_LOCK) {
      super.onRestore(data, appVersionCode, newState);
    }
  }
}
