/*
 * Lets a user fill in an agenda entry and post it through SquareService: title, description, a
 * picture from the gallery or camera, date, start and end time, place, host and ticket. Pickers
 * and small dialogs write each choice into both the on-screen TextViews and the activity's fields,
 * and isValidate reads those fields before anything is sent. A picture goes through the cropper
 * first. When saving, the cropped image is uploaded, the "upload-image" receiver stores the
 * returned path in imgpath and then calls saveData, and the "save-data" reply closes the activity.
 * Replies arrive as local broadcasts, so both receivers are registered in onResume and removed in
 * onPause.
 */
package com.pelbetia.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAgenda extends AppCompatActivity {

    private ImageView iContent;
    private View iGallery,iCamera,errorUpload,removePicture,imageParent;
    private EditText tTitle,tContent;
    private TextView tStart,tEnd,tDate,tPlace,tTicket,tHost;
    private Context context;

    /**
     * CAMERA_REQUEST is matched in onRequestPermissionsResult to open the camera once granted;
     * STORAGE_REQUEST is passed to requestPermissions by the gallery button.
     */
    private final static int CAMERA_REQUEST = 1339;
    private final static int STORAGE_REQUEST = 1341;

    /**
     * Permission sets passed to requestPermissions; cekStoragePermission needs both entries of
     * STORAGE granted.
     */
    private final static String[] CAMERA = {Manifest.permission.CAMERA};
    private final static String[] STORAGE ={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Decoded cropped image shown in the preview.
     */
    public Bitmap bitmap;
    /**
     * Content Uri of the latest cropped image; uploadImage sends its string form, so a successful
     * crop must set it before any upload.
     */
    private Uri uriImage  = null;

    /**
     * mCurrentPhotoPath holds "file:" plus the absolute path of the camera target file. path is
     * the filesystem path of the cropped image and doubles as the "image chosen" check in
     * isValidate. boundary is fixed once per activity instance from the current time and used in
     * the multipart content type.
     */
    private String mCurrentPhotoPath,mimeType = "",path = "",boundary = "pelbetia-" + System.currentTimeMillis();
    private Button bRetry;
    /**
     * Records that the image upload succeeded, so the retry button goes straight to saveData
     * instead of uploading again.
     */
    private boolean isUploaded  = false;
    /**
     * Marks that a cropped picture is attached; it decides whether saving starts with an upload.
     */
    private boolean isImage = false;
    /**
     * Server-side image path taken from the "data" field of the upload reply; sent as "imgpath"
     * and reset to empty when the picture is removed.
     */
    private String imgpath  = "";
    private Dialog dialogUpload;
    private String title  = "";
    /**
     * place and host are filled by their input dialogs and checked by isValidate; startTime,
     * endTime and dateTime are the formatted picker strings, and an empty one means that value is
     * not chosen yet.
     */
    private String body  = "",startTime  = "",endTime  = "",dateTime  = "",  place = "",host = "";
    /**
     * Raw picker values used to build the Calendars in saveData; bulan is stored zero-based, as
     * Calendar expects.
     */
    private int jamStart,menitStart,jamEnd,menitEnd,tahun,bulan,tanggal;
    private String ticket = "0";
    private ArrayList<String> tags = new ArrayList<>();

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera request is acted on: a grant opens the camera right away, and an empty
        // or denied result shows a toast instead.
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dispatchTakePictureIntent();
                else
                    Toast.makeText(getApplicationContext(),"Permission failed, Please Allow permission", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_agenda);
        context = getApplicationContext();
        // Restores the camera target path saved in onSaveInstanceState, so a camera result
        // delivered after the activity is recreated can still be cropped.
        if(savedInstanceState != null){
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        }

        // Order matters: initComponent must find the views before action attaches listeners to
        // them, and the upload dialog is built before any listener can show it.
        initToolbar();
        initComponent();
        setUpdialogUpload();
        action();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    /**
     * Builds the upload progress dialog once. It has no title, wraps its content on a transparent
     * background and cannot be cancelled by the user, so it stays up until a receiver calls
     * dismissUpload.
     */
    private void setUpdialogUpload(){
        dialogUpload = new Dialog(CreateAgenda.this);
        dialogUpload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpload.setContentView(R.layout.loading_upload);
        Window window = dialogUpload.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogUpload.setCancelable(false);
    }

    private void showDialogUpload(){
        // The fading animation is created and restarted on the logo each time the dialog is shown.
        ImageView iLogo = (ImageView)dialogUpload.findViewById(R.id.iLogo);

        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the logo fades back in
        iLogo.startAnimation(animation);

        dialogUpload.show();
    }

    private void dismissUpload(){
        dialogUpload.dismiss();
    }
    private void initToolbar(){
        getSupportActionBar().setTitle("Post Agenda");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Looks up every view used later. The remove button clears the picture state, so isValidate
     * asks for an image again until a new one is cropped.
     */
    private void initComponent(){
        iContent = (ImageView) findViewById(R.id.iContent);
        iGallery = findViewById(R.id.iGallery);
        iCamera = findViewById(R.id.iCamera);

        tTitle = (EditText) findViewById(R.id.tTitle);
        tContent = (EditText) findViewById(R.id.tContent);

        tStart = (TextView) findViewById(R.id.tStart);
        tEnd = (TextView) findViewById(R.id.tEnd);
        tDate = (TextView) findViewById(R.id.tDate);
        tPlace = (TextView) findViewById(R.id.tPlace);
        tTicket = (TextView) findViewById(R.id.tTicket);
        tHost = (TextView) findViewById(R.id.tHost);

        errorUpload = findViewById(R.id.errorUpload);
        bRetry = (Button) findViewById(R.id.bRetry);

        removePicture = findViewById(R.id.removePicture);
        imageParent = findViewById(R.id.imageParent);

        removePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isImage = false;
                delPicture();
                removePicture.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the preview and forgets both the local and the server path; the bitmap and uriImage
     * fields keep their last values.
     */
    private void delPicture(){
        iContent.setVisibility(View.GONE);
        imgpath = "";
        path = "";
    }
    private void action(){
        iGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                // With both storage permissions granted, the system picker opens under request
                // code 1, which onActivityResult handles; otherwise the permissions are requested
                // and nothing else happens on this tap.
                if(cekStoragePermission()){
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);//one can be replaced with any action
                } else {
                    requestPermissions(STORAGE,STORAGE_REQUEST);
                }
            }
        });

        iCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                // With the camera permission the capture starts now; otherwise it starts from
                // onRequestPermissionsResult once the permission is granted.
                if(cekCameraPermission()){
                    dispatchTakePictureIntent();
                } else {
                    requestPermissions(CAMERA,CAMERA_REQUEST);
                }
            }
        });

        tStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectStartTime();
            }
        });
        tEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEndTime();
            }
        });
        tDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        bRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error panel and resumes at the step that failed: the upload if
                // no image path has come back yet, otherwise only the save, so the picture is not
                // uploaded twice.
                errorUpload.setVisibility(View.GONE);
                if(!isUploaded){
                    uploadImage();
                }else {
                    saveData();
                }

            }
        });

        tPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPlace();
            }
        });

        tHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputHost();
            }
        });

        tTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputTicket();
            }
        });

    }

    /**
     * Start and end pickers share the "timePicker" tag; each fragment reports back through
     * setStartTime or setEndTime.
     */
    public void selectStartTime(){
        DialogFragment newFragment = new chooseStartTime();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void selectEndTime(){
        DialogFragment newFragment = new chooseEndTime();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        int id = item.getItemId();

        // Saving starts with the image upload when a cropped picture is attached, because the
        // saved record needs the server path; the upload receiver then calls saveData. Returning
        // true marks the item as handled even when validation fails.
        if (id == R.id.action_save) {
            if(isValidate()){
                if(isImage){
                    uploadImage();
                }else {
                    saveData();
                }
            }
            response = true;
        } else if(id == android.R.id.home){
            // The up arrow closes the activity before the default handling runs.
            finish();
            response = super.onOptionsItemSelected(item);
        }else{
            response = super.onOptionsItemSelected(item);

        }
        return response;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The cropper's reply is handled first. On success the cropped file becomes uriImage, path
        // and the preview, and the picture is flagged for upload.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {

                uriImage = result.getUri();
                // If decoding fails, the stack trace is printed and bitmap keeps whatever it held
                // before, possibly null, and that value is still set on the preview.
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                iContent.setImageBitmap(bitmap);
                iContent.setVisibility(View.VISIBLE);
                path = uriImage.getPath();

                isImage = true;
                removePicture.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The cropper's error is shown only as a toast; the previous picture state is left
                // as it was.
                notif(error.toString());
            }
        }

        // Request code 1 is the gallery pick and 19 is the camera capture; both results go to the
        // cropper rather than being used directly.
        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    cropImage(imageReturnedIntent.getData());

                }
                break;

            case 19:
                if(resultCode == RESULT_OK){
                    // mCurrentPhotoPath already starts with "file:", so parsing it gives a Uri
                    // with the file scheme. The camera wrote into this same file through the
                    // FileProvider Uri passed as EXTRA_OUTPUT.
                    cropImage(Uri.parse(new File(mCurrentPhotoPath).toString()));

                }

                break;
        }

    }

    /**
     * Uses the application context, so it can be called from receivers and listeners alike.
     */
    private void notif(String msg){
        Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * The cropper shows guidelines, and its result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void cropImage(Uri imageUri){
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Launches a camera app only if one resolves the capture intent and a target file could be
     * created; if either fails, nothing is launched and no message appears.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider the app declares, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.pelbetia.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 19);
            }
        }
    }

    /**
     * Creates an empty .jpg with a unique name in the app's external Pictures directory. The name
     * is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and the random suffix added by createTempFile,
     * and the method records the path as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The "file:" prefix is kept so onActivityResult can turn this string straight into a Uri.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }


    private boolean cekCameraPermission(){

        return (ActivityCompat.checkSelfPermission(CreateAgenda.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean cekStoragePermission(){

        // Both write and read storage must be granted; if either is missing, the check is false.
        return (ActivityCompat.checkSelfPermission(CreateAgenda.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(CreateAgenda.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Shows the progress dialog and hands the cropped image to SquareService as multipart form
     * data. The reply arrives as an "upload-image" broadcast handled by messageReceiver.
     */
    private void uploadImage(){
        showDialogUpload();

        mimeType = "multipart/form-data;boundary=" + boundary;
        // The file name is the text after the last '/'. For "/cache/cropped42.jpg", lastIndex is 7
        // and the name is "cropped42.jpg"; a path with no slash gives -1+1 = 0, so the whole
        // string is used.
        int lastIndex = path.lastIndexOf("/")+1;

        String filename = path.substring(lastIndex);
        // uriImage is non-null here, because isImage only becomes true after a successful crop has
        // set it.
        String uri = uriImage.toString();
        Log.d("uploadimage",uri);
        String urlUpload = "https://api.agenda.example/api/v1/schedules/imgupload";
        SquareService.upImageEntry(context,urlUpload,"upload-image",mimeType,uri,filename);
    }

    /**
     * Reads the form, turns the chosen date and times into two UTC strings and posts them as JSON;
     * the reply arrives as a "save-data" broadcast. The place, host and ticket sent here are read
     * from the on-screen TextViews into locals, not from the same-named fields.
     */
    private void saveData(){
        showDialogUpload();
        title = tTitle.getText().toString();
        body = tContent.getText().toString();
        String place = tPlace.getText().toString();
        String ticket = tTicket.getText().toString();
        // An empty ticket text is sent as "0".
        if(ticket.length()<= 0){
            ticket = "0";
        }
        String host = tHost.getText().toString();

        // The Calendars use the device time zone, but sdf prints in UTC, so the times sent are
        // shifted by the device offset. At UTC+7, a 09:30 start goes out as 02:30 on the same day,
        // and a start before 07:00 moves to the previous day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar startCalendar = Calendar.getInstance();
        // set leaves the seconds and milliseconds of the current moment in place; the pattern does
        // not print them.
        startCalendar.set(tahun, bulan, tanggal,jamStart, menitStart);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(tahun, bulan, tanggal,jamEnd, menitEnd);

        Date startDateValue = startCalendar.getTime();
        Date endDateValue = endCalendar.getTime();

        String startDate = sdf.format(startDateValue);
        String endDate = sdf.format(endDateValue);

        // Request body keys; "imgpath" stays empty when no upload has returned a path.
        HashMap<String, String> params = new HashMap<>();
        params.put("name", title);
        params.put("about", body);
        params.put("imgpath", imgpath);
        params.put("start_time", startDate);
        params.put("end_time", endDate);
        params.put("venue", place);
        params.put("host", host);
        params.put("ticket", ticket);
        params.put("organization_id", "585cbe3670dc9c46cd09c9f1");

        // The JSON text is built from the HashMap, so key order in prm need not match the order of
        // the put calls.
        JSONObject parameter = new JSONObject(params);

        String prm = parameter.toString();

        Log.d("param",prm);

        String url = "https://api.agenda.example/api/v1/schedules/add";

        SquareService.postEntry(context,url,"save-data",prm);


    }

    @Override
    public void onResume(){
        super.onResume();
        // Receivers are registered only while the activity is in front; a reply broadcast while it
        // is paused is not delivered to them.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,new IntentFilter("upload-image"));
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiverSaveData,new IntentFilter("save-data"));
    }
    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiverSaveData);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Handles the image upload reply. A message starting with "error", or one that is not valid
     * JSON, shows the retry panel. Otherwise the "data" field becomes imgpath, isUploaded is set
     * and the save follows. optString gives "" when "data" is absent, so such a reply still goes
     * on to save with an empty path.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if(!message.startsWith("error")) {
                JSONObject object = null;
                try {
                    object = new JSONObject(message);
                    imgpath = object.optString("data");
                    isUploaded = true;
                    dismissUpload();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notif(message);
                    errorUpload.setVisibility(View.VISIBLE);
                    dismissUpload();
                    return;
                }
                // saveData shows the dialog again right after it was dismissed above, so the
                // spinner also covers the save.
                saveData();
            } else {
                notif(message);
                errorUpload.setVisibility(View.VISIBLE);
                dismissUpload();
            }
        }
    };

    /**
     * Handles the save reply. Success shows a toast and closes the activity; an "error" message is
     * only shown as a toast, and the dialog is dismissed in both cases. Unlike the upload
     * receiver, it does not show the retry panel.
     */
    BroadcastReceiver messageReceiverSaveData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if(!message.startsWith("error")) {
                notif("Agenda Posted");
                finish();
            } else {
                notif(message);
            }
            dismissUpload();
        }
    };

    /**
     * Checks the fields in a fixed order and stops at the first gap with one toast; title and
     * description also get an inline error. An empty path fails, so a cropped picture is required
     * before anything is sent.
     */
    private boolean isValidate(){
        boolean response = false;
        if(tTitle.getText().toString().length() <= 0){
            notif("Please enter title");
            tTitle.setError("Required");

        }else if(tContent.getText().toString().length() <= 0){
            notif("Pleasen enter description");
            tContent.setError("Required");

        }else if(startTime.length() <= 0){
            notif("Choose start time");
        }else if(endTime.length() <= 0){
            notif("Choose end time");
        }else if(dateTime.length() <= 0){
            notif("Choose date");
        }else if(path.length() <= 0){
            notif("Choose image");
        }else if(place.equals("")){
            notif("Place cannot empty");
        }else if(host.equals("")){
            notif("Organizer cannot empty");
        }else{
            response =  true;
        }

        return response;

    }

    private void inputPlace(){

        // Opens a non-cancellable dialog with one field. Pressing Enter, the IME Done action or
        // the done button copies the text into place and tPlace, hides the keyboard and closes the
        // dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.agenda_place);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View done = dialog.findViewById(R.id.done);
        final EditText text = (EditText) dialog.findViewById(R.id.tPlace);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, so it is checked before reading the key code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    place = text.getText().toString();
                    tPlace.setText(place);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    dialog.dismiss();
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });

        // Asks for the soft keyboard implicitly, so it can appear as the dialog opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text,InputMethodManager.SHOW_IMPLICIT);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                place = text.getText().toString();
                tPlace.setText(place);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    private void inputHost(){

        // Same flow as inputPlace, but it writes to host and tHost; an empty entry is stored as
        // "", which isValidate rejects.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.agenda_host);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View done = dialog.findViewById(R.id.done);
        final EditText text = (EditText) dialog.findViewById(R.id.tHost);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    host = text.getText().toString();
                    tHost.setText(host);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    dialog.dismiss();
                }
                return false;
            }
        });

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text,InputMethodManager.SHOW_IMPLICIT);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host = text.getText().toString();
                tHost.setText(host);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    private void inputTicket(){

        // Same flow as inputPlace, but an empty entry becomes "0" in both the ticket field and
        // tTicket.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.agenda_ticket);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View done = dialog.findViewById(R.id.done);
        final EditText text = (EditText) dialog.findViewById(R.id.tTicket);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    ticket = text.getText().toString();
                    if(ticket.length()<=0){
                        ticket = "0";
                    }
                    tTicket.setText(ticket);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    dialog.dismiss();
                }
                return false;
            }
        });

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text,InputMethodManager.SHOW_IMPLICIT);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticket = text.getText().toString();
                if(ticket.length()<=0){
                    ticket = "0";
                }
                tTicket.setText(ticket);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * The picked date comes back through DatePickerFragment.onDateSet into setDate.
     */
    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Called by chooseStartTime. It stores the "HH:mm" text used for validation and display, plus
     * the raw hour and minute used in saveData.
     */
    public void setStartTime(String waktu,int jam,int menit){
        startTime = waktu;
        tStart.setText(waktu);
        jamStart = jam;
        menitStart = menit;
    }

    public void setEndTime(String waktu,int jam,int menit){
        endTime = waktu;
        tEnd.setText(waktu);
        jamEnd = jam;
        menitEnd = menit;
    }

    /**
     * m arrives one-based from onDateSet, so it is stored minus one for Calendar: picking day 5 of
     * the third month stores bulan = 2.
     */
    public void setDate(String date,int y,int m, int d){
        dateTime = date;
        tDate.setText(date);
        tahun = y;
        bulan = m-1;
        tanggal = d;
    }

    /**
     * Time picker that opens at the current time, in the device's 12 or 24 hour style, and passes
     * the result to the hosting activity. It casts that host to CreateAgenda, so it only works
     * inside this activity.
     */
    public static class chooseEndTime extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));


        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            String waktu;
            // Zero-pads hour and minute to two digits: hour 9, minute 5 gives "09:05", and 14, 30
            // gives "14:30". Adding the char '0' to a String concatenates; it does not add.
            if(hourOfDay<10){
                if(minute<10){
                    waktu = '0'+String.valueOf(hourOfDay)+":0"+ String.valueOf(minute);
                }else{
                    waktu = '0'+String.valueOf(hourOfDay)+":"+ String.valueOf(minute);
                }
            }else{
                if(minute<10){
                    waktu = String.valueOf(hourOfDay)+":0"+ String.valueOf(minute);
                }else{
                    waktu = String.valueOf(hourOfDay)+":"+ String.valueOf(minute);
                }
            }

            ((CreateAgenda)getActivity()).setEndTime(waktu,hourOfDay,minute);
        }
    }

    /**
     * Same as chooseEndTime, but it reports through setStartTime.
     */
    public static class chooseStartTime extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String waktu;
            if(hourOfDay<10){
                if(minute<10){
                    waktu = '0'+String.valueOf(hourOfDay)+":0"+ String.valueOf(minute);
                }else{
                    waktu = '0'+String.valueOf(hourOfDay)+":"+ String.valueOf(minute);
                }
            }else{
                if(minute<10){
                    waktu = String.valueOf(hourOfDay)+":0"+ String.valueOf(minute);
                }else{
                    waktu = String.valueOf(hourOfDay)+":"+ String.valueOf(minute);
                }
            }

            ((CreateAgenda)getActivity()).setStartTime(waktu,hourOfDay,minute);
        }
    }

    /**
     * Opens on today's date and reports a "dd-MM-yyyy" string plus the numbers to the hosting
     * CreateAgenda.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String date;
            // Picker months run from 0 to 11. After adding one, month and day are zero-padded, so
            // day 5 of picker month 2 gives "05-03-" followed by the year.
            month = month+1;
            if(month>=10){
                if(day >=10){
                    date = String.format("%s-%s-%s", String.valueOf(day), String.valueOf(month), String.valueOf(year));
                }else{
                    date = String.format("0%s-%s-%s", String.valueOf(day), String.valueOf(month), String.valueOf(year));
                }

            }else{
                if(day >=10){
                    date = String.format("%s-0%s-%s", String.valueOf(day), String.valueOf(month), String.valueOf(year));
                }else{
                    date = String.format("0%s-0%s-%s", String.valueOf(day), String.valueOf(month), String.valueOf(year));
                }


            }

            ((CreateAgenda)getActivity()).setDate(date,year,month,day);

        }


    }

}
