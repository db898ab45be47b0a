package cz.quanotix.orderkiss.background;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import cz.quanotix.orderkiss.R;

/**
 * Downloads the APK at apkUrl off the UI thread to external storage, then hands the file to the
 * package installer. A failed download only shows a toast.
 */
public class AutoUpdater {

    private final Context context;
    private final String apkUrl;

    public AutoUpdater(Context context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
    }

    public void downloadAndInstallUpdate() {
        new DownloadApk().execute();
    }

    private class DownloadApk extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... voids) {
            // the file keeps the name of the APK on the server
            File apk = new File(Environment.getExternalStorageDirectory(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
            try {
                URLConnection con = new URL(apkUrl).openConnection();
                InputStream in = con.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                return apk;
            } catch (Exception e) {
                Log.d("OrderKISSUpdate", e.toString());
                apk.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File apk) {
            if (apk == null) {
                Toast.makeText(context, context.getString(R.string.CHYBA_SITE) + " " + context.getString(R.string.APLIKACI_NELZE_AKTUALIZOVAT), Toast.LENGTH_LONG).show();
                return;
            }
            // a file:// uri is handed to the installer, so the check for it is turned off
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
