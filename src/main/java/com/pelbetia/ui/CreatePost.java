/*
 * Lets a user compose a news post by choosing a type and category, typing a title and body, and
 * optionally attaching a cropped picture from the gallery or camera. Pressing save runs isValidate
 * and then either uploadImage or saveData. The upload reply comes back through the "upload-image"
 * local broadcast to messageReceiver, which stores the returned image path and then calls
 * saveData. The save reply comes through "save-data" to messageReceiverSaveData, which closes the
 * screen on success. The fields type, category, path, uriImage, imgpath, isImage, isUploaded and
 * priority carry the post's state between these steps.
 */
package com.pelbetia.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePost extends AppCompatActivity {
    /**
     * Request codes for runtime permission prompts only; the gallery pick and camera capture use
     * the separate codes 1 and 19 in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1339;
    private static final int STORAGE_REQUEST = 1341;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Both storage permissions are asked for together, and cekStoragePermission requires both to
     * be granted.
     */
    private static final String[] STORAGE =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

    private View iGallery, iCamera, errorUpload, removePicture, imageParent, headline;
    private TextView tType, tCategory, tTag;

    private EditText tTitle, tContent;
    private Button bRetry;

    /**
     * Decoded from the cropped image and used only for the on-screen preview.
     */
    public Bitmap bitmap;
    /**
     * Set only by a successful crop result; uploadImage reads it.
     */
    private Uri uriImage = null;
    private ImageView iContent;
    private Dialog dialogUpload;
    private Switch sHeadline;

    /**
     * Absolute path of the camera output file with a "file:" prefix; it is saved in the instance
     * state so the result of request 19 can still find the file if the activity was recreated
     * meanwhile.
     */
    private String mCurrentPhotoPath;
    private Context context;

    private String mimeType = "";
    private String path = "";
    /**
     * Fixed once per activity instance from the current time and used only to build the multipart
     * mimeType in uploadImage.
     */
    private String boundary = "pelbetia-" + System.currentTimeMillis();

    /**
     * isUploaded becomes true once an upload reply has been parsed, and lets bRetry skip a repeat
     * upload; isImage decides whether save uploads a picture first.
     */
    private boolean isUploaded = false, isImage = false;
    /**
     * imgpath is the server's path for the uploaded image and stays "" for posts without one;
     * priority is sent as the literal string "true" or "false".
     */
    private String imgpath = "", type = "", category = "",
            title = "", body = "", priority = "false";

    /**
     * Sent as a JSON array under "tags" in saveData, for example [] when the list is empty.
     */
    private ArrayList<String> tags = new ArrayList<>();

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A camera grant goes straight on to the capture intent, so the user does not need to tap
        // again; the length check covers an empty result array from an interrupted prompt.
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dispatchTakePictureIntent();
                else Toast.makeText(getApplicationContext(), "Permission failed, " +
                        "Please Allow permission", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        context = getApplicationContext();
        // Restores the camera file path before any result can arrive, so a photo taken before
        // recreation can still be cropped.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");

        // initComponent must run before action because action attaches listeners to the views it
        // finds, and the upload dialog must exist before any save can show it.
        initToolbar();
        initComponent();
        setUpdialogUpload();
        action();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    /**
     * Built once and reused: untitled, sized to its content, with a transparent window background.
     * Because it is not cancellable, the back key does not close it, and only dismissUpload does.
     */
    private void setUpdialogUpload() {
        dialogUpload = new Dialog(this);
        dialogUpload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpload.setContentView(R.layout.loading_upload);
        Window window = dialogUpload.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogUpload.setCancelable(false);
    }

    /**
     * Each show starts an endless fade of the logo from fully visible to invisible over 500 ms and
     * back again, so one full cycle takes one second.
     */
    private void showDialogUpload() {
        ImageView iLogo = (ImageView) dialogUpload.findViewById(R.id.iLogo);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        iLogo.startAnimation(animation);
        dialogUpload.show();
    }

    private void dismissUpload() {
        dialogUpload.dismiss();
    }

    private void initToolbar() {
        getSupportActionBar().setTitle("Post News");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initComponent() {
        iContent = (ImageView) findViewById(R.id.iContent);
        iGallery = findViewById(R.id.iGallery);
        iCamera = findViewById(R.id.iCamera);

        tTitle = (EditText) findViewById(R.id.tTitle);
        tContent = (EditText) findViewById(R.id.tContent);
        tCategory = (TextView) findViewById(R.id.tCategory);
        tType = (TextView) findViewById(R.id.tType);
        tTag = (TextView) findViewById(R.id.tTag);
        errorUpload = findViewById(R.id.errorUpload);
        bRetry = (Button) findViewById(R.id.bRetry);

        // The headline row, and with it the priority switch, is shown only to super admins, so for
        // other users priority keeps its default "false".
        headline = findViewById(R.id.healdline);
        if (Variable.isSuperAdmin(context))
            headline.setVisibility(View.VISIBLE);
        else headline.setVisibility(View.GONE);
        removePicture = findViewById(R.id.removePicture);
        imageParent = findViewById(R.id.imageParent);
        removePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing isImage makes save skip the upload step; delPicture empties the paths
                // that isValidate and saveData read.
                isImage = false;
                delPicture();
                removePicture.setVisibility(View.GONE);
            }
        });

        sHeadline = (Switch) findViewById(R.id.sHeadline);
    }

    /**
     * Hides the preview and empties path, which isValidate checks for image types, and imgpath,
     * which saveData sends.
     */
    private void delPicture() {
        iContent.setVisibility(View.GONE);
        imgpath = "";
        path = "";
    }

    private void action() {
        iGallery.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // Opens the system picker under request code 1 only when both storage permissions
                // are held; otherwise it asks for them, and the user has to tap the gallery again
                // once they are granted.
                if (cekStoragePermission()) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);
                } else
                    requestPermissions(STORAGE, STORAGE_REQUEST);
            }
        });

        iCamera.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // With the camera permission held, capture starts at once; otherwise the grant is
                // handled in onRequestPermissionsResult, which then starts capture itself.
                if (cekCameraPermission()) {
                    dispatchTakePictureIntent();
                } else
                    requestPermissions(CAMERA, CAMERA_REQUEST);
            }
        });

        tCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseCategory();
            }
        });

        tType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseType();
            }
        });

        tTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        bRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats only the step that failed: the upload if no upload reply has been
                // accepted yet, otherwise just the save using the stored imgpath.
                errorUpload.setVisibility(View.GONE);
                if (!isUploaded)
                    uploadImage();
                else saveData();
            }
        });

        sHeadline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Kept as a string because saveData puts it into a string-only parameter map.
                if (b)
                    priority = "true";
                else priority = "false";
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Validation problems are reported by isValidate as toasts. Image posts upload first and
        // save later from messageReceiver, while other posts save directly. The item is consumed
        // whether or not the validation passes.
        if (id == R.id.action_save) {
            if (isValidate())
                if (isImage)
                    uploadImage();
                else saveData();
            return true;
        }
        // Up navigation simply closes the screen without asking about unsaved input.
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The crop activity returns here under its own request code. On success the image is
        // decoded for preview and path is recorded. If decoding throws, the stack trace is printed
        // and the preview shows whatever bitmap held before, which is null on the first pick.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                uriImage = result.getUri();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                iContent.setImageBitmap(bitmap);
                iContent.setVisibility(View.VISIBLE);
                // The last segment of this path becomes the upload filename in uploadImage.
                path = uriImage.getPath();
                isImage = true;
                removePicture.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                notif(error.toString());
            }
        }

        // The first stage: results from the gallery (1) and the camera (19) are sent on to the
        // cropper, whose result comes back into this method under the crop code handled above.
        // Cancelled picks fall through and change nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    cropImage(imageReturnedIntent.getData());
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    // The "file:" prefix added in createImageFile makes the parsed Uri a
                    // file-scheme Uri that points at the photo the camera wrote.
                    cropImage(Uri.parse(new File(mCurrentPhotoPath).toString()));
                }
        }
    }

    private void notif(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void cropImage(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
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
                // The authority string must match a FileProvider declared under that name, or
                // getUriForFile throws. The camera app writes the full-size photo into the file
                // behind this Uri.
                Uri photoURI = FileProvider.getUriForFile(this, "com.pelbetia.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // If the temporary file cannot be created, the exception is swallowed and no
                // camera is started, without any message to the user.
                startActivityForResult(takePictureIntent, 19);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The file name takes the form JPEG_<stamp>_<digits>.jpg, where createTempFile adds the
        // digits to keep it unique inside the app's external pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Stored with the "file:" prefix so that onActivityResult can parse it straight into a
        // Uri.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Builds a new dialog on each call. Every option shows a readable label and stores a lowercase
     * key without spaces as the category sent to the server, for example "Seni Budaya" becomes
     * "senibudaya".
     */
    private void chooseCategory() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_category);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        View
                iptek = dialog.findViewById(R.id.iptek),
                seniBudaya = dialog.findViewById(R.id.seniBudaya),
                kesehatan = dialog.findViewById(R.id.kesehatan),
                lingkungan = dialog.findViewById(R.id.linkungan),
                gayaHidup = dialog.findViewById(R.id.gayaHidup),
                sosialPolitik = dialog.findViewById(R.id.sosialPolitik),
                kewirausahaan = dialog.findViewById(R.id.kewirausahaan),
                pendidikan = dialog.findViewById(R.id.pendidikan);

        iptek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Iptek");
                category = "iptek";
                dialog.dismiss();
            }
        });

        seniBudaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Seni Budaya");
                category = "senibudaya";
                dialog.dismiss();
            }
        });

        kesehatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Kesehatan");
                category = "kesehatan";
                dialog.dismiss();
            }
        });

        lingkungan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Lingkungan");
                category = "lingkungan";
                dialog.dismiss();
            }
        });

        gayaHidup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Gaya Hidup");
                category = "gayahidup";
                dialog.dismiss();
            }
        });

        sosialPolitik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Sosial Politik");
                category = "sosialpolitik";
                dialog.dismiss();
            }
        });

        kewirausahaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Kewirausahaan");
                category = "kewirausahaan";
                dialog.dismiss();
            }
        });

        pendidikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tCategory.setText("Pendidikan");
                category = "pendidikan";
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a new dialog on each call. Each type sets which inputs are visible: text shows title
     * and content, textnimage shows title, content and image, quote shows content only, and image
     * shows title and image.
     */
    private void chooseType() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_type);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        View text = dialog.findViewById(R.id.tipeText);
        View textnimage = dialog.findViewById(R.id.tipeTextImage);
        View quote = dialog.findViewById(R.id.tipeQuote);
        View image = dialog.findViewById(R.id.tipeImage);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tType.setText("Text");
                type = "text";

                imageParent.setVisibility(View.GONE);
                tTitle.setVisibility(View.VISIBLE);
                tContent.setVisibility(View.VISIBLE);

                // Switching to text or quote throws away any picture already chosen, so save never
                // uploads for these types.
                isImage = false;
                delPicture();
                dialog.dismiss();
            }
        });

        textnimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tType.setText("Text & Image");
                type = "textnimage";

                // isImage is set before any picture exists; isValidate then requires a non-empty
                // path for this type, so save cannot reach uploadImage without a cropped picture.
                isImage = true;
                imageParent.setVisibility(View.VISIBLE);
                tTitle.setVisibility(View.VISIBLE);
                tContent.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tType.setText("Quote");
                type = "quote";

                isImage = false;
                delPicture();

                imageParent.setVisibility(View.GONE);
                tTitle.setVisibility(View.GONE);
                tContent.setVisibility(View.VISIBLE);

                dialog.dismiss();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tType.setText("Image");
                type = "image";

                isImage = true;
                imageParent.setVisibility(View.VISIBLE);
                tTitle.setVisibility(View.VISIBLE);

                // Content is cleared and hidden because saveData sends the title as the body for
                // image posts.
                tContent.setText("");
                tContent.setVisibility(View.GONE);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private boolean cekCameraPermission() {
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean cekStoragePermission() {
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs uriImage from a successful crop. The filename is the part after the last slash, so a
     * path ending in "/abc.jpg" gives "abc.jpg", and a path without a slash is used whole because
     * lastIndexOf returns -1. The "upload-image" name passed here matches the filter
     * messageReceiver listens on.
     */
    private void uploadImage() {
        showDialogUpload();
        mimeType = "multipart/form-data;boundary=" + boundary;

        int lastIndex = path.lastIndexOf("/");
        String filename = path.substring(lastIndex + 1);
        String uri = uriImage.toString();
        Log.d("uploadimage", uri);
        SquareService.upImageEntry(context,
                "https://news-api.example/api/v1/entry/imgupload",
                "upload-image",
                mimeType,
                uri, filename);
    }

    /**
     * Shows the dialog again, since a save that follows an upload comes after messageReceiver has
     * dismissed it. Reads the current inputs and adjusts them by type: image posts send the title
     * as the body, and quote posts send the fixed title "Quote", so a quote "Hi" is sent with
     * title "Quote" and body "Hi".
     */
    private void saveData() {
        showDialogUpload();
        title = tTitle.getText().toString();
        body = tContent.getText().toString();
        if (type.equals("image"))
            body = title;
        if (type.equals("quote"))
            title = "Quote";
        JSONArray jsonArray = new JSONArray(tags);

        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("category", category);
        params.put("title", title);
        params.put("body", body);
        params.put("imgpath", imgpath);
        params.put("organization_id", "585cbe3670dc9c46cd09c9f1");
        params.put("priority", priority);

        // The string map becomes the JSON body, and tags is added after it as a real JSON array
        // rather than a string.
        JSONObject param = new JSONObject(params);
        try {
            param.put("tags", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String prm = param.toString();
        Log.d("param", prm);
        // The "save-data" name matches the filter messageReceiverSaveData listens on.
        SquareService.postEntry(context,
                "https://news-api.example/api/v1/entry/add",
                "save-data",
                prm);

    }

    private void selectGender() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gender);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tMale = (TextView) dialog.findViewById(R.id.tMale),
                tFemale = (TextView) dialog.findViewById(R.id.tFemale);

        tMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers exist only between onResume and onPause, so a reply broadcast while the
        // activity is paused reaches neither of them.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,
                new IntentFilter("upload-image"));
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiverSaveData,
                new IntentFilter("save-data"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiverSaveData);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any message that starts with "error" counts as a failed upload. Any other message is parsed
     * as JSON, and its "data" field becomes imgpath, or "" when the field is absent. A failure
     * shows the retry bar and leaves isUploaded false, so retry uploads again.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if (!message.startsWith("error")) {
                try {
                    JSONObject obj = new JSONObject(message);
                    imgpath = obj.optString("data");
                    isUploaded = true;
                    dismissUpload();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notif(message);
                    errorUpload.setVisibility(View.VISIBLE);
                    dismissUpload();
                    // Returning here keeps a reply that cannot be parsed from going on to
                    // saveData.
                    return;
                }
                // Runs only after a parsed reply, chaining the upload into the save with the new
                // imgpath.
                saveData();
            } else {
                notif(message);
                errorUpload.setVisibility(View.VISIBLE);
                dismissUpload();
            }
        }
    };

    /**
     * On success the post is confirmed and the screen closes; on failure only a toast is shown,
     * and unlike an upload failure the retry bar stays hidden. The dialog is dismissed in both
     * cases.
     */
    BroadcastReceiver messageReceiverSaveData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if (!message.startsWith("error")) {
                notif("Article Posted");
                finish();
            } else {
                notif(message);
            }
            dismissUpload();
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows at a
     * time. The title is checked before the type, so a blank type with a blank title reports the
     * title first. For example, type "image" with title "T", category "iptek" and an empty path
     * reports "Choose Image".
     */
    private boolean isValidate() {
        boolean res = true;
        if (!type.equals("quote") &&
                tTitle.getText().toString().length() <= 0) {
            notif("Please enter title");
            tTitle.setError("Required");
            res = false;
        } else if (type.length() <= 0) {
            notif("Choose type");
            res = false;
        } else if (category.length() <= 0) {
            notif("Choose category");
            res = false;
        } else if (type.equals("image") && path.length() <= 0) {
            notif("Choose Image");
            res = false;
        } else if ((type.equals("text")
                || type.equals("quote")) &&
                tContent.getText().toString().length() <= 0) {
            notif("Please enter some text");
            res = false;
        } else if (type.equals("textnimage")) {
            if (tContent.getText().toString().length() <= 0) {
                notif("Please enter some text");
                res = false;
            } else if (path.length() <= 0) {
                notif("Choose Image");
                res = false;
            }
        }
        return res;
    }
}
