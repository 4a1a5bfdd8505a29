/*
 * Supplies spinner entries that each show a text and an icon taken from a list of ImageAndText
 * pairs. Both the closed spinner and its drop-down rows go through one method that inflates the
 * given row layout. The strings passed to the superclass only set how many entries there are. So
 * the image list must have at least that many items.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;

import java.util.ArrayList;

public class SpinnerWithImagesAdapter extends ArrayAdapter<String> {


  private ArrayList<ImageAndText> contentArray;
  private Context ctx;
  private int mRowTemplate;
  private LayoutInflater inflater;


  public SpinnerWithImagesAdapter(Context ctx, int rowTemplateId, ArrayList<ImageAndText> images, ArrayList<String> dummyStrings ) {
    // The text view id must exist in the row template, since the superclass is told to use it.
    super(ctx, rowTemplateId, R.id.text_value, dummyStrings);
    this.ctx = ctx;
    contentArray = images;
    mRowTemplate = rowTemplateId;
    inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
    return getCustomView(position, cnvtView, prnt);
  }

  @Override
  public View getView(int pos, View cnvtView, ViewGroup prnt) {
    return getCustomView(pos, cnvtView, prnt);
  }

  public View getCustomView(int position, View view, ViewGroup parent) {
    // A new view is inflated for each call and the recycled view is ignored.
    View mySpinner = inflater.inflate(mRowTemplate, parent, false);
    TextView main_text = (TextView) mySpinner.findViewById(R.id.text_value);
    main_text.setText(contentArray.get(position).getText());
    ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image_value);
    // The resource id is unboxed here, so it must not be null.
    left_icon.setImageResource(contentArray.get(position).getImageResId());
    return mySpinner;
  }

  public static class ImageAndText {
    private String text;
    private Integer imageResId;

    public ImageAndText(String text, Integer image) {
      this.text = text;
      imageResId = image;
    }

    public Integer getImageResId() {
      return imageResId;
    }

    public String getText() {
      return text;
    }
  }
}
