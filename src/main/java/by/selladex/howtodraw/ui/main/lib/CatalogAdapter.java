/*
 * Binds CatalogModel items to list rows, each showing the item's catalog_name, a localized label
 * followed by its total, and a preview decoded from the Base64 text in small_img. getView inflates
 * a row only when the list passes no recycled view, and keeps the row's three child views in a
 * ViewHolder stored as the row's tag, so reused rows skip the findViewById lookups.
 */
package by.selladex.howtodraw.ui.main.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.selladex.howtodraw.R;
import by.selladex.howtodraw.lib.model.CatalogModel;

public class CatalogAdapter extends ArrayAdapter<CatalogModel> {

  private LayoutInflater inflater;
   
  public CatalogAdapter(Context context, int resource) {
    super(context, resource);
    inflater = LayoutInflater.from(context);
  }
   
  static class ViewHolder{
    TextView title;
    TextView lessons;
    ImageView preview;
  }
   
  /**
   * A non-null convertView must be a row this adapter inflated, since its tag is cast to
   * ViewHolder without a check.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if(convertView==null){
      convertView = inflater.inflate(R.layout.catalog_items, parent, false);
      holder = new ViewHolder();
      holder.title = (TextView)convertView.findViewById(R.id.textViewCategoryName);
      holder.lessons = (TextView)convertView.findViewById(R.id.textViewTotalLessons);
      holder.preview = (ImageView)convertView.findViewById(R.id.imageViewPreview);
      convertView.setTag(holder);
    }
    else{
      holder = (ViewHolder)convertView.getTag();
    }
     
    final CatalogModel cm = getItem(position);
    // A null item leaves a recycled row showing whatever it held before.
    if(cm!=null){
      holder.title.setText(cm.catalog_name);
      holder.lessons.setText(convertView.getResources().getString(R.string.catalog_lesson)+" "+cm.total);
      holder.preview.setImageBitmap(convertBase64StringToBitmap(cm.small_img));
    }
    return convertView;
  }
  
  private Bitmap convertBase64StringToBitmap(String source){
    // A null source throws here. Bytes BitmapFactory cannot decode give a null bitmap, which
    // clears the preview.
    byte[] rawBitmap = Base64.decode(source.getBytes(), Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(rawBitmap, 0, rawBitmap.length);
  }
}
