/*
 * Provides one identifier per app installation: the first call writes a random UUID to a file
 * named appid in the app's private files directory unless that file exists, then reads the whole
 * file back into a static cache that later calls return without touching disk.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class AppId {

   private static final String TAG = AppId.class.getName();
   private static String cachedId = null;

   public static synchronized String getAppId(Context c) {
      if (cachedId == null) {
         File destFile = new File(c.getFilesDir(), "appid");
         try {
            if (!destFile.exists()) {
               FileOutputStream fos = new FileOutputStream(destFile);
               fos.write(UUID.randomUUID().toString().getBytes());
               fos.close();
            }
            RandomAccessFile f = new RandomAccessFile(destFile, "r");
            byte[] buffer = new byte[(int) f.length()];
            f.readFully(buffer);
            f.close();
            cachedId = new String(buffer);
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      }
      return cachedId;
   }
}
