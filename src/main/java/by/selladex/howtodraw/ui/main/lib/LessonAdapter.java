/*
 * Binds LessonModel items to list rows, filling each with the lesson name, a localized label plus
 * image count, the size in kilobytes and a preview decoded from Base64 text. Child views are
 * looked up once per inflated row and kept in a ViewHolder tag, so recycled rows reuse them.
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
import by.selladex.howtodraw.lib.model.LessonModel;

public class LessonAdapter extends ArrayAdapter<LessonModel> {

  private LayoutInflater inflater;
   
  public LessonAdapter(Context context, int resource) {
    super(context, resource);
    inflater = LayoutInflater.from(context);
  }
   
  static class ViewHolder{
    TextView title;
    TextView images;
    ImageView preview;
    TextView size;
  }
   
  /**
   * A recycled convertView is assumed to carry the ViewHolder set when this adapter inflated it,
   * because getTag's result is cast unchecked.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if(convertView==null){
      convertView = inflater.inflate(R.layout.lessons_list_item, parent, false);
      holder = new ViewHolder();
      holder.title = (TextView)convertView.findViewById(R.id.textViewLessName);
      holder.images = (TextView)convertView.findViewById(R.id.textViewLessImg);
      holder.preview = (ImageView)convertView.findViewById(R.id.imageViewLessPreview);
      holder.size = (TextView)convertView.findViewById(R.id.textViewLesSize);
      convertView.setTag(holder);
    }
    else{
      holder = (ViewHolder)convertView.getTag();
    }
     
    final LessonModel lm = getItem(position);
    // A null item keeps the previous contents of a recycled row.
    if(lm!=null){
      holder.title.setText(lm.lesson_name);
      holder.images.setText(convertView.getResources().getString(R.string.catalog_kadr)+" "+lm.totalimg);
      // Integer division truncates, so a size of 2047 shows as "1 Kb" and anything under 1024 as
      // "0 Kb".
      holder.size.setText(Long.toString(lm.size / 1024L) + " Kb");
      holder.preview.setImageBitmap(convertBase64StringToBitmap(lm.preview));
    }
    return convertView;
  }
  
  private Bitmap convertBase64StringToBitmap(String source){
    // A null source throws here. Undecodable bytes give a null bitmap, which clears the preview.
    byte[] rawBitmap = Base64.decode(source.getBytes(), Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(rawBitmap, 0, rawBitmap.length);
  }
}
