/*
 * Lets the user choose the image for a lesson term from a camera photo, a gallery or document
 * picker image, or a symbol from the symbol picker. Each button starts an activity for result, and
 * onActivityResult sends the reply to a handler chosen by request code. That handler resets the
 * other two buttons, records lastSelectedOption, decodes a bitmap and stores photos and gallery
 * images as JPEG files. It then shows a thumbnail, and onImageCreateSuccess writes the path and
 * bitmap into the shared TabData and enables the label tab. The host must be
 * LessonTermDialogActivity, and changeTabData must be called before onCreateView for editing
 * prefill and before any result arrives.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;
import hr.fer.ztel.ictaac.pojmovnica.dialog.SymbolPickerDialogActivity;
import hr.fer.ztel.ictaac.pojmovnica.util.BitmapUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.FileUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TabFragmentImage extends Fragment implements TabFragment {

	/**
	 * These markers are part of every generated file name, so onCreateView can tell a stored
	 * path's source with contains(); a symbol path has neither marker.
	 */
	private static final String FROM_CAMERA = "pojmovnica_photo";
	private static final String FROM_GALLERY = "pojmovnica_image";
	/**
	 * The %s takes System.currentTimeMillis(), so a photo taken at millisecond 1234 is named
	 * "pojmovnica_photo_1234.jpg".
	 */
	private static final String FROM_CAMERA_FILE_NAME = FROM_CAMERA + "_%s.jpg";
	private static final String FROM_GALLERY_FILE_NAME = FROM_GALLERY + "_%s.jpg";
	/**
	 * Compared against the raw bitmap size (row bytes times height), not the file size. A
	 * 4000x3000 ARGB_8888 bitmap has 16000 row bytes times 3000 rows, which is 48,000,000 bytes,
	 * above 31,457,280, so it is saved at JPEG quality 80 instead of 100.
	 */
	private static final int CACHE_SIZE_LIMIT = 30 * 1024 * 1024;
	/**
	 * Request codes that onActivityResult switches on; codes 2 and 4 share one handler, which uses
	 * the code to decide whether to persist the URI permission.
	 */
	private static final int CAMERA_CAPTURE_PHOTO_REQUEST = 1;
	private static final int SELECT_IMAGE_FROM_GALLERY_REQUEST = 2;
	private static final int SELECT_SYMBOL_REQUEST = 3;
	private static final int SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST = 4;
	/**
	 * These action values are also stored in lastSelectedOption and passed to
	 * generateImageFileName and resetThumbnailImageButton.
	 */
	private static final int ACTION_CAPTURE_PHOTO = 0;
	private static final int ACTION_IMAGE_FROM_GALLERY = 1;
	private static final int ACTION_SELECT_SYMBOL = 2;
	private static final int BITMAP_QUALITY = 85;
	/**
	 * Extra key under which the symbol picker returns the chosen Symbol; read in
	 * processSelectedSymbol.
	 */
	public static final String SELECTED_SYMBOL_INTENT_EXTRA = "SELECTED_SYMBOL_INTENT_EXTRA";

	/**
	 * After a successful save this holds the generated name of the app-private copy; between
	 * picking and saving it briefly holds the source path resolved from the URI.
	 */
	private String selectedImagePath;
	/**
	 * Generated name of the app-private JPEG of the last photo, or the stored path when editing.
	 */
	private String capturedPhotoPath;
	/**
	 * Asset-relative path of the chosen symbol; symbol files are never deleted because they are
	 * not copies.
	 */
	private String selectedSymbolPath;
	/**
	 * Most recently decoded bitmap; onImageCreateSuccess hands it to TabData and showThumbnail
	 * puts it on a button.
	 */
	private Bitmap lastSelectedBitmap;
	private ImageButton capturePhotoImageButton;
	private ImageButton selectFromGalleryImageButton;
	private ImageButton selectSymbolImageButton;
	private Button nextButton;
	/**
	 * Data shared with the host activity; it is read for prefill and written by
	 * onImageCreateSuccess.
	 */
	private TabData tabData;
	/**
	 * Set only by processSelectedSymbol; its fields are copied into tabData when the symbol is the
	 * active source.
	 */
	private Symbol selectedSymbol;

	// dijalog tijekom dohvata slike
	private ProgressDialog imageLoadingDialog;

	// zadnja koristena mogucnost za odabir slike - 0: fotografija, 1: slika iz
	// galerije, 2: simbol - na temelju nje odabire se putanja slike
	private int lastSelectedOption = -1;

	private Application application;
	private ContentResolver contentResolver;

	/**
	 * Both listeners are the host activity, cast in onCreateView.
	 */
	private OnTabStatusChangeListener onTabStatusChangeListener;
	private OnTabDataChangeListener onTabDataChangeListener;
	/**
	 * The external file the camera app is asked to write to. It is kept in a field because the
	 * camera result may carry no data URI, and processCapturedPhoto then reads the photo from
	 * here.
	 */
	private Uri tempPhotoFileUri;

	/**
	 * Sizes every view in code through ScreenUtils.scale, wires the three source buttons and the
	 * next button, and restores the earlier choice when an existing term is edited.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_image_content, container,
				false);

		// ----- TAB NAZIV
		TextView title = (TextView) view.findViewById(R.id.tab_image_title);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLp.topMargin = ScreenUtils.scale(12);
		title.setLayoutParams(titleLp);
		title.setTypeface(Application.FONT_SEMI_BOLD);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));

		// ----- TAB KONTENT
		RelativeLayout imageContainer = (RelativeLayout) view
				.findViewById(R.id.tab_image_container);
		// The 40 top and 60 bottom margins keep the buttons clear of the title and of the 60-high
		// next button pinned to the bottom.
		RelativeLayout.LayoutParams imageContainerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageContainerLp.topMargin = ScreenUtils.scale(40);
		imageContainerLp.bottomMargin = ScreenUtils.scale(60);
		imageContainer.setLayoutParams(imageContainerLp);

		application = ((Application) getActivity().getApplication());
		contentResolver = getActivity().getContentResolver();

		// This cast throws ClassCastException if the fragment is hosted by any other activity.
		onTabStatusChangeListener = (LessonTermDialogActivity) getActivity();
		onTabDataChangeListener = (LessonTermDialogActivity) getActivity();

		capturePhotoImageButton = (ImageButton) view
				.findViewById(R.id.btn_capture_photo);
		// One LayoutParams instance, 152 scaled units square, is shared by all three image
		// buttons; textLlp is likewise shared by the three captions.
		LinearLayout.LayoutParams buttonLlp = new LinearLayout.LayoutParams(
				ScreenUtils.scale(152), ScreenUtils.scale(152));
		capturePhotoImageButton.setLayoutParams(buttonLlp);
		capturePhotoImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openIntentToCapturePhoto();
			}
		});

		TextView capturePhotoText = (TextView) view
				.findViewById(R.id.btn_capture_photo_text);
		LinearLayout.LayoutParams textLlp = new LinearLayout.LayoutParams(
				ScreenUtils.scale(152), LinearLayout.LayoutParams.WRAP_CONTENT);
		textLlp.topMargin = ScreenUtils.scale(10);
		capturePhotoText.setLayoutParams(textLlp);
		capturePhotoText.setTypeface(Application.FONT_REGULAR);
		capturePhotoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(16));

		selectFromGalleryImageButton = (ImageButton) view
				.findViewById(R.id.btn_from_gallery);
		selectFromGalleryImageButton.setLayoutParams(buttonLlp);
		selectFromGalleryImageButton
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						openIntentToSelectImageFromGallery();
					}
				});

		TextView selectFromGalleryText = (TextView) view
				.findViewById(R.id.btn_from_gallery_text);
		selectFromGalleryText.setLayoutParams(textLlp);
		selectFromGalleryText.setTypeface(Application.FONT_REGULAR);
		selectFromGalleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(16));

		selectSymbolImageButton = (ImageButton) view
				.findViewById(R.id.btn_from_symbols);
		selectSymbolImageButton.setLayoutParams(buttonLlp);
		selectSymbolImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openDialogToSelectSymbol();
			}
		});

		TextView selectSymbolText = (TextView) view
				.findViewById(R.id.btn_from_symbols_text);
		selectSymbolText.setLayoutParams(textLlp);
		selectSymbolText.setTypeface(Application.FONT_REGULAR);
		selectSymbolText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(16));

		// ----- TAB FOOTER
		nextButton = (Button) view.findViewById(R.id.btn_next_label);
		RelativeLayout.LayoutParams nextButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
		nextButtonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButton.setLayoutParams(nextButtonLp);
		nextButton.setBackgroundDrawable(GraphicsUtils
				.createDialogGreenButton(getActivity()));
		// Moves the user on to the label tab; the button is only enabled here or after an image is
		// chosen.
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onTabStatusChangeListener
						.selectNextTab(Constants.LABEL_TAB_TAG);
			}
		});
		nextButton.setTypeface(Application.FONT_REGULAR);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));

        // popuni podatke u slucaju da se uredjuje pojam
        if (tabData != null && tabData.isEditing()) {
            // When editing, the source is inferred from the stored path. For example,
            // "pojmovnica_image_1234.jpg" contains the gallery marker, so the gallery button gets
            // the thumbnail and selectedImagePath takes the path. Any path with neither marker is
            // treated as a symbol.
            String imagePath = tabData.getImagePath();
            if (imagePath.contains(FROM_CAMERA)) {
                lastSelectedOption = ACTION_CAPTURE_PHOTO;
                capturedPhotoPath = tabData.getImagePath();
                showThumbnailOfCapturedPhoto(tabData.getBitmap());
            } else if (imagePath.contains(FROM_GALLERY)) {
                lastSelectedOption = ACTION_IMAGE_FROM_GALLERY;
                selectedImagePath = tabData.getImagePath();
                showThumbnailOfSelectedImage(tabData.getBitmap());
            } else {
                showThumbnailOfSelectedSymbol(tabData.getBitmap());
                selectedSymbolPath = tabData.getImagePath();
                lastSelectedOption = ACTION_SELECT_SYMBOL;
            }
            nextButton.setEnabled(true);
        }

		return view;
	}

	/**
	 * Only RESULT_OK is handled; a cancelled picker or camera leaves every field and thumbnail
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_CAPTURE_PHOTO_REQUEST:
				processCapturedPhoto(data);
				break;
			case SELECT_IMAGE_FROM_GALLERY_REQUEST:
			case SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST:
				processImageFromGallery(data, requestCode);
				break;
			case SELECT_SYMBOL_REQUEST:
				processSelectedSymbol(data);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * If no camera app can resolve the intent, or getPhotoOutputFile throws, nothing is started
	 * and the user gets no message.
	 */
	private void openIntentToCapturePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
            File tempPhotoFile = null;
			try {
				tempPhotoFile = getPhotoOutputFile(ACTION_CAPTURE_PHOTO);
                // The URI is stored before launching so processCapturedPhoto can read the photo
                // after the camera returns.
                tempPhotoFileUri = Uri.fromFile(tempPhotoFile);
			} catch (IOException ex) {
				// Error occurred while creating the File

			}
			// Continue only if the File was successfully created
			if (tempPhotoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoFileUri);
				startActivityForResult(takePictureIntent,
						CAMERA_CAPTURE_PHOTO_REQUEST);
			}
		}
	}

	/**
	 * Replaces any earlier photo with the new one. The other two sources are reset first so their
	 * files and thumbnails go away, and lastSelectedOption is then set so getImagePath reports the
	 * photo path.
	 */
	private void processCapturedPhoto(Intent data) {
		if (capturedPhotoPath != null) {
			File file = new File(capturedPhotoPath);
			file.delete();
		}
		try {
			resetImageFromGalleryImageButton();
			resetSelectedSymbolImageButton();
			lastSelectedOption = ACTION_CAPTURE_PHOTO;
            // Some camera apps return a content URI in the result; when present it is used instead
            // of the EXTRA_OUTPUT file URI.
            if (data != null && data.getData() != null) {
                tempPhotoFileUri = data.getData();
            }
			lastSelectedBitmap = BitmapUtils.getThumbnail(tempPhotoFileUri, contentResolver);
            Log.d(Constants.TAG, "TEMP = " + tempPhotoFileUri);

			// The internal name and the external file name come from separate
			// generateImageFileName calls, each reading the clock.
			capturedPhotoPath = generateImageFileName(ACTION_CAPTURE_PHOTO);
			File externalCopy = getPhotoOutputFile(ACTION_CAPTURE_PHOTO);
			// The external save catches its own errors, so only the internal save can reach the
			// catch block below and null the path.
			saveImageToExternalStorage(lastSelectedBitmap, externalCopy.getAbsolutePath());
			saveImageToInternalStorage(lastSelectedBitmap, capturedPhotoPath);
            Log.d(Constants.TAG, "CAPTURED = " + capturedPhotoPath);
			showThumbnailOfCapturedPhoto(lastSelectedBitmap);
			// Asks the media scanner to index the external copy so it appears in the gallery.
			addPhotoToGallery(externalCopy);
			onImageCreateSuccess();
		} catch (IOException io) {
			Toast.makeText(
					getActivity(),
					"Došlo je do neočekivane greške kod spremanja fotografije. Molimo pokušajte ponovno.",
					Toast.LENGTH_LONG).show();
			// With the path nulled, getImagePath returns null for the capture option.
			capturedPhotoPath = null;
			io.printStackTrace();
		}
	}

	private void showThumbnailOfCapturedPhoto(Bitmap bitmap) {
		showThumbnail(bitmap, capturePhotoImageButton);
	}

	/**
	 * Acts only when a photo path is set. It deletes that file if it exists and restores the
	 * camera icon, but leaves capturedPhotoPath as it is.
	 */
	private void resetCapturePhotoImageButton() {
		if (capturedPhotoPath != null) {
			File file = new File(capturedPhotoPath);
			if (file.exists()) {
				file.delete();
			}
			resetThumbnailImageButton(capturePhotoImageButton, ACTION_CAPTURE_PHOTO);
		}
	}

	/**
	 * Dohvati datotečni zapis za dohvat fotografije.
	 * 
	 * @param action
	 *            - indikator akcije nad fotografijom
	 * @return {@link File}
	 * @throws IOException
	 */
	private File getPhotoOutputFile(int action) throws IOException {
		// Builds the external file under the ResourceLoader image directory; the file itself is
		// not created here.
		String fileName = generateImageFileName(action);
        File storageDir = application.getResourceLoader().getExternalImageDirectory();
        Log.d(Constants.TAG, "GENERATED = " + new File(storageDir, fileName).getAbsoluteFile());
		return new File(storageDir, fileName);
	}

	/**
	 * Any action other than ACTION_CAPTURE_PHOTO gets the gallery prefix. Two calls in the same
	 * millisecond yield the same name.
	 */
	private String generateImageFileName(int action) {
		String fileName;
		if (action == ACTION_CAPTURE_PHOTO) {
			fileName = String.format(FROM_CAMERA_FILE_NAME,
					System.currentTimeMillis());
		} else {
			fileName = String.format(FROM_GALLERY_FILE_NAME,
					System.currentTimeMillis());
		}
		return fileName;
	}

	private void addPhotoToGallery(File f) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The broadcast names the external copy, the file that the gallery can read.
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);

		// The broadcast is sent through the host activity, so it needs the fragment to be
		// attached.
		getActivity().sendBroadcast(mediaScanIntent);

	}

	/**
	 * Below KitKat, ACTION_GET_CONTENT is shown through a chooser with request 2. From KitKat on,
	 * ACTION_OPEN_DOCUMENT is used with request 4, limited to openable documents, whose grant is
	 * persisted when the result comes back.
	 */
	private void openIntentToSelectImageFromGallery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Odaberite sliku"),
                    SELECT_IMAGE_FROM_GALLERY_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST);
        }
	}

    /**
     * The lint suppression covers takePersistableUriPermission, which is only reached for request
     * 4, and that request is only issued on KitKat and later.
     */
    @SuppressLint("NewApi")
	private void processImageFromGallery(Intent data, int requestCode) {
		try {
			// Deletes the previous gallery copy before picking up the new image.
			if (selectedImagePath != null) {
				File file = new File(selectedImagePath);
				file.delete();
			}
			resetCapturePhotoImageButton();
			resetSelectedSymbolImageButton();
			lastSelectedOption = ACTION_IMAGE_FROM_GALLERY;

            Uri selectedImageUri = null;

            if (requestCode == SELECT_IMAGE_FROM_GALLERY_REQUEST) {
                selectedImageUri = data.getData();
            } else if (requestCode == SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST) {
                // zadrzi trajno pravo pristupa odabranom dokumentu
                selectedImageUri = data.getData();
                // Keeps only the read and write grant bits the picker set on the result, then
                // persists them so the URI stays readable later.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
            }

			if (selectedImageUri != null) {
				if (TextUtils.isEmpty(selectedImagePath)) {
					selectedImagePath = selectedImageUri.getPath();
				}

                // If FileUtils cannot resolve a path, the method ends with the other buttons reset
                // and no new image, and no message is shown.
                selectedImagePath = FileUtils.getPath(getActivity(), selectedImageUri);

				if (selectedImagePath != null) {
					ImageSize imageSize = new ImageSize(256, 256);
					// Remote images load asynchronously through the image loader with a 256x256
					// target size, so the save and display happen later in onLoadingComplete, not
					// in this call.
					if (selectedImagePath.startsWith("http")) {
						application.getImageLoader().loadImage(selectedImagePath, imageSize,
								new SimpleImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										// prikaži dijalog za dohvat slike
										imageLoadingDialog = new ProgressDialog(getActivity());
										imageLoadingDialog.setMessage("Dohvaćam sliku ...");
										imageLoadingDialog.show();
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										lastSelectedBitmap = loadedImage;
										saveSelectedImageAndDisplayIt();

										// makni dijalog za dohvat slike
										imageLoadingDialog.dismiss();
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										// makni dijalog za dohvat slike
										imageLoadingDialog.dismiss();

										Toast.makeText(getActivity(),
												"Slika ne postoji ili se dogodila greška na mreži.",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										// makni dijalog za dohvat slike
										imageLoadingDialog.dismiss();

										Toast.makeText(getActivity(),
												"Slika ne postoji ili se dogodila greška na mreži.",
												Toast.LENGTH_SHORT).show();
									}
								});
					} else {
                        // URIs containing "docs.file" are decoded in full from the content stream;
                        // other local paths go through BitmapUtils.getThumbnail on the file. A
                        // FileNotFoundException is reported here, while other IOExceptions reach
                        // the outer catch.
                        if (selectedImageUri.toString().contains("docs.file")) {
                            try {
                                InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                                lastSelectedBitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                saveSelectedImageAndDisplayIt();
                            } catch (FileNotFoundException e) {
                                onImageLoadError();
                                e.printStackTrace();
                            }
                        } else {
                            lastSelectedBitmap = BitmapUtils.getThumbnail(new File(selectedImagePath), getActivity().getContentResolver());
                            saveSelectedImageAndDisplayIt();
                        }
					}
				}
			}
		} catch (IOException io) {
			onImageLoadError();
			io.printStackTrace();
		}
	}

	/**
	 * Clears the gallery path so getImagePath returns null for this option after a failed load.
	 */
	private void onImageLoadError() {
		Toast.makeText(
				getActivity(),
				"Došlo je do neočekivane greške kod čitanja slike iz galerije. Molimo pokušajte ponovno.",
				Toast.LENGTH_LONG).show();
		selectedImagePath = null;
	}

	/**
	 * Overwrites selectedImagePath, which still holds the source path, with a fresh generated
	 * name. It then writes an external copy and the app-private file and shows the thumbnail.
	 * Unlike the photo flow, no media scan broadcast is sent.
	 */
	private void saveSelectedImageAndDisplayIt() {
		try {
			selectedImagePath = generateImageFileName(ACTION_IMAGE_FROM_GALLERY);
			saveImageToExternalStorage(lastSelectedBitmap, getPhotoOutputFile(ACTION_IMAGE_FROM_GALLERY).getAbsolutePath());
			saveImageToInternalStorage(lastSelectedBitmap, selectedImagePath);
            Log.d(Constants.TAG, "SELECTED = " + selectedImagePath);
			showThumbnailOfSelectedImage(lastSelectedBitmap);
			onImageCreateSuccess();
		} catch (IOException io) {
			onImageLoadError();
			io.printStackTrace();
		}
	}

	private String getSelectedImagePath(Uri selectedImageUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(
				selectedImageUri, projection, null, null, null);
		String selectedImagePath = null;
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		} else {
			selectedImagePath = selectedImageUri.getPath();
		}
		return selectedImagePath;
	}

	private void showThumbnailOfSelectedImage(Bitmap bitmap) {
		showThumbnail(bitmap, selectFromGalleryImageButton);
	}

	/**
	 * Acts only when a gallery path is set; it deletes that file if it exists and restores the
	 * gallery icon.
	 */
	private void resetImageFromGalleryImageButton() {
		if (selectedImagePath != null) {
			File file = new File(selectedImagePath);
			if (file.exists()) {
				file.delete();
			}
			resetThumbnailImageButton(selectFromGalleryImageButton, ACTION_IMAGE_FROM_GALLERY);
		}
	}

	private void openDialogToSelectSymbol() {
		Intent intent = new Intent(getActivity(),
				SymbolPickerDialogActivity.class);
		startActivityForResult(intent, SELECT_SYMBOL_REQUEST);
	}

	/**
	 * Symbols are read from the app assets and are not copied to storage; only their asset path
	 * and thumbnail are kept.
	 */
	private void processSelectedSymbol(Intent data) {
		try {
			resetCapturePhotoImageButton();
			resetImageFromGalleryImageButton();
			lastSelectedOption = ACTION_SELECT_SYMBOL;
			selectedSymbol = (Symbol) data.getExtras().get(
					SELECTED_SYMBOL_INTENT_EXTRA);
			// Removes ResourceLoader.ASSET_PREFIX from the symbol's stored path so the rest can be
			// opened through the AssetManager; the prefix must be present or the wrong characters
			// are cut off.
			selectedSymbolPath = selectedSymbol.getImagePath().substring(
					ResourceLoader.ASSET_PREFIX.length());
			lastSelectedBitmap = BitmapUtils.getThumbnail(Uri
					.parse(selectedSymbolPath), getActivity().getAssets());
			showThumbnailOfSelectedSymbol(lastSelectedBitmap);
			onImageCreateSuccess();
		} catch (IOException io) {
			Toast.makeText(getActivity(),
					"Došlo je do neočekivane pogreške. Molimo pokušajte ponovno.",
					Toast.LENGTH_LONG).show();
			selectedSymbolPath = null;
			io.printStackTrace();
		}
	}

	private void showThumbnailOfSelectedSymbol(Bitmap bitmap) {
		showThumbnail(bitmap, selectSymbolImageButton);
	}

	/**
	 * No file is deleted because the symbol path points into the assets; only the button image is
	 * restored.
	 */
	private void resetSelectedSymbolImageButton() {
		if (selectedSymbolPath != null) {
			resetThumbnailImageButton(selectSymbolImageButton, ACTION_SELECT_SYMBOL);
		}
	}

	/**
	 * 
	 * @param bitmap
	 *            - prikazana slika
	 * @param imageButton
	 *            - image button na kojem se prikazuje slika
	 */
	private void showThumbnail(Bitmap bitmap, ImageButton imageButton) {
		// The bitmap already on the button is recycled before the new one is set, so any other
		// holder of that bitmap must not draw it afterwards.
		imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButton.setPadding(5, 5, 5, 5);
		imageButton.setBackgroundResource(R.drawable.empty_frame);
		Drawable drawable = imageButton.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
		}
		imageButton.setImageBitmap(bitmap);
	}

	/**
	 * 
	 * @param imageButton
	 *            - image button koji se resetira
	 * @param action
	 *            - indikator odabrane akcije nad fotografijom
	 */
	private void resetThumbnailImageButton(ImageButton imageButton, int action) {
		// Recycles the shown bitmap and puts back the source's icon; any action value other than
		// capture or gallery gets the symbols icon.
		imageButton.setPadding(0, 0, 0, 0);
		Drawable drawable = imageButton.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
		}
		imageButton.setImageBitmap(null);
		if (action == ACTION_CAPTURE_PHOTO) {
			imageButton.setBackgroundResource(R.drawable.btn_new_photo);
		} else if (ACTION_IMAGE_FROM_GALLERY == action) {
			imageButton.setBackgroundResource(R.drawable.btn_from_gallery);
		} else {
			imageButton.setBackgroundResource(R.drawable.btn_from_symbols);
		}
	}

	private boolean hasDeviceCamera() {
		return application.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Logika koja se izvrsava po uspjesnom kreiranju slike / simbola.
	 * Popunjava podatke taba novim podatcima i omogucuje unos naziva pojma.
	 * Ako je odabran simbol, preuzimaju se podaci simbola i omogucuje se
	 * tab zvuka.
	 */
	private void onImageCreateSuccess() {
		// getImagePath depends on lastSelectedOption, which every caller sets before calling this
		// method.
		tabData.setImagePath(getImagePath());
		tabData.setBitmap(lastSelectedBitmap);
		// A new term drops any sound chosen earlier, because the sound belonged to the previous
		// image.
		if (!tabData.isEditing()) {
			tabData.setSoundPath(null);
		}
		// A symbol brings its own data and enables the sound tab. A photo or gallery image on a
		// new term disables it, and when editing the sound tab is left as it was.
		if (lastSelectedOption == ACTION_SELECT_SYMBOL) {
			onTabStatusChangeListener
					.enableTab(Constants.SOUND_TAB_TAG);
			tabData.setDataFromSymbol(selectedSymbol);
		} else if (!tabData.isEditing()) {
			onTabStatusChangeListener
					.disableTab(Constants.SOUND_TAB_TAG);
		}
		onTabDataChangeListener.onTabDataChange(tabData);
		nextButton.setEnabled(true);
		onTabStatusChangeListener
				.enableTab(Constants.LABEL_TAB_TAG);
	}

	/**
	 * Dohvati putanju od slike.
	 * 
	 * @return {@link String}
	 */
	public String getImagePath() {
		// Returns the path for the active source, or null while lastSelectedOption is still -1 or
		// after a failed load nulled that path.
		String imagePath = null;
		switch (lastSelectedOption) {
		case ACTION_CAPTURE_PHOTO:
			imagePath = capturedPhotoPath;
			break;
		case ACTION_IMAGE_FROM_GALLERY:
			imagePath = selectedImagePath;
			break;
		case ACTION_SELECT_SYMBOL:
			imagePath = selectedSymbolPath;
			break;
		default:
			break;
		}
		return imagePath;
	}

	/**
	 * Must be called before onCreateView for editing prefill, and before any result arrives, since
	 * onImageCreateSuccess dereferences tabData.
	 */
	@Override
	public void changeTabData(TabData tabData) {
		this.tabData = tabData;
	}

    /**
     * Writes a JPEG to the given absolute path, creating the file first. Every exception is caught
     * and only logged, so callers are never told that the external copy failed, and the compress
     * result is not checked.
     */
    private void saveImageToExternalStorage(Bitmap bitmap, String selectedImageFilePath) throws IOException {
        Log.d(Constants.TAG, "SAVE EXTERNAL: " + selectedImageFilePath);
        int size = bitmap.getRowBytes() * bitmap.getHeight();
        try {
            File outputFile = new File(selectedImageFilePath);
            outputFile.createNewFile();
            BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(outputFile));
            try {
                int quality = 100;
                if (size > CACHE_SIZE_LIMIT) { // ako je veca od 30 MB
                    quality = 80;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * openFileOutput writes into the app-private files directory and accepts only a bare name
	 * without path separators, which generateImageFileName provides. Any failure, including
	 * compress returning false, is rethrown as IOException so callers drop the stored name.
	 */
	private void saveImageToInternalStorage(Bitmap bitmap,
			String selectedImageFilePath) throws IOException {
        Log.d(Constants.TAG, "SAVE INTERNAL: " + selectedImageFilePath);
		int size = bitmap.getRowBytes() * bitmap.getHeight();
		try {
			BufferedOutputStream outputStream = new BufferedOutputStream(
					getActivity().openFileOutput(selectedImageFilePath,
							Context.MODE_PRIVATE));
			try {
				int quality = 100;
				if (size > CACHE_SIZE_LIMIT) { // ako je veca od 30 MB
					quality = 80;
				}
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
					throw new IOException("The image could not be written: " + selectedImageFilePath);
				}
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The caller stores this file's name, so it must not go on as if it were written.
			throw new IOException(e);
		}
	}
}
