package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import cz.quanotix.orderkiss.R;

/**
 * Photo step of a loading or unloading report, started for a result with TITLE_NAME and
 * STORNO_TEXT. Each photo is taken by the system camera into its own JPEG file in
 * getExternalFilesDir(Pictures), shared with the camera through the FileProvider
 * "<package>.fileprovider". RESULT_OK carries the file paths in "data" (ArrayList of String);
 * a confirmed storno returns RESULT_CANCELED, and the parent then cancels the whole activity.
 */
public class DialogFoto extends Activity {

    private static final int REQUEST_FOTO = 1;

    String titleName;
    String stornoText;

    /**
     * Paths of the photos taken so far, in the order they were taken.
     */
    ArrayList<String> fotky = new ArrayList<>();
    /**
     * The file the camera is writing to right now, null when no capture is running.
     */
    String aktualniFoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside would finish with RESULT_CANCELED and cancel the parent's report.
        setFinishOnTouchOutside(false);

        titleName = getIntent().getStringExtra("TITLE_NAME");
        stornoText = getIntent().getStringExtra("STORNO_TEXT");

        // The camera covers this window, so the system may destroy it meanwhile. The paths are
        // kept in the saved state, otherwise the photos taken would be lost.
        if (savedInstanceState != null) {
            fotky = savedInstanceState.getStringArrayList("fotky");
            aktualniFoto = savedInstanceState.getString("aktualniFoto");
        }

        Step1();
    }

    /**
     * "Vyfotit" opens the camera, "Hotovo" returns the photos. The subtitle shows how many photos
     * have been taken.
     */
    private void Step1() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button vyfotit = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button hotovo = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(titleName);
        subtitle.setText(getString(R.string.FOTO_POCET) + " " + fotky.size());
        vyfotit.setText(getString(R.string.FOTO_VYFOTIT));
        hotovo.setText(getString(R.string.FOTO_HOTOVO));

        vyfotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        hotovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fotky.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("data", fotky);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(DialogFoto.this, getString(R.string.FOTO_ZADNA), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Starts the system camera with a new file of its own as EXTRA_OUTPUT. The name ends in
     * ".jpg", because the parent takes the extension of each path for the uploaded copy.
     */
    private void takePhoto() {
        try {
            File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FOTO_" + new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime()) + "_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", foto);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The clip data carries the write grant to the camera app on every API level.
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            aktualniFoto = foto.getAbsolutePath();
            startActivityForResult(intent, REQUEST_FOTO);
        } catch (Exception e) {
            // No camera app, or no external storage: the driver can still finish or cancel.
            aktualniFoto = null;
            Crashlytics.logException(e);
            Toast.makeText(this, getString(R.string.FOTO_FOTOAPARAT_NEDOSTUPNY), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOTO) {
            // Only a photo the camera really saved is kept. A cancelled capture leaves the list as
            // it was.
            if (resultCode == RESULT_OK && aktualniFoto != null && new File(aktualniFoto).exists()) {
                fotky.add(aktualniFoto);
            }
            aktualniFoto = null;
            Step1();
        }
    }

    /**
     * "Ano" returns RESULT_CANCELED. "Ne" only closes the question.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stornoText);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.NE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("fotky", fotky);
        outState.putString("aktualniFoto", aktualniFoto);
    }
}
