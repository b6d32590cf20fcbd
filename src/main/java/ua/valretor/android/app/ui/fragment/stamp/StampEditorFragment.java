/*
 * Second step of ordering a stamp sheet: it loads the selected images as bitmaps, lists the
 * backgrounds available for the chosen sheet size and renders a 1024x768 preview with the images
 * tiled into a grid. createContentView derives the grid (3x3, 4x2 or 7x4) and the printable
 * rectangle from the number of stamps. It then builds one tappable thumbnail per background and
 * renders the first one at once. setTemplate records the chosen index and server template id and
 * redraws the preview, and implementSubmit hands these, with the sheet size and image URIs, to
 * StampCheckoutFragment.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.StampTemplates;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.SubmitButton;

public class StampEditorFragment extends StampActivityFragment {
  private static final String ARG_STAMPS_IN_SHEET = "stamps_in_sheet";
  private static final String ARG_IMAGE_URIS = "image_uris";

  /**
   * Inset in pixels on each side of a cell, horizontally and vertically, so neighbouring stamps do
   * not touch.
   */
  private static final int HORIZONTAL_SIDE_SPACE = 2;
  private static final int VERTICAL_SIDE_SPACE = 10;

  /**
   * Size of the preview bitmap; the background is scaled to fill it, and the printable rectangles
   * below are in its coordinates.
   */
  private static final int CANVAS_WIDTH = 1024;
  private static final int CANVAS_HEIGHT = 768;

  private int stampsInSheet;
  private ArrayList<Uri> imageUris;
  private Bitmap[] imageBitmaps;

  private String templateName;
  private int templateId;
  /**
   * Index of the last background chosen; it is passed to the checkout step as its sheet value.
   */
  private int templateIndex;

  private ImageView canvasImageView;

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    PopupActivity popupActivity = (PopupActivity) this.getParentActivity();
    Bundle arguments = this.getArguments();
    this.stampsInSheet = arguments.getInt(ARG_STAMPS_IN_SHEET);
    this.imageUris = arguments.getParcelableArrayList(ARG_IMAGE_URIS);

    // Bitmaps keep the order of the URIs. If a load fails, the warning popup is shown, submitting
    // is disabled and the remaining entries stay null; setTemplate skips null entries and leaves
    // those cells white.
    try {
      int imagesCount = this.imageUris.size();
      this.imageBitmaps = new Bitmap[imagesCount];
      for (int i = 0; i < imagesCount; i++) {
        this.imageBitmaps[i] = MediaStore.Images.Media.getBitmap(popupActivity.getContentResolver(), this.imageUris.get(i));
      }
      // Now we have each image in the form of Bitmap object
    } catch (IOException e) {
      popupActivity.showWarningPopup(getResources().getString(R.string.warning_bad_file_format));
      setSubmitButtonState(SubmitButton.STATE_DISABLED);
    }

    // Printable area within the 1024x768 canvas, set per sheet size below. Only the nine-stamp
    // sheet offers several backgrounds (7); the others have one.
    Rect backgroundRect = null;
    int templatesQuantity = 1;

    int columns;
    int rows;
    if (this.stampsInSheet == 9) {
      columns = 3;
      rows = 3;
      this.templateName = "п-19";
      backgroundRect = new Rect(559, 50, 974, 688);
      templatesQuantity = 7;
    } else if (this.stampsInSheet == 8) {
      columns = 4;
      rows = 2;
      this.templateName = "п-20";
      backgroundRect = new Rect(50, 30, 974, 738);
    } else if (this.stampsInSheet == 28) {
      columns = 7;
      rows = 4;
      this.templateName = "п-21";
      backgroundRect = new Rect(20, 20, 1004, 728);
    } else {
      // Only sheets of 9, 8 or 28 stamps are supported; any other value stops the screen from
      // being built.
      throw new AssertionError();
    }

    final Rect finalBackgroundRect = backgroundRect;
    // Integer cell size. For example, the nine-stamp area is 415x638, and dividing it into 3x3
    // gives cells of 138x212 pixels; for 28 stamps, 984x708 over 7x4 gives 140x177.
    final int cellWidth = finalBackgroundRect.width() / columns;
    final int cellHeight = finalBackgroundRect.height() / rows;
    final int rectWidth = finalBackgroundRect.width();
    final int rectHeight = finalBackgroundRect.height();

    View myFragmentView = inflater.inflate(R.layout.stamp_editor_fragment, container, false);

    this.canvasImageView = myFragmentView.findViewById(R.id.canvas_image_view);
    ViewGroup contentContainer = myFragmentView.findViewById(R.id.content_container);

    Resources resources = getResources();
    // Drawables are looked up by name with the loop index as suffix, so for nine stamps
    // template_nine_stamp_0 through template_nine_stamp_6 must exist.
    for (int i = 0; i < templatesQuantity; i++) {
      View templateLayout = inflater.inflate(R.layout.item_stamp_template, contentContainer, false);

      TextView stampTitle = templateLayout.findViewById(R.id.template_container_stamp_title);

      String resourceName;
      if (this.stampsInSheet == 9) {
        resourceName = "template_nine_stamp_" + i;
        stampTitle.setText(getString(R.string.nine_stamps_name));
      } else if (this.stampsInSheet == 8) {
        resourceName = "template_eight_stamp_" + i;
        stampTitle.setText(getString(R.string.eight_stamps_name));
      } else {
        resourceName = "template_twenty_eight_stamp_" + i;
        stampTitle.setText(getString(R.string.twenty_eight_stamps_name));
      }
      int resourceImageId = resources.getIdentifier(resourceName, "drawable", popupActivity.getPackageName());

      final Bitmap background2 = BitmapFactory.decodeResource(resources, resourceImageId);

      ImageView templateCover = templateLayout.findViewById(R.id.template_container_stamp_cover);
      templateCover.setImageBitmap(background2);

      final int finalI = i;
      // Each thumbnail captures its own index and background, so a tap redraws the preview with
      // that choice.
      templateLayout.setOnClickListener(v -> {
        setTemplate(finalI, finalBackgroundRect, rows, columns, rectHeight, rectWidth, background2, cellWidth, cellHeight);
      });
      // The first background is drawn at once, so the preview and templateId are set even if the
      // user never taps a thumbnail.
      if (i == 0) {
        setTemplate(0, finalBackgroundRect, rows, columns, rectHeight, rectWidth, background2, cellWidth, cellHeight);
      }

      contentContainer.addView(templateLayout);
    }

    // Analytics event for reaching step 2, recorded only for the three supported sheet sizes.
    if (stampsInSheet == 9) {
      ThisApp.logEvent(popupActivity, "Створити марку_2_9 марок_ ШАГ_2");
    } else if (stampsInSheet == 8) {
      ThisApp.logEvent(popupActivity, "Створити марку_2_8 марок_ ШАГ_2");
    } else if (stampsInSheet == 28) {
      ThisApp.logEvent(popupActivity, "Створити марку_2_28 марок_ ШАГ_2");
    }

    return myFragmentView;
  }

  /**
   * Redraws the preview. It scales the background to the whole canvas, paints the printable
   * rectangle white and then draws one image per cell. The sheet geometry is passed in rather than
   * stored, so every caller must supply the values computed in createContentView. imageBitmaps
   * must not be empty, because the row loop takes a modulo by its length.
   */
  public void setTemplate(int index, Rect backgroundRect, int rows, int columns, int rectHeight, int rectWidth,
                          Bitmap background, int cellWidth, int cellHeight) {
    this.templateIndex = index;

    Paint paint = new Paint();
    Bitmap combinedImage = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, Bitmap.Config.ARGB_8888);
    Canvas myCanvas = new Canvas(combinedImage);
    myCanvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT), paint);
    Paint whitePaint = new Paint();
    whitePaint.setColor(Color.WHITE); // the paper, white in night mode too

    myCanvas.drawRect(backgroundRect, whitePaint);

    for (int i = 0; i < rows; i++) {
      int imageY = i;
      // every row is filled with a single image, cycling through the selected images row by row
      int imageIndex = i % imageBitmaps.length;
      for (int j = 0; j < columns; j++) {
        int imageX = j;
        Bitmap imageBitmap = imageBitmaps[imageIndex];
        if (imageBitmap == null) {
          continue;
        }

        Rect sourceRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        // Each cell starts at its index times the full area size divided by the count, which
        // spreads the integer remainder, and is then shrunk by the side spaces. For nine stamps,
        // row 1 column 2 gives left 559+830/3+2 = 837, right 559+276+138-2 = 971, top 50+638/3+10
        // = 272 and bottom 50+212+212-10 = 464.
        Rect destinationRect = new Rect(backgroundRect.left + imageX * rectWidth / columns + HORIZONTAL_SIDE_SPACE,
                backgroundRect.top + imageY * rectHeight / rows + VERTICAL_SIDE_SPACE,
                backgroundRect.left + imageX * rectWidth / columns + cellWidth - HORIZONTAL_SIDE_SPACE,
                backgroundRect.top + imageY * rectHeight / rows + cellHeight - VERTICAL_SIDE_SPACE);
        myCanvas.drawBitmap(imageBitmap, sourceRect, destinationRect, paint);
      }
    }

    // For nine stamps the server template id follows the chosen index into P19; the eight- and
    // twenty-eight-stamp sheets use the first entry of P20 and P21.
    if (this.stampsInSheet == 9) {
      this.templateId = StampTemplates.P19[index].id;
    } else if (this.stampsInSheet == 8) {
      this.templateId = StampTemplates.P20[0].id;
    } else {
      this.templateId = StampTemplates.P21[0].id;
    }

    canvasImageView.setImageBitmap(combinedImage);
  }

  @Override
  protected float getProgressFraction() {
    return 0.4f;
  }

  @Override
  protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
    return null;
  }

  @Override
  protected void implementSubmit() {
    // Disabling the button first keeps repeated taps from opening the checkout step more than
    // once.
    this.setSubmitButtonState(SubmitButton.STATE_DISABLED);
    // templateIndex goes into the sheet position of the checkout constructor, and templateName
    // becomes its sheet name.
    StampCheckoutFragment nextFragment = new StampCheckoutFragment(this.templateIndex, this.templateName, this.stampsInSheet, this.imageUris, this.templateId);
    getParentActivity().openFragment(nextFragment, (byte) 1);
  }

  @SuppressWarnings("unused")
  public StampEditorFragment() {

  }

  /**
   * Stores the sheet size and image URIs under the keys createContentView reads. The list needs at
   * least one URI, since setTemplate takes a modulo by the image count and the checkout step
   * previews the first image.
   */
  public StampEditorFragment(int stampsInSheet, ArrayList<Uri> imageUris) {
    Bundle bundle = new Bundle();
    bundle.putInt(ARG_STAMPS_IN_SHEET, stampsInSheet);
    bundle.putParcelableArrayList(ARG_IMAGE_URIS, imageUris);
    setArguments(bundle);
  }
}
